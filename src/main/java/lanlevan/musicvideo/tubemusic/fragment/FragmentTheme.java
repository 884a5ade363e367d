/*
 * Shows the themes of dataManager group 4 as gradient tiles; loadThemes fills that group on the UI
 * thread before it is read. A tile shows the check icon when its three colours equal the stored
 * ones. A tap runs pick, which saves the colours, redraws the activity background, sends the theme
 * update action to the music service and rebinds the list so the check moves.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.model.ThemeModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.SettingManager;
import unnamed.Theme;

/**
 * Themes tab (type 4): the themes of group 4; the stored one is checked. Picking one stores its
 * colours, repaints the screen and the mini bar and tells the player service.
 */
public class FragmentTheme extends BaseListFragment {

    @Override
    @SuppressWarnings("unchecked")
    void load() {
        // loadThemes must run before the read below, which uses getList directly rather than
        // cached.
        activity.dataManager.loadThemes(activity);
        ArrayList<ThemeModel> themes = (ArrayList<ThemeModel>) activity.dataManager.getList(4);
        showList(new BaseRecyclerAdapter<ThemeModel>(activity, themes, null) {
            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                Theme theme = items.get(position).getTheme();
                holder.itemView.setBackground(activity.createGradientDrawable(theme.getStartColor(),
                        theme.getCenterColor(), theme.getEndColor(), GradientDrawable.Orientation.BL_TR));
                // All three stored colours must match; a theme that shares only its start and end
                // colours is not checked.
                boolean checked = theme.getStartColor() == SettingManager.getStartColor(activity)
                        && theme.getCenterColor() == SettingManager.getCenterColor(activity)
                        && theme.getEndColor() == SettingManager.getEndColor(activity);
                ((TextView) holder.itemView).setText(checked ? getString(R.string.icon_check) : "");
                // The theme is captured at each bind, so a recycled tile always picks the theme it
                // currently shows.
                holder.itemView.setOnClickListener(v -> pick(theme));
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_theme, parent, false)) {
                };
            }
        }, false);
    }

    private void pick(Theme theme) {
        SettingManager.setThemeColors(activity, theme.getStartColor(), theme.getCenterColor(),
                theme.getEndColor(), theme.getCenterColor());
        activity.updateBackground(activity.mLayoutBg, true);
        activity.startMusicService(".action.ACTION_UPDATE_THEME");
        refreshAdapter();
    }
}
