/*
 * Collects the string keys used for stored preferences, intents and bundles. Each value is only a
 * lookup name, so changing one means values saved under the old string are no longer found.
 */
package com.drabenia.etang.constant;

/**
 * @desc 提供各种常量的统一定义
 */
public interface Keys {
    String TOKEN = "token";
    String LIST = "list";
    String USER = "user";
    String USER_MOBILE = "mobile";
    String USER_PASSWORD = "password";
    String TYPE = "type";
    String ID = "id";
    String DATA = "data";
    String TIME = "time";
    String POSITION = "position";
    String PATH = "path";
    String SHARE_URL = "shareBase";
    String BASE_URL = "baseUrl";
    String URL = "url";
    String CODE = "code";
    String COUNT = "count";
    /**
     * Read from the preference store as the user id sent with the add-tab data request.
     */
    String USER_ID = "userid";

    String SHOW_DIET_GUID = "diet_guid";
    String SHOW_DIET_SLIDE_GUIDE = "SHOW_DIET_SLIDE_GUIDE";

    String REGION_TABLE_EXIST = "region_table_exist";
    String FOOD_TABLE_EXIST = "food_table_exist";

    String VIBRATE_TOOGLE = "vibrate_toogle";
    String VOICE_TOOGLE = "voice_toogle";

    String MARK_LOGIN = "KEY_MARK_LOGIN";
    String MARK_FEATURE_PAGE_SHOWED = "FEATURE_PAGE_SHOW";
    String LAST_LOAD_DIET_ANIM_DATE = "LAST_LOAD_DIET_ANIM_DATE";

    String OPTIONS1ITEMS = "options1Items";
    String OPTIONS2ITEMS = "options2Items";
    String OPTIONS3ITEMS = "options3Items";

    String BUNDLE = "bundle";
    String SELECT_ITEM = "select_item";

    /**
     * AddTabFragment uses this both as the stored key for the countdown end time, where 0 means no
     * timer is running, and as the broadcast action that closes the countdown.
     */
    String TEST_TIMER_END_TIME = "TEST_TIMER_END_TIME";
    String IS_LINK_PAGE_SHOW = "IS_LINK_PAGE_SHOW";


    String ETANG60S_TYPE_PID = "ETANG60S_TYPE_PID";

    String FROM = "from";
    String TAG = "tag";
    String P_C_R = "pcr";
}
