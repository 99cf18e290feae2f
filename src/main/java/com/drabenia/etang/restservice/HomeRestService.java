/*
 * Declares Retrofit calls that read a user's home cards by user id.
 */
package com.drabenia.etang.restservice;

import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.model.CardResponser;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HomeRestService {


    @GET("app/card/user/{userid}")
    Observable<BaseResponser<List<CardResponser>>> getCardList(@Path("userid") String userid);

    /**
     * This uses the same path as getCardList plus an int cardType query, so cardType 3 gives
     * ?cardType=3. The raw BaseResponser leaves the payload untyped.
     */
    @GET("app/card/user/{userid}")
    Observable<BaseResponser> getCardDetail(@Path("userid") String userid, @Query("cardType") int cardType);
}
