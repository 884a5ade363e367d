/*
 * Lists YouTube items in a recycler, with video rows and native ad rows in the same list.
 * getItemViewType marks items flagged as ads as type 1, and onCreateItemViewHolder builds an
 * AdHolder for any type other than 0. onBindItemViewHolder either fills a video row from the item
 * and the PlaybackManager's current track, or attaches the item's ad view, starting one ad load
 * per ad item. Row taps go to the base click listener, while menu and like actions go to a
 * separate OnVideoActionListener set with setListener.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.like.LikeButton;
import com.like.OnLikeListener;

import eu.gsottbauer.equalizerview.EqualizerView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicFragmentActivity;
import lanlevan.musicvideo.tubemusic.ypylibs.imageloader.GlideImageLoader;
import lanlevan.musicvideo.tubemusic.ypylibs.view.MaterialIconView;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BaseRecyclerAdapter;
import unnamed.PlaybackManager;
import unnamed.YoutubeItem;

public class VideoAdapter extends BaseRecyclerAdapter<YoutubeItem> {
    private OnVideoActionListener listener;
    /**
     * Only picks the layout for video rows; nothing else in binding depends on it.
     */
    private boolean playerMode;

    public VideoAdapter(Context context, ArrayList<YoutubeItem> arr, View headerView) {
        this(context, arr, headerView, false);
    }

    public VideoAdapter(Context context, ArrayList<YoutubeItem> arr, View headerView, boolean playerMode) {
        super(context, arr, headerView);
        this.playerMode = playerMode;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final YoutubeItem data = items.get(position);
        if (holder instanceof VideoHolder) {
            VideoHolder hold = (VideoHolder) holder;

            hold.mTvSongName.setText(data.getTitle());
            String artist = data.getAuthor().getName();
            // The artist falls back to the localized unknown title when it is empty or contains
            // "<unknown>" in any case. For example, "<Unknown> Artist" lowers to "<unknown>
            // artist" and matches.
            if (TextUtils.isEmpty(artist) || artist.toLowerCase(Locale.US).contains("<unknown>")) {
                artist = context.getString(R.string.title_unknown);
            }
            hold.mTvSinger.setText(artist);
            String image = data.getImage();
            if (!TextUtils.isEmpty(image)) {
                GlideImageLoader.displayImage(context, hold.mImgSongs, image, R.drawable.default_image);
            } else {
                // Without an image, a gradient built from the title by the hosting activity is
                // cached on the item and set as the background icon's backdrop. The artwork is set
                // to a transparent drawable, so the gradient shows through and a recycled row
                // keeps no earlier artwork.
                GradientDrawable gradientDrawable = data.getGradientDrawable();
                if (gradientDrawable == null) {
                    gradientDrawable = ((TubeMusicFragmentActivity) context).createGradientDrawable(data.getTitle());
                    data.setGradientDrawable(gradientDrawable);
                }
                hold.mImgBg.setBackground(gradientDrawable);
                hold.mImgSongs.setImageResource(R.drawable.background_transparent);
            }

            hold.mImgFavorite.setLiked(data.isFavorite());
            // A new like listener is attached on each bind, so callbacks report the item the row
            // currently shows.
            hold.mImgFavorite.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    if (listener != null) {
                        listener.onFavoriteChanged(data, true);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (listener != null) {
                        listener.onFavoriteChanged(data, false);
                    }
                }
            });

            hold.mImgMenu.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuClick(v, data);
                }
            });

            // Only the row of the current track shows the equalizer in place of the like button,
            // animated while playback runs and stopped when it does not. Other rows stop the bars
            // before hiding them, so a reused row does not keep animating.
            if (PlaybackManager.getInstance().isCurrentTrack(data.getId())) {
                boolean playing = PlaybackManager.getInstance().isPlaying();
                hold.mImgFavorite.setVisibility(View.INVISIBLE);
                hold.mEqualizerView.setVisibility(View.VISIBLE);
                if (playing) {
                    hold.mEqualizerView.animateBars();
                } else {
                    hold.mEqualizerView.stopBars();
                }
            } else {
                hold.mImgFavorite.setVisibility(View.VISIBLE);
                hold.mEqualizerView.stopBars();
                hold.mEqualizerView.setVisibility(View.INVISIBLE);
            }

            hold.mLayoutRoot.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data);
                }
            });
        } else if (holder instanceof AdHolder) {
            AdHolder hold = (AdHolder) holder;
            // The container is emptied first so a recycled holder never shows the previous item's
            // ad. The tag names the item the holder shows now, for ads that load later.
            hold.adContainer.removeAllViews();
            hold.adContainer.setTag(data);

            // The loader is stored on the item, so this method starts at most one ad request per
            // item, and later binds reuse whatever ad view that request produced. A failed load is
            // only logged; since the loader is already stored, this method does not request again
            // for that item.
            if (data.getAdLoader() == null) {
                int type = data.getAdType();
                AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_AD_UNIT_ID");
                // Ad type 2 asks for a content ad; any other type asks for an app install ad.
                if (type == 2) {
                    builder.forContentAd(nativeContentAd -> {
                        try {
                            NativeContentAdView contentAdView = (NativeContentAdView) inflater.inflate(R.layout.item_native_content, null);
                            data.setAdView(contentAdView);
                            populateContentAdView(nativeContentAd, contentAdView);
                            // The ad view is added only if this holder still shows the same item,
                            // compared by identity against the tag set above. Otherwise it stays
                            // on the item for the next bind.
                            if (hold.adContainer.getTag() == data) hold.adContainer.addView(contentAdView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    builder.forAppInstallAd(nativeAppInstallAd -> {
                        try {
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.item_native_app_install, null);
                            data.setAdView(adView);
                            populateAppInstallAdView(nativeAppInstallAd, adView);
                            if (hold.adContainer.getTag() == data) hold.adContainer.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("DCM", "=====>native ads banner error=" + errorCode);
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                data.setAdLoader(adLoader);
            }

            try {
                // On the first bind the ad view is still null and the load callback adds it later.
                // On later binds it is reused, and since a view can have only one parent, it is
                // first removed from the container that held it before.
                View adView = data.getAdView();
                if (adView != null && adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                if (adView != null) {
                    hold.adContainer.addView(adView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            int layout = playerMode ? R.layout.item_list_player_video : R.layout.item_list_video;
            View itemView = inflater.inflate(layout, parent, false);
            holder = new VideoHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_native_ads, parent, false);
            holder = new AdHolder(itemView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // with a header, list items are shifted by one position
        if (position > 0 && headerView != null) {
            YoutubeItem song = items.get(position - 1);
            if (song.isAd()) {
                return 1;
            }
        } else if (headerView == null) {
            YoutubeItem song = items.get(position);
            if (song.isAd()) {
                return 1;
            }
        }
        return super.getItemViewType(position);
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;

        public AdHolder(View itemView) {
            super(itemView);
            // adContainer is found by plain lookup, so item_native_ads must contain layout_ad_root
            // as a RelativeLayout.
            adContainer = itemView.findViewById(R.id.layout_ad_root);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_songs)
        public ImageView mImgSongs;
        @BindView(R.id.img_favorite)
        public LikeButton mImgFavorite;
        @BindView(R.id.img_menu)
        public MaterialIconView mImgMenu;
        @BindView(R.id.img_bg)
        public MaterialIconView mImgBg;

        @BindView(R.id.equalizer)
        public EqualizerView mEqualizerView;

        @BindView(R.id.tv_song)
        public TextView mTvSongName;
        @BindView(R.id.tv_singer)
        public TextView mTvSinger;

        @BindView(R.id.layout_root)
        public RelativeLayout mLayoutRoot;

        public VideoHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives a video row's menu taps together with the tapped view, and like-button changes with
     * the new liked state. The adapter skips both calls when no listener is set.
     */
    public interface OnVideoActionListener {
        void onMenuClick(View view, YoutubeItem video);

        void onFavoriteChanged(YoutubeItem video, boolean liked);
    }

}
