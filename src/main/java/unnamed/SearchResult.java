package unnamed;

import java.util.ArrayList;

/**
 * A YouTube Data API v3 list answer; an error answer has no "items".
 */
public class SearchResult {
    private ArrayList<YoutubeItem> items;
    private String nextPageToken;

    public boolean isOk() {
        return items != null;
    }

    public ArrayList<YoutubeItem> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
