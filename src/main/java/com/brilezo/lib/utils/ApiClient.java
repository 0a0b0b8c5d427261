package com.brilezo.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the promotion server at BASE_URL (system property "promotion.url", by default the
 * stand-in on this machine). Callbacks run on the main thread.
 */
public class ApiClient {

    /**
     * The URL must end in "/", or Retrofit.Builder.baseUrl rejects it. The default value does end
     * in "/".
     */
    public static String BASE_URL = System.getProperty("promotion.url", "http://localhost:8090/");

    /**
     * This instance is cached, and getSkylightClient rebuilds it when BASE_URL no longer equals
     * its base URL. A changed BASE_URL therefore takes effect on the next call.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getSkylightClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Retrofit picks the main thread by itself only on a Dalvik VM
                    .callbackExecutor(new Executor() {
                        // Posting to the main looper makes every Callback run on the UI thread,
                        // where views may be touched.
                        Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable runnable) {
                            handler.post(runnable);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
