/*
 * Each requestSuggestions call records the text as the latest query, fetches the suggestion list
 * on the network executor and posts the outcome to the main thread, where showResult rebuilds the
 * cursor and calls the listener. release stops later answers from reaching the listener and closes
 * the cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches search suggestions for the typed text off the main thread; the cursor and the listener
 * are updated on the main thread. Answers for text that is no longer current are dropped.
 */
public class SuggestionHelper {
    private ResultListener<String> listener;
    private ArrayList<String> suggestions = new ArrayList<>();
    private MatrixCursor cursor;
    private String query;

    public SuggestionHelper(Context context, ResultListener<String> listener) {
        this.listener = listener;
    }

    public void requestSuggestions(String country, String query) {
        // Set before the fetch starts; showResult compares against this field, so typing "ro" then
        // "roc" drops the answer for "ro" even if it arrives last.
        this.query = query;
        AppExecutors.getInstance().networkIO().execute(() -> {
            ArrayList<String> list = null;
            try {
                String url = "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&hl="
                        + Locale.getDefault().getLanguage() + "&gl=" + country + "&q=" + URLEncoder.encode(query, "UTF-8");
                try (Response response = HttpClients.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // The answer is ["query", ["suggestion", ...]]
                    JSONArray array = new JSONArray(response.body().string()).getJSONArray(1);
                    list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                }
            } catch (Exception e) {
                // Any network or parse failure leaves list null, which showResult reports as
                // onError.
                e.printStackTrace();
            }
            final ArrayList<String> result = list;
            // query here is the parameter captured by the lambda, not the field, which is what
            // lets stale answers be told apart.
            AppExecutors.getInstance().mainThread().execute(() -> showResult(query, result));
        });
    }

    private void showResult(String query, ArrayList<String> list) {
        if (this.listener == null || !TextUtils.equals(query, this.query)) {
            return;
        }
        if (list == null) {
            this.listener.onError();
            return;
        }
        // The old cursor is closed only when a new answer replaces it; an error keeps the previous
        // suggestions.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.suggestions = list;
        // Row i has _id i, so a cursor position maps straight to getSuggestion(i).
        this.cursor = new MatrixCursor(new String[]{"_id", "suggestion"});
        for (int i = 0; i < list.size(); i++) {
            this.cursor.addRow(new Object[]{i, list.get(i)});
        }
        if (list.isEmpty()) {
            this.listener.onEmpty();
        } else {
            this.listener.onResult(list);
        }
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public String getSuggestion(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < this.suggestions.size() ? this.suggestions.get(position) : null;
    }

    public void release() {
        // With the listener null, showResult drops any answer still on its way.
        this.listener = null;
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }
}
