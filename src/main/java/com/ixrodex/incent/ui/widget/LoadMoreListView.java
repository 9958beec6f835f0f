/*
 * ListView that shows a load-more footer near the bottom and pads itself with a blank footer so
 * its content reaches a minimum height. It sets itself as its own scroll listener through super
 * and forwards events to the listener given to setOnScrollListener. Headers and footers are tagged
 * under R.id.header_footer_tag, and their heights are kept in headerFooterHeights by tag. While a
 * minimum is configured, each added child reschedules updateMinHeightTask after 500 ms; the task
 * totals headers, footers and estimated rows and sizes a filler footer to make up any shortfall.
 */
package com.ixrodex.incent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ixrodex.incent.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持在底部添加“加载更多”控件的ListView，外部设置的OnScrollListener由本类转发。
 * 请使用本类的OnLoadMoreListener，并在载入完成后调用resetLoading()
 */
public class LoadMoreListView extends ObservableListView implements AbsListView.OnScrollListener {
    /**
     * ListView滑动到底部后，加載更多的接口。
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private View loadMoreFooter;
    private OnScrollListener externalScrollListener;
    private LayoutInflater inflater;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set when onLoadMore fires and cleared only by resetLoading, so scroll events at the bottom
     * do not fire it again meanwhile.
     */
    private boolean loading = false;
    /**
     * onScroll loads only while this is not idle, so layout passes that already show the bottom do
     * not start a load.
     */
    private int scrollState;
    private View minHeightView;
    private int minExtraHeight;
    private int minHeight;
    /**
     * Total set by updateMinHeightTask; besides headers and footers it includes the estimated
     * height of all rows.
     */
    private int headerFooterHeight;
    /**
     * Heights recorded when a view is added, refreshed from laid-out children by
     * recordHeaderFooterHeights, and dropped on removal.
     */
    private Map<String, Integer> headerFooterHeights = new HashMap<>();
    // 计算头尾及列表项的总高度，不足最小高度时用占位view补齐
    private Runnable updateMinHeightTask = new Runnable() {
        @Override
        public void run() {
            // Re-reads heights from current children, since a height recorded at add time may come
            // before measurement.
            recordHeaderFooterHeights();
            int height = 0;
            for (int h : headerFooterHeights.values()) {
                height += h;
            }
            headerFooterHeight = height;
            // Row height is estimated from the first child without a tag, times the adapter count.
            // With 80px rows, 5 items and 200px of headers, the total is 600.
            if(getListCount() > 0){
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if(child.getTag(R.id.header_footer_tag) == null){
                        headerFooterHeight += child.getMeasuredHeight() * getListCount();
                        break;
                    }
                }
            }

            // A total of zero means nothing has been measured yet, and a list taken out of its
            // parent has nothing to fill, so the filler is left unchanged.
            if(headerFooterHeight != 0 && getParent() != null) {
                // The limit is minHeight when set, else the parent's height plus minExtraHeight.
                // With a 1000px parent, no extra and 600px of content, the filler is 400px;
                // content of 1200px removes it.
                int heightLimit = minHeight == 0 ? (((View) getParent()).getMeasuredHeight() + minExtraHeight) : minHeight;
                if (headerFooterHeight > 0 && headerFooterHeight < heightLimit) {
                    setMinHeightView(heightLimit - headerFooterHeight);
                } else {
                    setMinHeightView(0);
                }
            }
        }
    };

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Goes to super because this class's override only stores the external listener.
        super.setOnScrollListener(this);

    }

    /**
     * 设置最小container高度
     */
    public void setMinHeight(int height) {
        this.minHeight = height;
    }

    public void setMinExtraHeight(int height) {
        this.minExtraHeight = height;
    }

    @Override
    public void addHeaderView(View v) {
        if (v != null && v.getTag(R.id.header_footer_tag) == null) {
            // The key is "header" plus v.toString(); removeHeaderView builds the same form to drop
            // the height. An existing tag is left as it is.
            v.setTag(R.id.header_footer_tag, "header" + v);
        }
        super.addHeaderView(v);
    }

    @Override
    public void addFooterView(View v) {
        if (v != null && v.getTag(R.id.header_footer_tag) == null) {
            v.setTag(R.id.header_footer_tag, "footer" + v);
        }
        super.addFooterView(v);
    }

    private void setMinHeightView(int height) {
        // Zero removes the filler footer; exceptions from the removal are ignored.
        if (height == 0) {
            try {
                removeFooterView(minHeightView);
                minHeightView = null;
            } catch (Exception e) {
            }
        } else {
            if (minHeightView == null) {
                minHeightView = new View(getContext());
                // This tag does not start with "header" or "footer", so the filler is never
                // counted in the sums or treated as a row.
                minHeightView.setTag(R.id.header_footer_tag, "minHeightView");
                // The three-argument overload is not overridden here, so no footer tag is added;
                // the filler is not selectable.
                addFooterView(minHeightView, null, false);
            }
            minHeightView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            postInvalidate();
        }
    }

    @Override
    public boolean removeHeaderView(View v) {
        boolean removed = super.removeHeaderView(v);
        if (removed) {
            // Drops the height stored under the key built in addHeaderView.
            this.headerFooterHeights.remove("header" + v);
        }
        return removed;
    }

    @Override
    public boolean removeFooterView(View v) {
        boolean removed = super.removeFooterView(v);
        if (removed) {
            this.headerFooterHeights.remove("footer" + v);
        }
        return removed;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        Object tag = child.getTag(R.id.header_footer_tag);
        // Uses the stored tag, so the entry is dropped even for a view removed by other means.
        if (tag != null && (tag.toString().startsWith("header") || tag.toString().startsWith("footer"))) {
            this.headerFooterHeights.remove(tag.toString());
        }
    }

    public void recordHeaderFooterHeights() {

        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag(R.id.header_footer_tag);
            if (tag != null && (tag.toString().startsWith("header") || tag.toString().startsWith("footer"))) {
                headerFooterHeights.put(tag.toString(), getChildAt(i).getMeasuredHeight());
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // With neither minimum set, no heights are recorded and the filler task is never
        // scheduled.
        if (minHeight != 0 || minExtraHeight != 0) {
            // 由自己添加的view，不参与测量
            if ("minHeightView".equals(child.getTag(R.id.header_footer_tag))) {
                return;
            }
            Object tag = child.getTag(R.id.header_footer_tag);
            if (tag != null && (tag.toString().startsWith("header") || tag.toString().startsWith("footer"))) {
                headerFooterHeights.put(tag.toString(), child.getMeasuredHeight());
            }
            // Removing before posting makes it a debounce: a burst of additions runs the task
            // once, 500 ms after the last one.
            removeCallbacks(updateMinHeightTask);
            postDelayed(updateMinHeightTask, 500);
        }
    }

    private int getListCount() {
        // The adapter passed to setAdapter, so the count excludes headers and footers.
        return adapter == null ? 0 : adapter.getCount();
    }

    private ListAdapter adapter;

    @Override
    public void setAdapter(ListAdapter adpter) {
        super.setAdapter(adpter);
        this.adapter = adpter;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        if (loadMoreEnable) {
            if (loadMoreFooter == null) {
                // Created once; disabling discards it, and enabling again inflates a new footer.
                loadMoreFooter = inflater.inflate(R.layout.layout_load_more_footer, null, false);
                addFooterView(loadMoreFooter);
            }
        } else {
            if (loadMoreFooter != null) {
                removeFooterView(loadMoreFooter);
                loadMoreFooter = null;
            }
        }
    }

    /**
     * 设置外部的滚动监听，滚动事件由本类转发给它
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored only; the list's real listener stays this instance, which forwards each event.
        this.externalScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener == null || loadMoreFooter == null) {
            return;
        }

        // totalItemCount includes headers and footers; when everything fits on screen the footer
        // hides and nothing loads.
        if (visibleItemCount == totalItemCount) {
            loadMoreFooter.setVisibility(View.GONE);
            return;
        }

        // With first visible 10, 8 visible and 18 in total, 10 + 8 >= 18, so the bottom is
        // reached.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (!loading && loadMore && scrollState != SCROLL_STATE_IDLE) {
            loadMoreFooter.setVisibility(View.VISIBLE);
            loading = true;
            notifyLoadMore();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        if (state == SCROLL_STATE_IDLE) {
            // Redraws every row once scrolling stops.
            absListView.invalidateViews();
        }
        this.scrollState = state;
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(absListView, state);
        }
    }

    /**
     * Calls the listener without changing the loading flag or the footer.
     */
    public void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * The footer is left visible; only a later onScroll in which all items fit hides it.
     */
    public void resetLoading() {
        loading = false;
    }
}
