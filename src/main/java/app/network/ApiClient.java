/*
 * Builds the Retrofit client for the promo server. createApi turns CrossPromoApi into calls on a
 * Retrofit instance that parses JSON with Gson and uses an OkHttp client with one-minute connect
 * and read timeouts. Each call builds new Retrofit and OkHttp instances instead of sharing one.
 */
package app.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {


    public static CrossPromoApi createApi() {
        return createRetrofit().create(CrossPromoApi.class);
    }

    public static Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The promo server; the setting promo.base.url points it elsewhere (e.g. a local server).
        builder.baseUrl(System.getProperty("promo.base.url", "https://api.example/"));
        builder.client(createHttpClient());
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        return builder.build();
    }
}
