/*
 * Shows the user's exchange records with pull to refresh and paged loading, both driven by
 * ExchangeRecordPresenter. presenter.start reloads the list through setItems, presenter.refresh
 * loads the next page through appendItems, and setHasMore switches paging on or off. An empty
 * first load shows tips whose action leads back to the main screen.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.ExchangeRecordModel;
import com.ixrodex.incent.presenter.Refreshable;
import com.ixrodex.incent.presenter2.ExchangeRecordPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.RecordAdapter;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.view.ExchangeRecordView;

import java.util.List;

public class PointExchangeRecordActivity extends BaseActivity<Refreshable> implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener,
        ExchangeRecordView {
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView recordList;
    private RecordAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_point_exchange_record;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        recordList = (LoadMoreListView) findViewById(R.id.record_list);
        // Paging stays off until the presenter calls setHasMore(true).
        recordList.setLoadMoreEnable(false);
        recordList.setOnLoadMoreListener(this);
        adapter = new RecordAdapter(getBaseContext());
        recordList.setAdapter(adapter);
        presenter = new ExchangeRecordPresenter(this);
    }

    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        if(firstResume) {
            firstResume = false;
            presenter.start();
        }
    }

    @Override
    public String getPageName() {
        return "screen-exchange-record";
    }


    @Override
    public void setItems(List<ExchangeRecordModel> groups) {
        adapter.clear();
        adapter.addRecords(groups);
        adapter.notifyDataSetChanged();
        // Every full reload ends the pull-to-refresh spinner and enables the list again.
        setRefreshing(false);

        // The icon tip is tagged 1, and onLoadingProgress uses that tag to leave for the main
        // screen.
        if (getItemCount() == 0) {
            showLoadingTips(getString(R.string.text_empty));
            showLoadingTipsWithIcon(getString(R.string.text_go_task), 1);
            setLoadingVisible(true);
        }

    }

    @Override
    public int getContainerId() {
        return R.id.tips_layout;
    }

    @Override
    public void onLoadingProgress(int what) {
        // A tag of 1 opens MainActivity at tab index 0 with CLEAR_TOP and closes this screen. Any
        // other value retries the load with presenter.start.
        if (what == 1) {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index", 0);
            startActivity(intent);
            finish();
        } else {
            presenter.start();
        }
    }

    @Override
    public void appendItems(List<ExchangeRecordModel> groups) {
        adapter.addRecords(groups);
        adapter.notifyDataSetChanged();
        // resetLoading lets the list fire the next load-more request.
        recordList.resetLoading();
    }

    @Override
    public void setHasMore(boolean enable) {
        recordList.setLoadMoreEnable(enable);
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        // The list is disabled while a refresh runs and enabled again when setItems calls this
        // with false.
        recordList.setEnabled(!refreshing);
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        presenter.start();
    }

    @Override
    public void onLoadMore() {
        // Loading more calls presenter.refresh, while a pull to refresh calls presenter.start.
        presenter.refresh();
    }
}
