/*
 * Declares the Retrofit endpoints for the user's own area: profile info, basic info and health
 * archive saves, system messages, feedback, integral points and their tasks, password change and
 * mobile rebinding. The read and delete calls for system messages post the SystemMessage object
 * itself as the body. Other writes post free-form string maps.
 */
package com.drabenia.etang.restservice;

import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.MessageRequest;
import com.drabenia.etang.model.SystemMessage;
import com.drabenia.etang.model.integral.IntegralDetailResponse;
import com.drabenia.etang.model.integral.IntegralRequest;
import com.drabenia.etang.model.integral.IntegralResponse;
import com.drabenia.etang.model.user.UserInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface MineRestService {

    @GET("app/myinfo/user/{userid}")
    Observable<BaseResponser<UserInfo>> getMineInfo(@Path("userid") String userid);

    /**
     * This posts a free-form string map to the basic-info add path, and the compiler checks
     * neither its keys nor its values.
     */
    @POST("app/diabetic/basicInfo/add")
    Observable<BaseResponser> addAvatar(@Body Map<String, String> body);

    @POST("app/sys/user/sms")
    Observable<BaseResponser<List<SystemMessage>>> getSysMessageList(@Body MessageRequest messageRequest);

    @POST("app/sys/user/read/sms")
    Observable<BaseResponser> markSmsHaveRead(@Body SystemMessage message);

    @POST("app/sys/user/sms/del")
    Observable<BaseResponser> deleteSms(@Body SystemMessage message);

    @POST("app/userFeedback/add")
    Observable<BaseResponser> feedback(@Body Map<String, String> body);

    /**
     * Both integral queries post the same IntegralRequest type. This one returns detail rows,
     * while getIntegralInfo returns a single summary object.
     */
    @POST("app/integral/detail/find")
    Observable<BaseResponser<List<IntegralDetailResponse>>> getIntegralDetailList(@Body IntegralRequest integralRequest);

    @POST("app/integral/find")
    Observable<BaseResponser<IntegralResponse>> getIntegralInfo(@Body IntegralRequest integralRequest);

    @GET("app/integral/add/today/task/{userid}")
    Observable<BaseResponser> makeTodayTask(@Path("userid") String userId);

    @GET("app/integral/share/task/{userId}")
    Observable<BaseResponser> addIntegral(@Path("userId") String userId);

    @POST("app/update/pwd")
    Observable<BaseResponser> modifyPwd(@Body Map<String, String> bodyInfo);

    /**
     * The reply is typed as HealthDoc rather than left raw, so callers can read the returned
     * archive.
     */
    @POST("app/diabetic/archive/add")
    Observable<BaseResponser<HealthDoc>> saveHealthDoc(@Body HealthDoc healthDoc);

    @POST("app/user/bind/new/mobile")
    Observable<BaseResponser> bindNewMobile(@Body Map<String, String> bodyInfo);
}
