/*
 * Turns a JSON reader into a ResultModel of the type the caller describes, using a default Gson
 * instance, and closes the reader when done.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import lanlevan.musicvideo.tubemusic.model.ResultModel;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Class parser data phù hợp cho các response không phải Youtube
 */
public class JsonResultParser implements AdConfig {
    public static final String TAG = "JsonResultParser";

    /**
     * The type must describe the full ResultModel, which callers build with a TypeToken. Null
     * input, malformed JSON or a read error all return null. The reader is closed in the finally
     * block whether parsing succeeds or throws.
     */
    public static <T> ResultModel<T> parseResult(Reader data, Type type) {
        if (data == null) {
            new Exception(TAG + " data can not null").printStackTrace();
            return null;
        }
        try {
            Gson gson = new GsonBuilder().create();
            // sử dụng gson trực tiếp chuyển về Object
            return gson.fromJson(data, type);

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
