/*
 * Declares the Retrofit endpoints for health records: weight, blood pressure, blood sugar, diet,
 * sport, examination, medication, HbA1c and disease history, plus the drug chest. Most record
 * kinds follow one pattern: a GET on app/record/<kind>/{pid} returns the typed record, and a POST
 * on the matching save path sends it as the body. History lookups and deletion share generic
 * endpoints that take the record kind as a path segment. The caller must pass the exact segment
 * the server expects.
 */
package com.drabenia.etang.restservice;

import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.HistoryRequestBody;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.model.record.InsepectRecord;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.model.record.SportRecord;
import com.drabenia.etang.model.record.WeightRecord;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RecordRestService {
    /*体重*/
    @GET("app/record/weight/{pid}")
    Observable<BaseResponser<WeightRecord>> getWeightRecordById(@Path("pid") String pid);

    /**
     * encoded = true inserts type without percent-encoding, so it must already be URL-safe. For
     * example, type weight gives app/hisrecord/weight. The raw BaseResponser leaves the history
     * payload untyped.
     */
    @POST("app/hisrecord/{type}")
    Observable<BaseResponser> getRecordHistory(@Path(value = "type", encoded = true) String type, @Body HistoryRequestBody historyRequestBody);

    @POST("app/record/weight/save")
    Observable<BaseResponser> recordWeight(@Body WeightRecord weightRecord);

    /*血压*/
    @GET("app/record/bldpress/{pid}")
    Observable<BaseResponser<BloodPressureRecord>> getBloodPressureRecordById(@Path("pid") String pid);

    @POST("app/record/bldpress/save")
    Observable<BaseResponser> recordBloodPressure(@Body BloodPressureRecord bloodPressureRecord);

    /*血糖*/
    @GET("app/record/bldglucose/{pid}")
    Observable<BaseResponser<BloodSugarRecord>> getBloodSugarRecordById(@Path("pid") String pid);

    @POST("app/record/bldglucose/save")
    Observable<BaseResponser> recordBloodSugar(@Body BloodSugarRecord bloodSugarRecord);

    /*食物*/
    @GET("app/record/diet/{pid}")
    Observable<BaseResponser<FoodRecord>> getFoodRecordById(@Path("pid") String pid);

    @POST("app/record/diet/save")
    Observable<BaseResponser> recordFood(@Body FoodRecord foodRecord);


    /*运动*/
    @GET("app/record/sport/{pid}")
    Observable<BaseResponser<SportRecord>> getSportRecordById(@Path("pid") String pid);

    @POST("app/record/sport/save")
    Observable<BaseResponser> recordSport(@Body SportRecord sportRecord);


    /*检查*/
    @GET("app/record/examine/{pid}")
    Observable<BaseResponser<InsepectRecord>> getInspectRecordById(@Path("pid") String pid);

    @POST("app/record/examine/save")
    Observable<BaseResponser> recordInsepect(@Body InsepectRecord insepectRecord);

    /*服药*/
    @GET("app/record/medication/{pid}")
    Observable<BaseResponser<MedicineRecord>> getMedicineRecordById(@Path("pid") String pid);

    @POST("app/record/medication/save")
    Observable<BaseResponser> recordMedicine(@Body MedicineRecord medicineRecord);

    /*糖化*/
    @GET("app/record/hba1c/{pid}")
    Observable<BaseResponser<HbA1CRecord>> getHbA1CRecordById(@Path("pid") String pid);

    @POST("app/record/hba1c/save")
    Observable<BaseResponser> recordHbA1C(@Body HbA1CRecord hbA1CRecord);

    /**
     * Type weight with pid 12 gives app/record/weight/12/del. Only type skips encoding, and pid is
     * still percent-encoded.
     */
    @GET("app/record/{type}/{pid}/del")
    Observable<BaseResponser> delRecordById(@Path(value = "type", encoded = true) String type, @Path("pid") String pid);

    /*疾病史*/
    @GET("app/record/medicalhis/{pid}")
    Observable<BaseResponser<InsepectRecord>> getDiseaseHisRecordById(@Path("pid") String pid);

    /**
     * Disease history is saved with the same InsepectRecord type used for examinations, and it is
     * also read back as that type.
     */
    @POST("app/record/medicalhis/save")
    Observable<BaseResponser> recordDiseaseHis(@Body InsepectRecord insepectRecord);



    /**
     * All drug ids are passed together in one ids query string rather than as a list.
     */
    @GET("app/record/drugchest/del")
    Observable<BaseResponser> deleteDrugFromBox(@Query("ids") String drugBoxDrugIds);

    /**
     * The whole list is serialized as a single request body by the configured converter.
     */
    @POST("app/record/drugchest/addDrug")
    Observable<BaseResponser> addDrugToBox(@Body List<DrugExtend> drugExtends);

    /**
     * This is a POST with no body: the user id travels only in the path, and the result is typed
     * as ArrayList.
     */
    @POST("app/record/drugchest/user/{userid}")
    Observable<BaseResponser<ArrayList<DrugExtend>>> getDrugBoxDrugList(@Path("userid") String userId);


}
