/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to one server path
 * and returns an RxJava Observable that emits the server's BaseResponse wrapper, with the payload
 * type given by the generic argument. No request is sent until a caller subscribes;
 * VersionUpdater, for example, subscribes to checkUpdate with a BaseSubscriber. Form posts pair
 * @FormUrlEncoded with @Field values, JSON posts pass a model through @Body, and user-scoped calls
 * put the user id into the path.
 */
package com.drabenia.etang.common;

import com.drabenia.etang.model.Article;
import com.drabenia.etang.model.BLDFood;
import com.drabenia.etang.model.BldTableChartRow;
import com.drabenia.etang.model.BloodGlucoseRecord;
import com.drabenia.etang.model.UpdateBean;
import com.drabenia.etang.model.User;
import com.drabenia.etang.model.table.Food;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Relative page paths kept as constants; no method in this interface requests them.
     */
    String URL_RISK_EVALUATION = "redirect/riskAssessmentOne";
    String URL_ARTICLE_SHARE = "redirect/sharticle";
    String URL_FOOD_INCREASE_BLD_INDEX = "redirect/glycemicIndex";
    String URL_ARTICLE_DETAIL = "redirect/article";

    /**
     * Asks the server to send a verification code to the given mobile number; the response map is
     * untyped key/value data.
     */
    @GET("common/verifycode")
    Observable<BaseResponse<Map<String, String>>> getVerifyCode(@Query("mobile") String mobile);

    @FormUrlEncoded
    @POST("common/loginOrRegister")
    Observable<BaseResponse<Map>> login(@Field("mobile") String mobile, @Field("verifycode") String verifycode,
                                        @Field("deviceType") int deviceType, @Field("deviceNo") String deviceNo);

    @FormUrlEncoded
    @POST("app/user/hasNickname")
    Observable<BaseResponse<Map>> checkNicknameExist(@Field("nickName") String nickname);

    @POST("common/addUserInfo")
    Observable<BaseResponse<User>> saveUser(@Body User user);

    @FormUrlEncoded
    @POST("app/user/uploadHeadpath")
    Observable<BaseResponse> updateAvatar(@Field("userid") String userId, @Field("headContent") String headContent);

    @POST("app/user/update")
    Observable<BaseResponse<User>> updateUserInfo(@Body User user);

    @POST("app/bldglucose/add")
    Observable<BaseResponse> recordBloodSugar(@Body BloodGlucoseRecord bloodGlucoseRecord);

    @GET("app/bldglucose/addinit/{userid}")
    Observable<BaseResponse<Map>> getAddTabPageData(@Path("userid") String userId);

    /**
     * Paged read: pageNum and pageSize travel in the query string while the user id fills the
     * path.
     */
    @GET("app/bldglucose/table/{userid}")
    Observable<BaseResponse<List<BldTableChartRow>>> getBldTableChartList(@Path("userid") String userId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Path and form parameters combine here: the user id fills {userid} and the date range goes in
     * the form body.
     */
    @FormUrlEncoded
    @POST("app/bldglucose/weekgraph/{userid}")
    Observable<BaseResponse<Map>> getAnalyzeReport(@Path("userid") String userId, @Field("startDate") String startDate, @Field("endDate") String endDate);

    @POST("app/suggest/save")
    Observable<BaseResponse> feedback(@Body Map<String, Object> data);

    @POST("app/bldglucose/del")
    Observable<BaseResponse> deleteBloodSugarRecord(@Body BloodGlucoseRecord bloodGlucoseRecord);

    @GET("app/food/recommend/{userid}") //blood sugar recommend food
    Observable<BaseResponse<List<BLDFood>>> getRecommendFood(@Path("userid") String userId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL, unlike the relative paths used elsewhere.
     */
    @GET("/app/food/get") //food classify_type
    Observable<BaseResponse<List<Food>>> getFoodByType(@Query("foodTypeCode") String code);

    @GET("app/food/init") //food classify_type
    Observable<BaseResponse<List<Map>>> getFoodInfo();

    @POST("app/food/save")
    Observable<BaseResponse> saveFoods(@Body List<Food> foodList);

    /**
     * Also rooted at the host by its leading slash, so it ignores any path segment in the base
     * URL.
     */
    @GET("/common/newVersion")
    Observable<BaseResponse<UpdateBean>> checkUpdate();

    @GET("article/get")
    Observable<BaseResponse<List<Article>>> getHomeArticles();

    @FormUrlEncoded
    @POST("article/updateListentCount")
    Observable<BaseResponse> updateListenCount(@Field("pid") String id);

    /**
     * The form keys offest and pagesize are sent exactly as spelled in the annotations; renaming
     * the Java parameters does not change the request.
     */
    @FormUrlEncoded
    @POST("article/getMoreList")
    Observable<BaseResponse<List<Article>>> getArticleByTypeId(@Field("typeId") String id, @Field("offest") int offest, @Field("pagesize") int pagesize);

    /**
     * A POST whose four values all travel in the query string; no request body is declared.
     */
    @POST("common/deviceNo")
    Observable<BaseResponse> postDeviceInfo(@Query("deviceType") int deviceType, @Query("deviceNo") String deviceNo, @Query("platSource") String platSource, @Query("version") String version);
}
