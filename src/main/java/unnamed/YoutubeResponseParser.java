/*
 * Parses YouTube Data API JSON. parseResponse maps a search or list response stream onto
 * SearchResult with Gson, and applyDuration reads a videos response and sets the item's duration.
 * Both print errors and swallow them instead of throwing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.joda.time.format.ISOPeriodFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeResponseParser {
    public static final String TAG = "YoutubeResponseParser";

    /**
     * Reads the ISO 8601 duration of the first item, for example "PT4M13S". That becomes 253
     * seconds and then 253000 millis, and both forms are stored on the item. When items is missing
     * or empty, the item keeps its previous duration.
     */
    public static void applyDuration(final String data, YoutubeItem ytItem) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.opt("items") != null) {
                JSONArray items = jsonObject.getJSONArray("items");
                if (items.length() > 0) {
                    JSONObject it = items.getJSONObject(0);
                    JSONObject contentDetail = it.getJSONObject("contentDetails");
                    String duration = contentDetail.getString("duration");
                    int seconds = ISOPeriodFormat.standard().parsePeriod(duration).toStandardSeconds().getSeconds();
                    int millis = seconds * 1000;
                    VideoDuration videoDuration = new VideoDuration();
                    videoDuration.setIsoDuration(duration);
                    videoDuration.setMillis(millis);
                    ytItem.setDuration(videoDuration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson uses ItemTypeAdapter for PlaylistItem fields. The stream is always closed once it is
     * non-null, and a parse failure returns null.
     */
    public static SearchResult parseResponse(InputStream data){
        if (data == null) {
            new Exception(TAG + " data can not null").printStackTrace();
            return null;
        }
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(PlaylistItem.class, new ItemTypeAdapter()).create();
            return gson.fromJson(new InputStreamReader(data), SearchResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(data != null){
                try {
                    data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
