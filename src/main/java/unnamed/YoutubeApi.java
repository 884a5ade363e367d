/*
 * Builds YouTube Data API v3 request URLs for searches, playlists, related videos and durations,
 * and sends them through the shared OkHttp client. Every request carries the app package name and
 * the SHA-1 of its signing certificate as headers. Each search-style method parses the response
 * body with YoutubeResponseParser into a SearchResult. Searches can call fillDuration once per
 * result, which adds one request per item. Logged URLs mask the API key. Separately, getLyrics
 * cleans a track title into an artist and a song and looks up lyrics through the Vagalume search
 * API.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thực hiện các request lên youtube , nhận về json khi đọc với thông tin searh, hay thông tin các video liên quan
 */
public class YoutubeApi {
    public static final String TAG = "YoutubeApi";

    /**
     * call.execute is synchronous and blocks the calling thread until the response arrives. An
     * IOException is printed and becomes null, and callers then pass a null stream to the parser.
     */
    public static Response fetchUrl(Context context, String url) {
        try {
            String sig = getCertificateHash(context);
            Request request = new Request.Builder().url(url)
                    .addHeader("X-Android-Package", context.getPackageName())
                    .addHeader("X-Android-Cert", sig)
                    .build();
            Call call = HttpClients.getClient().newCall(request);
            return call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes only the first signature. Returns null when the package has no signatures or the
     * lookup throws.
     */
    public static String getCertificateHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null
                    && packageInfo.signatures.length != 0
                    && packageInfo.signatures[0] != null) {
                return sha1Hex(packageInfo.signatures[0]);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces the SHA-1 digest as lowercase hex: 20 bytes become 40 characters.
     */
    private static String sha1Hex(Signature signature) {
        final byte[] sig = signature.toByteArray();
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            final byte[] digest = sha1.digest(sig);
            return BaseEncoding.base16().lowerCase().encode(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A video-only search; see searchVideosByType.
     */
    public static SearchResult searchVideos(Context context, String key,
                                            String query, String pageToken, int maxResults, boolean needDuration) {
        return searchVideosByType(context, key, query, "video", pageToken, maxResults, needDuration);
    }

    /**
     * Lấy danh sach các video liên quan tới keyword $query
     */
    public static SearchResult searchVideosByType(Context context, String key,
                                                  String query, String type, String pageToken, int maxResults, boolean needDuration) {
        // Only the query is URL-encoded; type and pageToken are appended as given. A first page
        // looks like search?key=K&q=lo+fi&part=snippet&type=video&maxResults=10, and pageToken is
        // added only when it is non-empty.
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.googleapis.com/youtube/v3/");
        sb.append("search?");
        sb.append(String.format("key=%1$s", key));
        sb.append("&");
        sb.append("q=" + urlEncode(query));
        sb.append("&");
        sb.append("part=snippet");
        sb.append("&");
        sb.append("type=");
        sb.append(type);
        sb.append("&");
        sb.append("maxResults=" + String.valueOf(maxResults));
        if (!TextUtils.isEmpty(pageToken)) {
            sb.append("&");
            sb.append("pageToken=");
            sb.append(pageToken);
        }
        String url = sb.toString();
        AppLog.log("DCM", "==============>getYTItemListByQuery=" + url.replace(String.format("key=%1$s", key), "key=***"));
        Response response = YoutubeApi.fetchUrl(context, url);
        SearchResult itemList = YoutubeResponseParser.parseResponse(response != null ? response.body().byteStream() : null);
        // Durations are fetched one request after another, one per item, and only when the parsed
        // result reports isOk.
        if (itemList != null && itemList.isOk() && needDuration) {
            ArrayList<YoutubeItem> items = itemList.getItems();
            if (items != null && items.size() > 0) {
                for (YoutubeItem it : items) {
                    fillDuration(context, it, key);
                }
            }
        }
        return itemList;
    }

    /**
     * url_query is the API path including its question mark. Passing "playlists?" (any case) sends
     * channelId as a channel filter; any other path sends the same value as playlistId.
     */
    public static SearchResult getPlaylistItems(Context context, String key, String url_query, String channelId, String pageToken, int maxResult) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.googleapis.com/youtube/v3/");
        sb.append(url_query);
        sb.append(String.format("key=%1$s", key));
        sb.append("&");
        if (url_query.equalsIgnoreCase("playlists?")) {
            sb.append("channelId=" + channelId);
        } else {
            sb.append("playlistId=" + channelId);
        }

        sb.append("&");
        sb.append("part=snippet");
        sb.append("&");
        sb.append("maxResults=" + String.valueOf(maxResult));
        if (!TextUtils.isEmpty(pageToken)) {
            sb.append("&");
            sb.append("pageToken=");
            sb.append(pageToken);
        }
        String url = sb.toString();
        AppLog.log("DCM", "==============>getYTItemListOfYoutubeList=" + url.replace(String.format("key=%1$s", key), "key=***"));
        Response response = YoutubeApi.fetchUrl(context, url);
        SearchResult itemList = YoutubeResponseParser.parseResponse(response != null ? response.body().byteStream() : null);
        // Attaches a type 2 PlaylistItem to each result, with the video id copied from the item's
        // own id.
        if (itemList != null && itemList.isOk()) {
            ArrayList<YoutubeItem> items = itemList.getItems();
            if (items != null && items.size() > 0) {
                PlaylistItem plItem;
                for (YoutubeItem item : items) {
                    plItem = new PlaylistItem();
                    plItem.setType(2);
                    plItem.setVideoId(item.getId());
                    item.setPlaylistItem(plItem);

                }
            }
        }
        return itemList;
    }

    /**
     * Lấy danh sách bài liên quan tới bài $vdId
     */
    public static SearchResult getRelatedVideos(Context context, String key, String vdId, int maxResults, String pageToken) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.googleapis.com/youtube/v3/");
        sb.append("search?");
        sb.append(String.format("key=%1$s", key));
        sb.append("&");
        sb.append("relatedToVideoId=" + vdId);
        sb.append("&");
        sb.append("part=snippet");
        sb.append("&");
        sb.append("type=");
        sb.append("video");
        sb.append("&");
        sb.append("maxResults=" + String.valueOf(maxResults));
        if (!TextUtils.isEmpty(pageToken)) {
            sb.append("&");
            sb.append("pageToken=");
            sb.append(pageToken);
        }
        String url = sb.toString();
        AppLog.debug(TAG, "==============>getListRelatedTrackObjects=" + url.replace(String.format("key=%1$s", key), "key=***"));
        Response response = YoutubeApi.fetchUrl(context, url);
        return YoutubeResponseParser.parseResponse(response != null ? response.body().byteStream() : null);

    }

    /**
     * fill duration cho bài hát
     */
    public static void fillDuration(Context context, YoutubeItem it, String key) {
        // Requests contentDetails for a single id. When the request or the parse fails, the item
        // is left without a duration, because applyDuration catches its own errors. Items with no
        // id are skipped.
        if (it != null && !TextUtils.isEmpty(it.getId())) {
            String url = "https://www.googleapis.com/youtube/v3/videos?";
            String k = String.format("key=%1$s", key);
            String vd = "id=" + it.getId();
            url = url + k + "&" + vd + "&part=contentDetails";
            Response response = YoutubeApi.fetchUrl(context, url);
            try {
                String data = response != null ? response.body().string() : null;
                YoutubeResponseParser.applyDuration(data, it);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Lấy lyric bài hát
     */
    public static String getLyrics(String query, String key_vagalume) {
        // Cuts the query at the first "(", then at the first "ft.", then at the first "[", and
        // splits the rest on runs of hyphens. For example, "Artist - Song (Live) [HD]" becomes
        // "Artist - Song", which gives artist "Artist" and song "Song". Any part after the second
        // is ignored. A query without a hyphen, or one with an empty side, returns null.
        try {
            if (TextUtils.isEmpty(query)) {
                return null;
            }
            if (query.contains("(")) {
                query = query.replace(query.substring(query.indexOf("(")), "").trim();
            }
            if (query.contains("ft.")) {
                query = query.replace(query.substring(query.indexOf("ft.")), "").trim();
            }
            if (query.contains("[")) {
                query = query.replace(query.substring(query.indexOf("[")), "").trim();
            }
            // "artist - song name"
            String[] arrs = query.split("\\-+");
            if (arrs == null || arrs.length < 2) {
                return null;

            }
            String artName = arrs[0].trim();
            String songName = arrs[1].trim();
            AppLog.debug(TAG, "========>artist=" + artName + "===>songName=" + songName);
            if (TextUtils.isEmpty(artName) || TextUtils.isEmpty(songName)) {
                return null;
            }

            songName = YoutubeApi.urlEncode(songName);
            String art = "&art=" + YoutubeApi.urlEncode(artName);

            String url = "https://api.vagalume.com.br/search.php?mus=" + songName + art + "&apikey=" + key_vagalume;
            AppLog.debug(TAG, "===========>getLyricFromVagalumne=" + url.replace("&apikey=" + key_vagalume, "&apikey=***"));
            Response response = HttpClients.request(url);
            String result = null;
            if (response != null) {
                result = response.body().string();
            }
            // Takes the text of the first entry in the mus array. A missing or empty array, an
            // empty body or any exception returns null.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.opt("mus") != null) {
                    JSONArray mus = json.getJSONArray("mus");
                    if (mus.length() > 0) {
                        JSONObject itVg = mus.getJSONObject(0);
                        String lyric = itVg.getString("text");
                        return lyric;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses form encoding, so spaces become "+" and UTF-8 bytes are percent-escaped. Null or empty
     * input is returned unchanged.
     */
    public static String urlEncode(String original) {
        if (original == null || original.equals("")) {
            return original;
        }
        try {
            return URLEncoder.encode(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return original;
    }
}
