// Stand-in for the servers the app calls (YouTube Data API v3, the app's api.example server, the lyrics server and
// the suggestion service): every answer is computed from the request and the data file stubs/api-data.json.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ApiServer {
    static class Video { String id, title, channel, description, duration; List<String> tags; }
    static class Playlist { String id, channelId, title; List<String> videos; }
    static class Section { long id; String name; List<String> playlists; }
    static class Lyric { String art, mus, text; }
    static class Data {
        List<Video> videos; List<Playlist> playlists; Map<String, List<Section>> sections;
        List<String> hotKeywords; List<Map<String, Object>> apps; List<Lyric> lyrics;
    }
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final Gson GSON = new Gson();
    private static Data data;
    private static HttpServer server;

    /** Starts the server once (port 0: any free port) on the loopback address and returns its port. */
    public static synchronized int start(int port) {
        try {
            if (server == null) {
                try (Reader reader = new InputStreamReader(new FileInputStream("stubs/api-data.json"), StandardCharsets.UTF_8)) {
                    data = GSON.fromJson(reader, Data.class);
                }
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", ApiServer::handle);
                server.start();
            }
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
        int code = 200;
        Object body;
        try {
            body = answer(exchange.getRequestURI().getPath(), q);
        } catch (RuntimeException e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            body = map("error", map("code", code, "message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Object answer(String path, Map<String, String> q) {
        if (path.startsWith("/youtube/") && empty(q.get("key"))) throw new Fail(403, "The request is missing a valid API key.");
        switch (path) {
            case "/youtube/v3/search": return search(q);
            case "/youtube/v3/playlistItems": return playlistItems(q);
            case "/youtube/v3/playlists": return playlists(q);
            case "/youtube/v3/videos": return videos(q);
            case "/ringtone_api_v3/api.php": return appServer(q);
            case "/search.php": return lyrics(q);
            case "/complete/search": return suggestions(q);
            default: throw new Fail(404, "Not found: " + path);
        }
    }

    /** q: videos whose title, channel and description hold every word; relatedToVideoId: same artist or a shared tag. */
    private static Object search(Map<String, String> q) {
        List<Video> found = new ArrayList<>();
        String related = q.get("relatedToVideoId");
        Video of = related != null ? video(related) : null;
        String[] words = q.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
        for (Video v : data.videos) {
            String text = (v.title + " " + v.channel + " " + v.description).toLowerCase();
            boolean match = true;
            for (String word : words) match &= text.contains(word);
            if (of != null) match = v != of && (artist(v).equals(artist(of)) || !Collections.disjoint(v.tags, of.tags));
            if (match) found.add(v);
        }
        // Any type value without "video" gives an empty result here, whereas YouTube's search
        // returns channel and playlist results for those types.
        if (q.containsKey("type") && !q.get("type").contains("video")) found.clear();
        return page(q, "youtube#searchListResponse", found, v -> map("kind", "youtube#searchResult",
                "id", map("kind", "youtube#video", "videoId", v.id), "snippet", snippet(v)));
    }

    private static Object playlistItems(Map<String, String> q) {
        Playlist p = null;
        for (Playlist each : data.playlists) if (each.id.equals(q.get("playlistId"))) p = each;
        if (p == null) throw new Fail(404, "playlistNotFound");
        final Playlist list = p;
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < p.videos.size(); i++) positions.add(i);
        return page(q, "youtube#playlistItemListResponse", positions, i -> {
            Video v = video(list.videos.get(i));
            Map<String, Object> snippet = snippet(v);
            snippet.put("playlistId", list.id);
            snippet.put("position", i);
            snippet.put("resourceId", map("kind", "youtube#video", "videoId", v.id));
            // Item ids are the playlist id, a dot and the position, unlike YouTube's playlist item
            // ids, which are opaque strings.
            return map("kind", "youtube#playlistItem", "id", list.id + "." + i, "snippet", snippet);
        });
    }

    private static Object playlists(Map<String, String> q) {
        List<Playlist> found = new ArrayList<>();
        for (Playlist p : data.playlists) if (p.channelId.equals(q.get("channelId"))) found.add(p);
        // channelTitle repeats the channel id here, where YouTube gives the channel's display
        // name.
        return page(q, "youtube#playlistListResponse", found, p -> map("kind", "youtube#playlist", "id", p.id,
                "snippet", map("title", p.title, "channelId", p.channelId, "channelTitle", p.channelId,
                        "thumbnails", thumbnails(p.videos.get(0))), "contentDetails", map("itemCount", p.videos.size())));
    }

    private static Object videos(Map<String, String> q) {
        List<Object> items = new ArrayList<>();
        for (String id : q.getOrDefault("id", "").split(",")) {
            for (Video v : data.videos) {
                if (v.id.equals(id)) items.add(map("kind", "youtube#video", "id", v.id, "snippet", snippet(v),
                        "contentDetails", map("duration", v.duration)));
            }
        }
        return map("kind", "youtube#videoListResponse", "pageInfo", map("totalResults", items.size()), "items", items);
    }

    private static Object appServer(Map<String, String> q) {
        if (empty(q.get("api_key"))) throw new Fail(403, "api_key missing");
        List<Object> rows = new ArrayList<>();
        String method = q.getOrDefault("method", "");
        if (method.equals("hotKeyword")) {
            for (int i = 0; i < data.hotKeywords.size(); i++) rows.add(map("id", i + 1, "name", data.hotKeywords.get(i)));
        } else if (method.equals("getMoreApps")) {
            rows.addAll(data.apps);
        } else if (method.equals("getPlaylists") && data.sections.containsKey(q.get("type"))) {
            for (Section s : data.sections.get(q.get("type"))) {
                rows.add(map("id", s.id, "name", s.name, "isParent", true));
                for (int i = 0; i < s.playlists.size(); i++) {
                    for (Playlist p : data.playlists) {
                        if (p.id.equals(s.playlists.get(i))) rows.add(map("id", s.id * 100 + i + 1, "name", p.title,
                                "playlistId", p.id, "numberVideo", p.videos.size(), "artWork", thumbnail(p.videos.get(0), "hq")));
                    }
                }
            }
        } else {
            throw new Fail(404, "unknown method or type");
        }
        return map("status", 200, "msg", "ok", "datas", rows);
    }

    /** Lyrics by artist (art) and song (mus), both ignoring case, in the lyrics server's shape. */
    private static Object lyrics(Map<String, String> q) {
        for (Lyric l : data.lyrics) {
            if (!empty(q.get("apikey")) && l.art.equalsIgnoreCase(q.get("art")) && l.mus.equalsIgnoreCase(q.get("mus"))) {
                return map("type", "exact", "art", map("name", l.art),
                        "mus", Collections.singletonList(map("name", l.mus, "text", l.text)));
            }
        }
        return map("type", "notfound");
    }

    /** Known titles and keywords starting with the prefix, then those containing it (10 at most). */
    private static Object suggestions(Map<String, String> q) {
        String prefix = q.getOrDefault("q", "");
        List<String> known = new ArrayList<>(data.hotKeywords);
        for (Video v : data.videos) known.addAll(Arrays.asList(v.title, artist(v), v.title.substring(v.title.indexOf(" - ") + 3)));
        Set<String> found = new LinkedHashSet<>();
        for (int pass = 0; pass < 2; pass++) {
            for (String k : known) {
                String lower = k.toLowerCase(), p = prefix.toLowerCase();
                if (pass == 0 ? lower.startsWith(p) : lower.contains(p)) found.add(k);
            }
        }
        return Arrays.asList(prefix, new ArrayList<>(found).subList(0, Math.min(10, found.size())));
    }

    /** One page of maxResults (default 5, at most 50) items from pageToken on; nextPageToken when more follow. */
    private static <T> Object page(Map<String, String> q, String kind, List<T> all, Function<T, Object> item) {
        int max = Math.max(1, Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
        String token = q.get("pageToken");
        // Page tokens here are "CP" plus the item offset, and any other form fails with 400, while
        // YouTube's page tokens are opaque values that clients only pass back unchanged.
        if (!empty(token) && !token.matches("CP\\d+")) throw new Fail(400, "invalidPageToken");
        int from = empty(token) ? 0 : Integer.parseInt(token.substring(2));
        List<Object> items = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + max); i++) items.add(item.apply(all.get(i)));
        Map<String, Object> answer = map("kind", kind, "pageInfo", map("totalResults", all.size(), "resultsPerPage", max));
        if (from + max < all.size()) answer.put("nextPageToken", "CP" + (from + max));
        answer.put("items", items);
        return answer;
    }

    private static Video video(String id) {
        for (Video v : data.videos) if (v.id.equals(id)) return v;
        throw new Fail(404, "videoNotFound");
    }

    /**
     * The channelId is "UC" followed by the channel name with its spaces removed, unlike YouTube's
     * channel ids, which are not derived from the name.
     */
    private static Map<String, Object> snippet(Video v) {
        return map("title", v.title, "description", v.description, "channelId", "UC" + v.channel.replace(" ", ""),
                "channelTitle", v.channel, "thumbnails", thumbnails(v.id));
    }

    /**
     * Each thumbnail carries only a url, while YouTube's thumbnails also give width and height.
     */
    private static Map<String, Object> thumbnails(String id) {
        return map("default", map("url", thumbnail(id, "")), "medium", map("url", thumbnail(id, "mq")),
                "high", map("url", thumbnail(id, "hq")));
    }

    private static String thumbnail(String id, String size) {
        return "https://i.ytimg.com/vi/" + id + "/" + size + "default.jpg";
    }

    private static String artist(Video v) {
        return v.title.substring(0, v.title.indexOf(" - "));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
