/*
 * Shows the user's point change records in a pull-to-refresh list with load-more paging, filled by
 * PointRecordPresenter through the PointRecordView methods. The presenter is created in initViews
 * but first started on the first onResume. Refresh and retry start it again, and loadMore fetches
 * further pages. When setItems leaves the list empty, it shows a tip with a go-to-tasks action,
 * and mode 1 of that action returns to MainActivity's first tab.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.PointRecordModel;
import com.ixrodex.incent.presenter.PointRecordCallback;
import com.ixrodex.incent.presenter2.PointRecordPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.PointRecordAdapter;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.view.PointRecordView;

import java.util.List;

/**
 * 积分记录
 */
public class PointChangeRecordActivity extends BaseActivity<PointRecordCallback> implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, PointRecordView {
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreListView listView;
    private PointRecordAdapter adapter;
    /**
     * Makes the first onResume start loading, while later resumes, such as coming back from
     * another screen, do not reload.
     */
    private boolean firstLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_point_change_record;
    }

    @Override
    public void initViews() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.GREEN);
        swipeLayout.setOnRefreshListener(this);
        listView = (LoadMoreListView) findViewById(R.id.record_list);
        listView.setOnLoadMoreListener(this);
        adapter = new PointRecordAdapter(getBaseContext());
        listView.setAdapter(adapter);
        presenter = new PointRecordPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            presenter.start();
        }
    }


    @Override
    public String getPageName() {
        return "screen-point-change-record";
    }

    @Override
    public void setItems(List<PointRecordModel> records) {
        adapter.clear();
        adapter.addRecords(records);
        adapter.notifyDataSetChanged();
        setRefreshing(false);
        // With no items, the text_empty tip and a text_go_task tip with icon mode 1 are shown;
        // onLoadingProgress maps mode 1 back to MainActivity.
        if (getItemCount() == 0) {
            showLoadingTips(getResources().getString(R.string.text_empty));
            showLoadingTipsWithIcon(getResources().getString(R.string.text_go_task), 1);
            setLoadingVisible(true);
        }
    }

    @Override
    public void onLoadingProgress(int mode) {
        if (mode == 1) {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            // CLEAR_TOP removes the screens above an existing MainActivity in the task, and the
            // "index" extra of 0 is what MainActivity.onNewIntent reads to select the first tab.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index", 0);
            startActivity(intent);
            finish();
        } else {
            // Any mode other than 1 reloads the first page through start.
            presenter.start();
        }
    }

    @Override
    public void appendItems(List<PointRecordModel> records) {
        adapter.addRecords(records);
        adapter.notifyDataSetChanged();
        // resetLoading ends the current load-more pass so that the list can ask for the next page.
        listView.resetLoading();
    }

    @Override
    public int getContainerId() {
        return R.id.tips_layout;
    }

    @Override
    public void setHasMore(boolean enabled) {
        // The presenter switches load-more off when there are no more pages to fetch.
        listView.setLoadMoreEnable(enabled);
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
        // The list takes no input while a refresh is running and is enabled again by setItems.
        listView.setEnabled(!refreshing);
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        presenter.start();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }
}
