package com.drabenia.etang.common;

import com.drabenia.etang.model.User;
import com.drabenia.etang.model.user.UserInfo;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST services on the server address (common.Urls); RxJava 1 and RxJava 2 services alike.
 * A UserInfo from the server is read as the whole User, so the stored "user" serves every screen.
 */
public class RetrofitBuilder {
    public static final int TIME_OUT = 15000;

    public static <T> T build(Class<T> service) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(Urls.getServerAddress())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(UserInfo.class, (JsonDeserializer<UserInfo>) (json, type, context) ->
                                context.deserialize(json, User.class))
                        .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
