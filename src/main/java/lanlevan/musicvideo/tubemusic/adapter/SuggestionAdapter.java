/*
 * Shows search suggestion rows by pairing a cursor with a parallel list of strings. The row label
 * is not read from the cursor's columns; it is taken from options at the cursor's current
 * position. newView inflates the row layout and fills it for an in-range position, and bindView
 * refills the same label when a row is reused. So options must have an entry for each cursor row.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.R;

import java.util.ArrayList;

import unnamed.SearchSuggestion;

public class SuggestionAdapter extends CursorAdapter implements SearchSuggestion {

    private ArrayList<String> options;
    public static final String TAG = "SuggestionAdapter";

    public SuggestionAdapter(Context context, Cursor cursor, ArrayList<String> options) {
        super(context, cursor, false);
        this.options = options;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtOptions = view.findViewById(R.id.tv_name_options);
        txtOptions.setText(options.get(cursor.getPosition()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Rows whose position falls outside options get no view from this method.
        if (cursor.getPosition() >= 0 && cursor.getPosition() < options.size()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_suggestion, viewGroup, false);

            TextView txtOptions = view.findViewById(R.id.tv_name_options);
            txtOptions.setText(options.get(cursor.getPosition()));
            return view;
        }
        return null;

    }
}
