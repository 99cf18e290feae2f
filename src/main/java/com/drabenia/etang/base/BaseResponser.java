package com.drabenia.etang.base;

import com.drabenia.etang.common.BaseResponse;

/**
 * The same reply envelope under the name the restservice interfaces use.
 */
public class BaseResponser<T> extends BaseResponse<T> {
}
