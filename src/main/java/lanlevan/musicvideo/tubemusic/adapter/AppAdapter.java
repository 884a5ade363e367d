/*
 * Adapter for a RecyclerView of AppModel entries with two row types. getItemViewType marks ad
 * entries as type 1, and onCreateViewHolder gives them a bare View instead of the inflated row.
 * onBindViewHolder leaves ad rows untouched and fills normal rows with a name, an icon and a click
 * handler that reports the AppModel to the listener.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.model.AppModel;
import lanlevan.musicvideo.tubemusic.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * Rows of the more-apps list: icon and name; an ad row stays empty (the ad service does not fill).
 */
public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnAppClickListener {
        void onAppClick(AppModel app);
    }

    private final Context context;
    private final ArrayList<AppModel> apps;
    private OnAppClickListener listener;

    public AppAdapter(Context context, ArrayList<AppModel> apps) {
        this.context = context;
        // The list is stored as given and read on every count and bind, so changes to it show only
        // after a notify call.
        this.apps = apps;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad entry and 0 a normal row; onCreateViewHolder receives this value.
        return apps.get(position).isAd() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == 1 ? new View(context)
                : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppModel app = apps.get(position);
        if (app.isAd()) {
            // Ad rows are plain Views with no children, so the name and image lookups below would
            // find nothing.
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(app.getName());
        GlideImageLoader.displayImage(context, (ImageView) holder.itemView.findViewById(R.id.img_songs),
                app.getImage(), R.drawable.default_image);
        // The listener is read at click time, so one set after binding still receives clicks; with
        // none set, a click does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAppClick(app);
            }
        });
    }
}
