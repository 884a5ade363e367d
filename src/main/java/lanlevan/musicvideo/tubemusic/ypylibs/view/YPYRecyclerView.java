package lanlevan.musicvideo.tubemusic.ypylibs.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its listener for the next page when the last row comes into view, while
 * paging is allowed and no page is being added.
 */
public class YPYRecyclerView extends RecyclerView {
    private OnDBListViewListener listener;
    private boolean allowAddPage;
    private boolean startAddingPage;

    public YPYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LayoutManager manager = getLayoutManager();
                if (allowAddPage && !startAddingPage && listener != null && getAdapter() != null
                        && manager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
                    startAddingPage = true;
                    listener.showFooter();
                    listener.loadMore();
                }
            }
        });
    }

    public void setOnDBListViewListener(OnDBListViewListener listener) {
        this.listener = listener;
    }

    /** A whole new list is loading: paging stops until setAllowAddPage(true). */
    public void setLoading(boolean loading) {
        allowAddPage &= !loading;
        startAddingPage = false;
    }

    public void setAllowAddPage(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
    }

    /** false once the page asked for has been added (or failed). */
    public void setStartAddingPage(boolean startAddingPage) {
        this.startAddingPage = startAddingPage;
    }

    public interface OnDBListViewListener {
        void loadMore();

        void hideFooter();

        void showFooter();

        void notifyItemChanged(int position);
    }
}
