package com.drabenia.etang.base;

/**
 * The legacy screens' name for {@link com.drabenia.etang.util.BaseUtil}.
 */
public class BaseUtil extends com.drabenia.etang.util.BaseUtil {
}
