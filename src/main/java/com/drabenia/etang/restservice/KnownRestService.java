/*
 * Declares the Retrofit endpoints for encyclopedia articles and their comments: rotation and
 * recommended lists, collected and category lists, collection removal, and adding, liking and
 * removing comments. List queries post Map<String, Object> bodies whose keys the compiler does not
 * check. Most removals pass identifiers as query parameters instead.
 */
package com.drabenia.etang.restservice;

import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.model.KnownBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface KnownRestService {

    @GET("app/encycl/home/rotation")
    Observable<BaseResponser<List<KnownBean>>> getKnownRotation();

    @POST("app/encycl/find/collect")
    Observable<BaseResponser<List<KnownBean>>> getKnownCollectList(@Body Map<String, Object> bodyInfo);

    @POST("app/encycl/home/recommend")
    Observable<BaseResponser<List<KnownBean>>> getKnownMainList(@Body Map<String, Object> bodyInfo);

    @POST("app/encycl/article/category")
    Observable<BaseResponser<List<KnownBean>>> getKnownCategoryList(@Body Map<String, Object> bodyInfo);

    /**
     * Both ids go in the query string, and Retrofit leaves out any parameter whose value is null.
     */
    @GET("app/encycl/article/cancel")
    Observable<BaseResponser> removeCollect(@Query("userid") String userid, @Query("artid") String artid);

    /**
     * Comments come back as untyped maps, so callers must know the keys.
     */
    @GET("app/encycl/comment/find")
    Observable<BaseResponser<List<Map<String,Object>>>> getMyCommentList(@Query("artid") String artid,@Query("userid")String userid);

    @POST("app/encycl/comment/add")
    Observable<BaseResponser> submitComments(@Body Map<String, Object> bodyInfo);

    /**
     * Unlike the other comment calls, this body is typed Map<String, String>.
     */
    @POST("app/encycl/comment/agree")
    Observable<BaseResponser> supportComment(@Body Map<String, String> bodyInfo);

    @GET("app/encycl/comment/cancel")
    Observable<BaseResponser> deleteMyComment(@Query("commentid") String commentid);

    /**
     * This is a POST with no body: both values travel as query parameters. It targets the same
     * path that cancelSupportComment calls with GET.
     */
    @POST("app/encycl/comment/deleteAgree")
    Observable<BaseResponser> deleteCommentSupport(@Query("commentid") String commentId,@Query("userid")String userid);

    @GET("app/encycl/comment/deleteAgree")
    Observable<BaseResponser> cancelSupportComment(@Query("userid") String userid, @Query("commentid")String commentid);
}
