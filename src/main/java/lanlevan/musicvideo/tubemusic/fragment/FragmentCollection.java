/*
 * Builds the playlist tab as rows of name, video count and target. Two fixed rows come first:
 * favourites (group 7) and history (group 8), whose target is the group number. Then comes one row
 * per saved collection in group 3, whose target is the collection itself. The anonymous adapter
 * shows the name and count, and a tap opens either the collection or the offline group. The
 * refresh methods rebuild the whole list, but only after the first load and while the view exists.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.model.YTCollectionModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

/**
 * Playlist tab (type 3): favourites (group 7), history (group 8) and the user's collections
 * (group 3), each with its number of videos; a row opens its list.
 */
public class FragmentCollection extends BaseListFragment {

    @Override
    @SuppressWarnings("unchecked")
    void load() {
        ArrayList<Object[]> rows = new ArrayList<>();
        ArrayList<YTCollectionModel> collections = (ArrayList<YTCollectionModel>) cached(3);
        rows.add(new Object[]{getString(R.string.title_favorites), cached(7).size(), 7});
        rows.add(new Object[]{getString(R.string.title_history), cached(8).size(), 8});
        for (YTCollectionModel collection : collections) {
            rows.add(new Object[]{collection.getName(), collection.getListYTIds().size(), collection});
        }
        showList(new BaseRecyclerAdapter<Object[]>(activity, rows, null) {
            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                Object[] row = items.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText((String) row[0]);
                ((TextView) holder.itemView.findViewById(R.id.tv_count)).setText(getString(R.string.format_videos, row[1]));
                holder.itemView.setOnClickListener(v -> {
                    // The type of row[2] picks the action: for example, the favourites row sends
                    // its title and the Integer 7 to openOfflineCollection.
                    if (row[2] instanceof YTCollectionModel) {
                        activity.openCollection((YTCollectionModel) row[2]);
                    } else {
                        activity.openOfflineCollection((String) row[0], (Integer) row[2]);
                    }
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_collection, parent, false)) {
                };
            }
        }, false);
    }

    public void refreshFavorites() {
        refresh();
    }

    public void refreshPlaylists() {
        refresh();
    }

    public void refreshHistory() {
        refresh();
    }

    private void refresh() {
        // Before the first load the tab is skipped; loadData builds it fresh when the page is
        // first shown.
        if (isDataLoaded() && getView() != null) {
            load();
        }
    }
}
