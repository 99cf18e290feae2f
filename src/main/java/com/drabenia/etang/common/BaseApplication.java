/*
 * Sets up the app once per process before any screen opens. onCreate plants debug logging,
 * initializes the shared utilities, image loading, the LitePal database and the server address,
 * then builds the REST service, the location service and the notification channels. Screens reach
 * apiService and locationService through this object.
 */
package com.drabenia.etang.common;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.util.BaseUtil;

import org.litepal.LitePal;

import timber.log.Timber;

/**
 * The app's Application: the server address, the REST service, the location service, the local
 * database and the notification channels are set up here before any screen opens.
 */
public class BaseApplication extends Application {
    public ApiService apiService;
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        // Shared helpers, image loading, database and server address are all set up before the
        // REST service is built just below.
        BaseUtil.initialize(this);
        GlideImgManager.initialize(this);
        LitePal.initialize(this);
        Urls.init(this);
        apiService = RetrofitBuilder.build(ApiService.class);
        locationService = new LocationService(this);
        createNotificationChannels();
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from Android 8.0 (API 26); older versions need no
        // channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each pair holds a channel id constant and its user-visible name.
        String[][] channels = {
                {Constants.CHANNEL_REPORT_ANALYZE, "报告解读"},
                {Constants.CHANNEL_CLOCK_RING, "闹钟提醒"},
                {Constants.CHANNEL_ARTICLE_UPDATE, "文章更新"},
                {Constants.CHANNEL_ARTICLE_COMMENT, "评论提醒"}};
        // All channels use default importance; creating one that already exists is allowed on each
        // launch.
        for (String[] channel : channels)
            manager.createNotificationChannel(new NotificationChannel(channel[0], channel[1],
                    NotificationManager.IMPORTANCE_DEFAULT));
    }
}
