/*
 * Defines server base addresses for several environments, with SERVER_ADDRESS choosing the one in
 * use, plus the local database name and path and the APK download directory.
 */
package com.drabenia.etang.constant;

import android.os.Environment;

/**
 * @desc 提供各种常量的统一定义
 */
public interface Urls {
    //正式环境
    String OFFICIAL = "https://app.service.example/";

    //内部预正式
    String PRE_OFFICIAL = "http://prep.service.example/";

    //开发环境
    String DEVELOP = "http://192.168.1.241:8080/";

    //测试环境
    String TEST = "http://192.168.1.245:8080/";

    //其他环境
    String OTHER = "http://192.168.1.176:8080/";

    // 3.0正式环境
    String OFFICAL_V3 = "https://app3.service.example/";

    /**
     * Assign another environment constant here to switch servers.
     */
    String SERVER_ADDRESS = OFFICAL_V3;

    String DB_NAME = "etang.db";

    String DB_PATH = "/data/data/com.drabenia.etang/databases/";

    /**
     * apk下载地址
     */
    String APK_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/etang/download/apk/";

}
