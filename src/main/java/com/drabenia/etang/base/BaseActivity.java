/*
 * Base for the legacy screens: it adds one instance of each legacy REST service on top of the main
 * BaseActivity and a getActivity accessor. Each activity builds its own set of service instances
 * when it is created.
 */
package com.drabenia.etang.base;

import android.app.Activity;

import com.drabenia.etang.restservice.CareRestService;
import com.drabenia.etang.restservice.CommonRestService;
import com.drabenia.etang.restservice.HomeRestService;
import com.drabenia.etang.restservice.KnownRestService;
import com.drabenia.etang.restservice.MineRestService;
import com.drabenia.etang.restservice.RecordRestService;

/**
 * The legacy screens' base: the main version's BaseActivity plus the legacy REST services.
 */
public abstract class BaseActivity extends com.drabenia.etang.activity.BaseActivity {
    /**
     * Built on each construction of the activity, once per service type.
     */
    public CommonRestService commonRestService = RestServiceBuilder.build(CommonRestService.class);
    public HomeRestService homeRestService = RestServiceBuilder.build(HomeRestService.class);
    public RecordRestService recordRestService = RestServiceBuilder.build(RecordRestService.class);
    public CareRestService careRestService = RestServiceBuilder.build(CareRestService.class);
    public KnownRestService knownRestService = RestServiceBuilder.build(KnownRestService.class);
    public MineRestService mineRestService = RestServiceBuilder.build(MineRestService.class);

    /**
     * Returns this activity, for anonymous listeners and subscribers where this refers to the
     * inner object.
     */
    public Activity getActivity() {
        return this;
    }
}
