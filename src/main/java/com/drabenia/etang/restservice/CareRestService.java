/*
 * Declares the Retrofit endpoints for care features: medication reminder plans and their history,
 * blood sugar reminder plans, general reminders, activities and control goals. Retrofit turns each
 * annotated method into an HTTP call whose relative path is resolved against the client's base
 * URL. Each call returns an rx Observable that sends the request when it is subscribed. Replies
 * arrive wrapped in BaseResponser, and methods that declare it raw carry no typed payload. Many
 * calls take loosely typed Map bodies whose keys the compiler does not check.
 */
package com.drabenia.etang.restservice;

import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.model.BloodSugarNoticeProgramme;
import com.drabenia.etang.model.ControlTarget;
import com.drabenia.etang.model.MedicineNoticeProgramme;
import com.drabenia.etang.model.Movement;
import com.drabenia.etang.model.Notice;
import com.drabenia.etang.model.ProgrammeCell;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CareRestService {

    @POST("app/remind/drug/plan/save")
    Observable<BaseResponser> saveMedicineProgrammeCell(@Body ProgrammeCell programmeCell);

    /**
     * The userid value replaces {userid} in the path, and Retrofit rejects a null path value with
     * an IllegalArgumentException before any request is sent.
     */
    @GET("app/remind/drug/plan/{userid}")
    Observable<BaseResponser<List<ProgrammeCell>>> getMedicineProgramme(@Path("userid")String userid);

    @GET("app/drug/plan/his/list/{userid}")
    Observable<BaseResponser<List<MedicineNoticeProgramme>>> getMedicineProgrammeHistoryList(@Path("userid") String userId);

    /**
     * The result is a list of string maps rather than a model type, so callers must know which
     * keys come back.
     */
    @POST("app/drug/plan/his/find")
    Observable<BaseResponser<List<Map<String,String>>>> getMedicineProgrammeByDate(@Body Map<String,String> bodyInfo);

    @GET("app/remind/del/{pid}")
    Observable<BaseResponser> deleteMedicineProgrammeCell(@Path("pid")String pid);

    /**
     * This is a POST that sends the item map as its body and reads back a single string map.
     */
    @POST("app/remind/drug/plan/on-off/status")
    Observable<BaseResponser<Map<String, String>>> getToogleState(@Body Map<String, String> item);

    /**
     * Here userid travels as a query parameter, unlike the path-based calls above, and Retrofit
     * leaves a null value out of the URL.
     */
    @GET("app/remind/glucose/plan/data/find")
    Observable<BaseResponser<List<BloodSugarNoticeProgramme>>> getBloodSugarNoticeProgrammeListByUserid(@Query("userid") String userid);

    @POST("app/remind/glucose/plan/desc/find")
    Observable<BaseResponser<List<BloodSugarNoticeProgramme>>> getBloodSugarNoticeProgrammeList(@Body Map<String,Object> requestBody);

    @POST("app/remind/glucose/plan/add")
    Observable<BaseResponser> saveSelectedBloodSugarNoticeProgramme(@Body Map<String,Object> requestBody);

    /**
     * Plan cells are fetched by planCode, not by user, so callers need a plan code from one of the
     * plan list calls.
     */
    @GET("app/remind/glucose/plan/data/{planCode}")
    Observable<BaseResponser<List<ProgrammeCell>>> getBloodSugarProgrammeCellDatas(@Path("planCode") String planCode);

    @POST("app/remind/update")
    Observable<BaseResponser> updateBloodSugarCell(@Body ProgrammeCell programmeCell);

    @POST("app/remind/on-off/update")
    Observable<BaseResponser> toggleBloodSugarNoticeProgramme(@Body Map<String, Object> bodyInfo);

    @POST("app/remind/on-off/plan/update")
    Observable<BaseResponser> toogleSingleNotice(@Body Notice notice);

    @POST("app/remind/save")
    Observable<BaseResponser> saveNotice(@Body Notice notice);

    @GET("app/remind/list/user/{userid}")
    Observable<BaseResponser<List<Notice>>> getNoticeList(@Path("userid")String userid);

    @POST("app/remind/onoff/diabetic/del")
    Observable<BaseResponser> deleteNotice(@Body Notice notice);

    @POST("app/activity/find")
    Observable<BaseResponser<List<Movement>>> getMovementList(@Body Map<String,Object> requestBody);

    @POST("app/myactivity/find")
    Observable<BaseResponser<List<Movement>>> getMyMovementList(@Body Map<String,Object> requestBody);

    @GET("app/control/goal/user/{userid}")
    Observable<BaseResponser<List<ControlTarget>>> getTargetList(@Path("userid")String userid);

    /**
     * This call uses the same path as getTargetList, and the int mealsTimes is always appended.
     * For example, userid u1 with time 2 gives app/control/goal/user/u1?mealsTimes=2. The reply is
     * read as string maps instead of ControlTarget.
     */
    @GET("app/control/goal/user/{userid}")
    Observable<BaseResponser<List<Map<String,String>>>> getTargetBySection(@Path("userid")String userid, @Query("mealsTimes")int time);
}
