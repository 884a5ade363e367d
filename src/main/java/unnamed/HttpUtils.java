/*
 * Turns a GET through the shared client into a byte stream or a UTF-8 reader, with null meaning a
 * failed call, a non-success status or, in fetchReader, no network.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.Response;

public class HttpUtils {
    /**
     * The body of a successful GET, or null.
     */
    public static InputStream getInputStream(String url) {
        Response response = HttpClients.request(url);
        // On success the response stays open, and the caller's closing of the stream releases it.
        if (response != null && response.isSuccessful()) {
            return response.body().byteStream();
        }
        // A non-success response is closed here because no stream is handed out.
        if (response != null) {
            response.close();
        }
        return null;
    }

    public static Reader openReader(String url) {
        InputStream in = getInputStream(url);
        return in != null ? new InputStreamReader(in, Charset.forName("UTF-8")) : null;
    }

    /**
     * As openReader, null without a network.
     */
    public static Reader fetchReader(Context context, String url) {
        return NetworkUtils.isOnline(context) ? openReader(url) : null;
    }
}
