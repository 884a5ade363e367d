/*
 * Maps one JSON id element to a new PlaylistItem, filling only its id and, for the object form,
 * its type.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads an item's "id": a string in playlistItems, playlists and videos (type 0), an object
 * {"kind":..,"videoId"|"playlistId"|"channelId":..} in search results (type 1).
 */
public class ItemTypeAdapter implements JsonDeserializer<PlaylistItem> {
    @Override
    public PlaylistItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        PlaylistItem item = new PlaylistItem();
        if (json.isJsonObject()) {
            JsonObject id = json.getAsJsonObject();
            item.setType(1);
            // Key order sets precedence: an object with both videoId and channelId yields the
            // videoId, and with none of the three keys the id stays unset.
            for (String key : new String[]{"videoId", "playlistId", "channelId"}) {
                if (id.has(key)) {
                    item.setVideoId(id.get(key).getAsString());
                    break;
                }
            }
        } else {
            // Type is not set here, so it keeps PlaylistItem's default.
            item.setVideoId(json.getAsString());
        }
        return item;
    }
}
