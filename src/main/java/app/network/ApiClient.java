package app.network;

import java.util.concurrent.TimeUnit;

import l.d0;

import n.u;

public class ApiClient {


    /**
     * Builds a new client and API instance on every call; keep the result to reuse it.
     */
    public static CrossPromoApi createApi() {
        return createRetrofit().b(CrossPromoApi.class);
    }

    public static u createRetrofit() {
        u.b builder = new u.b();
        builder.b("https://api.example/");
        builder.f(createHttpClient());
        builder.a(n.z.a.a.f());
        return builder.d();
    }

    public static d0 createHttpClient() {
        d0.b builder = new d0.b();
        builder.c(1, TimeUnit.MINUTES);
        builder.d(1, TimeUnit.MINUTES);
        return builder.a();
    }
}
