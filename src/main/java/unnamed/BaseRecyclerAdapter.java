/*
 * Maps adapter positions onto the item list around an optional header row: the header gets its own
 * view type and a bare holder, and every other position goes to the subclass shifted back by one.
 * It also fills native ad views by setting three text views by id and then attaching the ad.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import lanlevan.musicvideo.tubemusic.R;

import java.util.ArrayList;

/**
 * List adapter with an optional header row at position 0. Subclasses get item positions with the
 * header already taken off, and plain rows have view type 0.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept apart from the 0 that plain rows use so onCreateViewHolder can tell the header apart; a
     * subclass view type of 100 would be given a header holder.
     */
    private static final int TYPE_HEADER = 100;
    protected Context context;
    protected ArrayList<T> items;
    protected LayoutInflater inflater;
    protected View headerView;
    protected boolean hasHeader;
    protected OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(Context context, ArrayList<T> items, View headerView) {
        this.context = context;
        this.items = items;
        this.headerView = headerView;
        // hasHeader is worked out once here, so later changes to headerView do not update it.
        this.hasHeader = headerView != null;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so the header holder is an empty anonymous subclass that
            // wraps the single headerView instance.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a header, position 0 is never bound and the header view is shown as given; position
        // 3 binds item 2.
        if (!hasHeader || position > 0) {
            onBindItemViewHolder(holder, hasHeader ? position - 1 : position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader && position == 0 ? TYPE_HEADER : 0;
    }

    @Override
    public int getItemCount() {
        // A null item list counts as empty, so only the header row, if any, is shown.
        return (items != null ? items.size() : 0) + (hasHeader ? 1 : 0);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void populateContentAdView(NativeContentAd ad, NativeContentAdView adView) {
        setTexts(adView, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
        adView.setNativeAd(ad);
    }

    public void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        setTexts(adView, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
        adView.setNativeAd(ad);
    }

    /**
     * Both populate methods rely on the ad layout holding TextViews with these three ids; a
     * missing one throws when its text is set.
     */
    private static void setTexts(View adView, CharSequence headline, CharSequence body, CharSequence action) {
        ((TextView) adView.findViewById(R.id.tv_ad_title)).setText(headline);
        ((TextView) adView.findViewById(R.id.tv_ad_body)).setText(body);
        ((TextView) adView.findViewById(R.id.btn_ad_action)).setText(action);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }
}
