/*
 * Declares the Retrofit endpoints shared across the app: verification codes, registration, login,
 * password reset, daily sign-in and version checks, each returned as an rx Observable of
 * BaseResponser.
 */
package com.drabenia.etang.restservice;

import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.model.RegisterRequest;
import com.drabenia.etang.model.UpdateBean;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 公共接口。
 */

public interface CommonRestService {

    /**
     * 获得验证码
     * @param mobile    手机号。
     * @param bizType   业务类型。
     * @return  包含验证码实体。
     */
    @GET("user/verify/code/{mobile}")
    Observable<BaseResponser<Map<String, String>>> getVerifyCode(@Path("mobile") String mobile,
                                                                 @Query("bizType") int bizType);

    /**
     * register, login and resetPassworld all post a RegisterRequest, so one request type serves
     * each account flow. Nothing here limits which of its fields each endpoint reads.
     */
    @POST("user/register")
    Observable<BaseResponser> register(@Body RegisterRequest bodyInfo);

    /**
     * The login payload is a raw Map, so its keys and value types are unchecked and callers must
     * cast.
     */
    @POST("healthcare/login")
    Observable<BaseResponser<Map>> login(@Body RegisterRequest bodyInfo);

    @POST("getback/pwd")
    Observable<BaseResponser> resetPassworld(@Body RegisterRequest bodyInfo);

    @POST("app/userSignIn/SignIn")
    Observable<BaseResponser<Map<String,String>>> signin(@Body Map<String,String> bodyInfo);

    /**
     * This posts the same string-map body shape as signin, but to a different path, and it also
     * returns a string map.
     */
    @POST("app/userSignIn/isSignIn")
    Observable<BaseResponser<Map<String,String>>> getSigninStatus(@Body Map<String,String> bodyInfo);

    /**
     * 版本更新
     */

    @GET("appVersion/getNewVersion")
    Observable<BaseResponser<UpdateBean>> checkUpdate();
}
