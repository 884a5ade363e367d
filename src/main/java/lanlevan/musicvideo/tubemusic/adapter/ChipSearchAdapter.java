/*
 * Binds hot keywords to chips in a RecyclerView. Each item is a single TextView inflated from
 * item_chip that shows the keyword name. A tap passes the bound model to the item click listener
 * inherited from BaseRecyclerAdapter.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.model.HotKeywordModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

/**
 * Hot keywords shown as chips; a tap reports the keyword.
 */
public class ChipSearchAdapter extends BaseRecyclerAdapter<HotKeywordModel> {

    public ChipSearchAdapter(Context context, ArrayList<HotKeywordModel> list) {
        super(context, list, null);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HotKeywordModel data = items.get(position);
        // The root of item_chip is itself the TextView, so this cast fails if that layout gains a
        // wrapper view.
        TextView chip = (TextView) holder.itemView;
        chip.setText(data.getName());
        chip.setOnClickListener(v -> {
            // The listener is read when the tap happens, not at bind time, so a listener set after
            // binding still gets taps.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(data);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_chip, parent, false)) {
        };
    }
}
