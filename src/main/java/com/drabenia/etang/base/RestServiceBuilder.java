package com.drabenia.etang.base;

import com.drabenia.etang.common.RetrofitBuilder;

/**
 * The legacy screens' name for {@link RetrofitBuilder}.
 */
public class RestServiceBuilder extends RetrofitBuilder {
}
