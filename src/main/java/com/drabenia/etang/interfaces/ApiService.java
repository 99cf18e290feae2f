/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation. Each method
 * returns an RxJava Observable of BaseResponse wrapping the payload type, and the request goes out
 * when that Observable is subscribed. @Query puts values in the URL, @Field sends form fields
 * (only with @FormUrlEncoded), @Body serialises an object through the configured converter, and
 * @Path fills a {placeholder}. The String constants are relative page paths, not calls.
 */
package com.drabenia.etang.interfaces;

import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.model.Article;
import com.drabenia.etang.model.BLDFood;
import com.drabenia.etang.model.BldTableChartRow;
import com.drabenia.etang.model.BloodGlucoseRecord;
import com.drabenia.etang.model.UpdateBean;
import com.drabenia.etang.model.User;
import com.drabenia.etang.model.table.Food;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit绑定Api地址和参数的接口
 */
public interface ApiService {

    /**
     * Update
     */
    @GET("/common/newVersion")
    Observable<BaseResponse<UpdateBean>> checkUpdate();

    /**
     * 获取短信验证码
     */
    @GET("common/verifycode")
    Observable<BaseResponse<Map<String, String>>> getVerifyCode(@Query("mobile") String phoneNo);

    /**
     * 登录&注册
     */
    @FormUrlEncoded
    @POST("common/loginOrRegister")
    Observable<BaseResponse<Map>> login(@Field("mobile") String phoneNo,
                                        @Field("verifycode") String verifyCode,
                                        @Field("deviceType") int deviceType,
                                        @Field("deviceNo") String deviceId);

    /**
     * Both values travel as URL query parameters, so this POST has no request body.
     */
    @POST("common/deviceNo")
    Observable<BaseResponse> postDeviceInfo(@Query("deviceType") int deviceType,
                                            @Query("deviceNo") String deviceId);


    /**
     * 文章列表
     */
    @GET("article/get")
    Observable<BaseResponse<List<Article>>> getHomeArticles();

    /**
     * Paging is by an offset and a page size sent as form fields. The field names, offest
     * included, are sent exactly as written and must match what the server reads.
     */
    @FormUrlEncoded
    @POST("article/getMoreList")
    Observable<BaseResponse<List<Article>>> getArticleByTypeId(@Field("typeId") String typeId,
                                                               @Field("offest") int offest,
                                                               @Field("pagesize") int pagesize);

    /**
     * Only the article's pid is sent, and the response body is left untyped.
     */
    @FormUrlEncoded
    @POST("article/updateListentCount")
    Observable<BaseResponse> updateListenCount(@Field("pid") String pid);

    /**
     * 文章详情
     */
    String URL_ARTICLE_DETAIL = "redirect/article";

    /**
     * 文章分享
     */
    String URL_ARTICLE_SHARE = "redirect/sharticle";

    /**
     * 风险评估
     */
    String URL_RISK_EVALUATION = "redirect/riskAssessmentOne";

    /**
     * 食物血糖提高指数
     */
    String URL_FOOD_INCREASE_BLD_INDEX = "redirect/glycemicIndex";


    /**
     * The whole User is serialised as the request body, and a User is read back from the response.
     */
    @POST("common/addUserInfo")
    Observable<BaseResponse<User>> saveUser(@Body User user);


    @POST("app/user/update")
    Observable<BaseResponse<User>> updateUserInfo(@Body User user);

    @FormUrlEncoded
    @POST("app/user/uploadHeadpath")
    Observable<BaseResponse> updateAvatar(@Field("userid") String userid,
                                          @Field("headContent") String headContent);

    /**
     * The answer comes back as a raw Map, so callers must read its keys themselves.
     */
    @FormUrlEncoded
    @POST("app/user/hasNickname")
    Observable<BaseResponse<Map>> checkNicknameExist(@Field("nickName") String nickName);

    /**
     * Any Map is accepted as the body, and the converter serialises whatever keys the caller put
     * in it.
     */
    @POST("app/suggest/save")
    Observable<BaseResponse> feedback(@Body Map<String, Object> map);

    @POST("app/bldglucose/add")
    Observable<BaseResponse> recordBloodSugar(@Body BloodGlucoseRecord bean);

    /**
     * The userid argument replaces {userid} in the path.
     */
    @GET("app/bldglucose/addinit/{userid}")
    Observable<BaseResponse<Map>> getAddTabPageData(@Path("userid") String userid);

    @GET("app/food/init")
    Observable<BaseResponse<List<Map>>> getFoodInfo();

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than under any
     * path segment of the base URL.
     */
    @GET("/app/food/get")
    Observable<BaseResponse<List<Food>>> getFoodByType(@Query("foodTypeCode") String typeCode);

    /**
     * The whole list is sent as one body, so every food goes in a single request.
     */
    @POST("app/food/save")
    Observable<BaseResponse> saveFoods(@Body List<Food> foodAdded);

    @GET("app/food/recommend/{userid}")
    Observable<BaseResponse<List<BLDFood>>> getRecommendFood(@Path("userid") String userId);

    /**
     * userId fills the path, and pageNum and pageSize are appended as query parameters.
     */
    @GET("app/bldglucose/table/{userid}")
    Observable<BaseResponse<List<BldTableChartRow>>> getBldTableChartList(@Path("userid") String userId,
                                                                          @Query("pageNum") int pageNum,
                                                                          @Query("pageSize") int pageSize);
}
