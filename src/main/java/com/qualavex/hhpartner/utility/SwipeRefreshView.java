/*
 * Adds load-more to SwipeRefreshLayout by finding its ListView child on the first layout and
 * watching the list's scroll state. canLoadMore checks the page size, the last row, the loading
 * flag and the refresh state, and loadMore raises the loading flag before calling the listener.
 * The host must call setItemCount and clear the flag after each page arrives, or no further page
 * is ever requested.
 */
package com.qualavex.hhpartner.utility;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A SwipeRefreshLayout that also asks for the next page. The ListView must be a direct child.
 * When a scroll stops with the last row visible, the list holds at least itemCount rows, and
 * neither a refresh nor a load is running, onLoadMore is called once; the loading flag then
 * stays set until the caller clears it with setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private ListView listView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private int itemCount;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searched only until a ListView is found, after which later layouts skip the loop; with
        // no ListView child the search repeats on every layout and load-more never runs.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    // This replaces any scroll listener set on the ListView elsewhere.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Checked on every scroll state change, not only when scrolling stops.
                            if (canLoadMore()) {
                                loadMore();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });
                    break;
                }
            }
        }
    }

    private boolean canLoadMore() {
        int count = listView.getCount();
        // With itemCount 10, a list of 10 rows with row 9 visible loads, while a list of 9 rows
        // never does.
        return count >= itemCount
                && listView.getLastVisiblePosition() == count - 1
                && !isLoading
                && !isRefreshing();
    }

    private void loadMore() {
        // Set before the listener runs, so another scroll state change during the call cannot
        // request the same page twice.
        setLoading(true);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    /**
     * The page size: fewer rows than this means there is no further page to ask for.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
