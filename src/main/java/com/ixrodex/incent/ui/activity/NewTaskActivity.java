/*
 * Shows a list of available tasks, backed by TaskListPresenter and TaskAdapter, inside the same
 * layout as the my-tasks screen. initViews wires up refresh, paging and item clicks, starts the
 * presenter and asks TaskManager to refresh. Results arrive through showTasks and appendTasks. A
 * tapped item goes to presenter.selectTask, and load-more calls refreshTasks with 1.
 */
package com.ixrodex.incent.ui.activity;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.presenter.TaskCallback;
import com.ixrodex.incent.presenter2.TaskListPresenter;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.TaskAdapter;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.view.TaskListCallback;

import java.util.List;

public class NewTaskActivity extends BaseActivity<TaskCallback> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMoreListView.OnLoadMoreListener, TaskListCallback<IncentTask> {
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreListView listView;
    private TaskAdapter adapter;

    @Override
    public int getLayoutId() {
        // Uses the same layout and returns the same page name as MineTaskActivity.
        return R.layout.activity_mine_task;
    }


    @Override
    public String getPageName() {
        return "screen-task-my";
    }

    @Override
    public void initViews() {
        findViewById(R.id.layout_top_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.img_close).setOnClickListener(this);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.GREEN);
        swipeLayout.setOnRefreshListener(this);
        listView = (LoadMoreListView) findViewById(R.id.list_view);
        // Unlike MineTaskAdapter, this adapter is also given the list view.
        adapter = new TaskAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IncentTask item = adapter.getTask(position);
                if (item != null) {
                    // The selection goes to whichever presenter is current, and that presenter
                    // changes on every refresh.
                    presenter.selectTask(item);
                }
            }
        });
        presenter = new TaskListPresenter<>(this);
        presenter.start();
        // A TaskManager refresh is requested right after the first presenter starts.
        TaskManager.getInstance().refresh();
    }

    @Override
    public void showTasks(List<IncentTask> tasks) {
        // An empty result shows the loading/tips area and stops the refresh spinner. The old items
        // are left as they are.
        if (tasks.size() <= 0) {
            setLoadingVisible(true);
            setRefreshing(false);
        } else {
            setLoadingVisible(false);
            adapter.clear();
            adapter.addTasks(tasks);
            adapter.notifyDataSetChanged();
            setRefreshing(false);
        }
    }

    @Override
    public void appendTasks(List<IncentTask> tasks) {
        // An empty page ends the loading of more and leaves the list shown.
        if (tasks.size() <= 0) {
            listView.resetLoading();
        } else {
            setLoadingVisible(false);
            adapter.addTasks(tasks);
            adapter.notifyDataSetChanged();
            listView.resetLoading();
        }
    }

    @Override
    public void onLoadingProgress(int mode) {
        // Mode 1 is ignored here, and every other mode runs a full refresh.
        if (mode != 1) {
            onRefresh();
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the adapter from the shared TickScheduler when the screen is destroyed.
        TickScheduler.getInstance().removeTickListener(adapter);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
        // The list takes no input while a refresh is running.
        listView.setEnabled(!refreshing);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        listView.setLoadMoreEnable(enabled);
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public void onLoadMore() {
        // Load-more passes 1 to refreshTasks, where MineTaskActivity passes 0.
        presenter.refreshTasks(1);
    }

    @Override
    public int getContainerId() {
        return R.id.tips_layout;
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        // Each refresh replaces the presenter with a new instance instead of reusing the current
        // one, which stops listening first.
        presenter.stop();
        presenter = new TaskListPresenter<>(this);
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close: {
                finish();
            }
            break;
            default: break;
        }
    }
}
