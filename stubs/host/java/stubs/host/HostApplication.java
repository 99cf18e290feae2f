// Stand-in for the device's start-up: before the app's own Application runs, it starts the server
// stand-in (stubs/server) on a free loopback port and points the app's server setting at it.
package stubs.host;

import android.content.Context;

import com.drabenia.etang.common.BaseApplication;
import com.drabenia.etang.util.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import stubs.server.StubServer;

public class HostApplication extends BaseApplication {
    private static StubServer server;

    public static synchronized StubServer server() {
        try {
            if (server == null) server = StubServer.start(0, Paths.get("stubs/server/data"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    @Override
    public void onCreate() {
        forgetPreferences();
        getSharedPreferences("LOCAL_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("other_base_url", "http://127.0.0.1:" + server().port() + "/").commit();
        super.onCreate();
    }

    /**
     * Each run of the host is a new device: the app's preferences singleton is dropped so it binds to
     * this Application.
     */
    private static void forgetPreferences() {
        try {
            Field field = SharedPreferencesManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
