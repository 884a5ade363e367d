package unnamed;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttp client of the app. When the system property "tubemusic.api.url" names a base
 * URL (the API stand-in), every request goes there instead, keeping its path and query.
 */
public class HttpClients {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String base = System.getProperty("tubemusic.api.url");
                if (!TextUtils.isEmpty(base)) {
                    HttpUrl to = HttpUrl.get(base);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return client;
    }

    /**
     * A plain GET; null when it fails.
     */
    public static Response request(String url) {
        try {
            return getClient().newCall(new Request.Builder().url(url).build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
