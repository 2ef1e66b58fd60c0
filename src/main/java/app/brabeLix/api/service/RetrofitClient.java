/*
 * Hands out ApiService proxies from one cached Retrofit, which is rebuilt lazily when
 * ContextUtil.serverUrl no longer matches its base URL. Each build gets a new OkHttp client with
 * 30-second connect, read and write timeouts and connection retry.
 */
package app.brabeLix.api.service;

import okhttp3.OkHttpClient;

import app.brabeLix.ContextUtil;
import app.brabeLix.api.ApiService;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds a single Retrofit instance built against ContextUtil.serverUrl as the base URL.
 */
public class RetrofitClient {

    /**
     * Created at class load, so the constructor builds the first Retrofit immediately and
     * serverUrl must already hold a valid base URL by then.
     */
    private static RetrofitClient INSTANCE = new RetrofitClient();
    private static Retrofit retrofit;

    private RetrofitClient() {
        initRetrofit();
    }

    public static ApiService getApi() {
        // Rebuild when the configured base URL has changed
        if (retrofit != null && !retrofit.baseUrl().toString().equals(ContextUtil.serverUrl)) {
            retrofit = null;
        }
        // Retrofit.create returns a new proxy on each call; only the Retrofit instance is shared.
        return INSTANCE.getRetrofit().create(ApiService.class);
    }

    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ContextUtil.serverUrl)
                .build();
    }

    public Retrofit getRetrofit() {
        // Building under the class lock keeps two threads that both find retrofit null from each
        // building one.
        synchronized (RetrofitClient.class) {
            if (retrofit == null) {
                initRetrofit();
            }
        }

        return retrofit;
    }

    public OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
}
