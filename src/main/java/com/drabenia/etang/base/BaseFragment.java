/*
 * Fragment base for the legacy screens: it adds the legacy REST services to the main BaseFragment,
 * built once for each fragment. It carries five of the activity base's six services; the home
 * service is not among them.
 */
package com.drabenia.etang.base;

import com.drabenia.etang.restservice.CareRestService;
import com.drabenia.etang.restservice.CommonRestService;
import com.drabenia.etang.restservice.KnownRestService;
import com.drabenia.etang.restservice.MineRestService;
import com.drabenia.etang.restservice.RecordRestService;

/**
 * The legacy screens' fragment base: the main version's BaseFragment plus the legacy REST services.
 */
public abstract class BaseFragment extends com.drabenia.etang.fragment.BaseFragment {
    public CommonRestService commonRestService = RestServiceBuilder.build(CommonRestService.class);
    public RecordRestService recordRestService = RestServiceBuilder.build(RecordRestService.class);
    public CareRestService careRestService = RestServiceBuilder.build(CareRestService.class);
    public KnownRestService knownRestService = RestServiceBuilder.build(KnownRestService.class);
    public MineRestService mineRestService = RestServiceBuilder.build(MineRestService.class);
}
