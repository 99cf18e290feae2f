/*
 * Bean pairing an Integer card type with a raw Map of card data, both given to the constructor and
 * replaceable through setters. The Map carries no type parameters, so callers must cast its keys
 * and values themselves.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;

import java.util.Map;


public class CardResponser extends BaseBean {
    private Integer cardType;
    private Map cardData;

    public CardResponser(Integer cardType, Map cardData) {
        this.cardType = cardType;
        this.cardData = cardData;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public Map getCardData() {
        return cardData;
    }

    public void setCardData(Map cardData) {
        this.cardData = cardData;
    }
}
