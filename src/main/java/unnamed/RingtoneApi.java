package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import lanlevan.musicvideo.tubemusic.model.AppModel;
import lanlevan.musicvideo.tubemusic.model.HotKeywordModel;
import lanlevan.musicvideo.tubemusic.model.PlaylistModel;
import lanlevan.musicvideo.tubemusic.model.ResultModel;

import java.util.Locale;

/**
 * Fetches ringtone-service data (categories, hot keywords and more-apps lists) over HTTP and turns
 * each response into a ResultModel through JsonResultParser. Each method logs its URL and returns
 * null on any exception. getLanguage and getCountry build locale values from the default Locale.
 */
public class RingtoneApi implements AdConfig {
    public static final String TAG = "RingtoneApi";


    /**
     * url is handed to HttpUtils.openReader as it is. Any error returns null.
     */
    public static ResultModel<PlaylistModel> getCategories(String url) {
        try {
            AppLog.log(TAG, "==========>getListCategoryModel=" + url);
            return JsonResultParser.parseResult(HttpUtils.openReader(url), new TypeToken<ResultModel<PlaylistModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the hotKeyword request and adds an hl parameter from getLanguage, so keywords follow
     * the device language. The response is read through HttpUtils.fetchReader with the context.
     */
    public static ResultModel<HotKeywordModel> getHotKeywords(Context context) {
        try {
            String url = String.format("http://api.example/ringtone_api_v3/api.php?method=%1$s", "hotKeyword");
            String language = "&hl=" + getLanguage();
            url = url + "&api_key=YOUR_API_KEY" + language;
            AppLog.log(TAG, "==========>getListHotKeywordModel=" + url);
            return JsonResultParser.parseResult(HttpUtils.fetchReader(context,url), new TypeToken<ResultModel<HotKeywordModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request shape as getHotKeywords but without a language parameter.
     */
    public static ResultModel<AppModel> getMoreApps(Context context) {
        try {
            String url = String.format("http://api.example/ringtone_api_v3/api.php?method=%1$s", "getMoreApps");
            url = url + "&api_key=YOUR_API_KEY";
            AppLog.log(TAG, "==========>getListMoreApps=" + url);
            return JsonResultParser.parseResult(HttpUtils.fetchReader(context,url), new TypeToken<ResultModel<AppModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns "EN" for any English locale. Otherwise it returns language and country joined by a
     * hyphen, for example "vi-VN" for a Vietnamese locale set to Vietnam. A locale with no country
     * yields a trailing hyphen, such as "vi-".
     */
    public static String getLanguage() {
        try {
            Locale locale = Locale.getDefault();
            if (!locale.getLanguage().equalsIgnoreCase("EN")) {
                return locale.getLanguage() + "-" + locale.getCountry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "EN";
    }

    /**
     * May return an empty string when the default locale has no country; "US" is returned only
     * when an exception is caught.
     */
    public static String getCountry() {
        try {
            return Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "US";
    }
}
