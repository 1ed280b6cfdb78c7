/*
 * Lazily builds one shared Retrofit. Gson turns replies into objects such as JsonObject, and the
 * RxJava2 adapter lets service methods return Observable.
 */
package network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. The content server's address is the system property
 * api.base.url, by default this machine's port 8080.
 */
public class HttpClient {
    private static HttpClient instance;
    private final Retrofit retrofit;

    private HttpClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
