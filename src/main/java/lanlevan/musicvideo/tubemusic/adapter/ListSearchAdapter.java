/*
 * Binds keyword history rows inflated from item_history, each with a name label and a close
 * button, optionally under a header view passed to BaseRecyclerAdapter. A tap on the row goes to
 * the inherited item click listener and a tap on the close button goes to a separate close
 * listener. Both receive the bound model, and the caller decides what a close does to the list.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.model.HotKeywordModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

/**
 * Keyword history rows (keyword and a close button) under an optional header. The list is the
 * caller's live list: changes show after notifyDataSetChanged.
 */
public class ListSearchAdapter extends BaseRecyclerAdapter<HotKeywordModel> {
    /**
     * Gets the close button's taps; until setCloseClickListener is called it stays null and close
     * taps do nothing.
     */
    private OnItemClickListener<HotKeywordModel> closeClickListener;

    public ListSearchAdapter(Context context, ArrayList<HotKeywordModel> list, View headerView) {
        super(context, list, headerView);
    }

    public ListSearchAdapter(Context context, ArrayList<HotKeywordModel> list) {
        this(context, list, null);
    }

    public void setCloseClickListener(OnItemClickListener<HotKeywordModel> closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HotKeywordModel data = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(data.getName());
        // Both listeners are set again on every bind because recycled views would otherwise keep
        // the previous row's listeners.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(data);
            }
        });
        holder.itemView.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (closeClickListener != null) {
                closeClickListener.onItemClick(data);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_history, parent, false)) {
        };
    }
}
