/*
 * Lists top-chart playlists in a recycler, mixing section title rows with playlist cards.
 * getItemViewType marks parent models as type 1 and the rest as type 2. onCreateItemViewHolder
 * turns type 1 into a HeaderHolder and anything else into a TopPlaylistHolder, and
 * onBindItemViewHolder fills whichever holder it gets from the model at that position. Clicks on a
 * card and on a header's "see more" both go to the shared item click listener with the bound
 * model.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicFragmentActivity;
import lanlevan.musicvideo.tubemusic.model.PlaylistModel;
import lanlevan.musicvideo.tubemusic.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

public class TopChartAdapter extends BaseRecyclerAdapter<PlaylistModel> {
    /**
     * Fixed card height in pixels; zero or below leaves the height from the layout.
     */
    private int itemHeight;
    /**
     * Horizontal margin, read from the small_margin dimension, that goes on one side of each card.
     */
    private int itemMargin;
    private final jp.wasabeef.glide.transformations.a roundedTransform;

    public TopChartAdapter(Context context, ArrayList<PlaylistModel> arr, int height, View headerView) {
        super(context, arr, headerView);
        itemHeight = height;
        this.itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        this.roundedTransform = new jp.wasabeef.glide.transformations.a(context, 5);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PlaylistModel data = items.get(position);
        if (holder instanceof TopPlaylistHolder) {
            TopPlaylistHolder hold = (TopPlaylistHolder) holder;
            hold.mTvName.setText(data.getName());
            // Models with an image load it through GlideImageLoader. The others get a gradient
            // built from the name by the hosting activity, so the context must be a
            // TubeMusicFragmentActivity or the cast fails.
            if (!TextUtils.isEmpty(data.getImage())) {
                GlideImageLoader.displayImage(context, hold.mImgBg, data.getImage(), roundedTransform, R.drawable.default_image);
            } else {
                GradientDrawable drawable = data.getGradientDrawable();
                if (drawable == null) {
                    drawable = ((TubeMusicFragmentActivity) context).createGradientDrawable(data.getName());
                    // The gradient is cached on the model, so later binds of the same row reuse it
                    // rather than build a new one.
                    data.setGradientDrawable(drawable);
                }
                hold.mImgBg.setImageDrawable(drawable);
            }
            // alternate the side that gets the margin
            int index = position % 5;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hold.mLayoutRipple.getLayoutParams();
            if (index % 2 == 1) {
                params.rightMargin = itemMargin;
                params.leftMargin = 0;
            } else {
                params.leftMargin = itemMargin;
                params.rightMargin = 0;
            }
            hold.mLayoutRipple.setLayoutParams(params);

            // The listener field is read at click time, so a listener set after binding still
            // receives the click.
            hold.mCardView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data);
                }
            });
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder hold = (HeaderHolder) holder;
            hold.mTvTitle.setText(data.getName());
            hold.mTvSeeMore.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_top_chart_title, parent, false);
            return new HeaderHolder(itemView);
        }
        View itemView = inflater.inflate(R.layout.item_top_chart, parent, false);
        return new TopPlaylistHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 with a header is typed by the base adapter. Every other position maps to a
        // model one back from the position when a header is present, e.g. position 3 reads
        // items.get(2).
        if (hasHeader) {
            // with a header, list items are shifted by one position
            if (position > 0) {
                PlaylistModel data = items.get(position - 1);
                if (data.isParent()) {
                    return 1;
                }
                return 2;
            } else {
                return super.getItemViewType(position);
            }
        } else {
            PlaylistModel data = items.get(position);
            if (data.isParent()) {
                return 1;
            }
            return 2;
        }
    }


    public class TopPlaylistHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        public TextView mTvName;
        @BindView(R.id.img_bg)
        public ImageView mImgBg;
        @BindView(R.id.layout_root)
        public RelativeLayout mLayoutRoot;
        @BindView(R.id.card_view)
        public CardView mCardView;

        @BindView(R.id.layout_ripple)
        public MaterialRippleLayout mLayoutRipple;

        public TopPlaylistHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // itemHeight is applied once, when the holder is created. The root's parent in
            // item_top_chart must be a FrameLayout for this cast to hold.
            if (itemHeight > 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutRoot.getLayoutParams();
                layoutParams.height = itemHeight;
                mLayoutRoot.setLayoutParams(layoutParams);
            }
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        public TextView mTvTitle;
        @BindView(R.id.tv_see_more)
        public TextView mTvSeeMore;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
