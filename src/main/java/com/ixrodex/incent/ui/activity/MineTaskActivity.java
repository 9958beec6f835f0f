/*
 * Lists the user's own tasks in a pull-to-refresh list with load-more paging, filled by
 * MineTaskPresenter through the TaskListCallback methods. Pull-to-refresh asks TaskManager to
 * reload the user's tasks, and load-more calls the presenter's refreshTasks with 0. Results come
 * back through showTasks, which replaces the items, or appendTasks, which adds to them. Tapping an
 * item opens either the info-supplement screen or the task detail screen, depending on the task's
 * type.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.presenter.TaskCallback;
import com.ixrodex.incent.presenter2.MineTaskPresenter;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.ui.adapter.MineTaskAdapter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.view.TaskListCallback;

import java.util.List;

public class MineTaskActivity extends BaseActivity<TaskCallback> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMoreListView.OnLoadMoreListener, TaskListCallback<IncentMineTask> {
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreListView listView;
    private MineTaskAdapter adapter;
    /**
     * Holds the task that was tapped last; the click listener sets it from the adapter position.
     */
    private IncentMineTask selectedTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_task;
    }


    @Override
    public String getPageName() {
        return "screen-task-my";
    }

    @Override
    public void initViews() {
        TextView taskTitleText = (TextView) findViewById(R.id.text_task_title);
        taskTitleText.setText(getString(R.string.text_my_task));
        findViewById(R.id.layout_top_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.img_close).setOnClickListener(this);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.GREEN);
        swipeLayout.setOnRefreshListener(this);
        listView = (LoadMoreListView) findViewById(R.id.list_view);
        adapter = new MineTaskAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTask = adapter.getTask(position);
                if (selectedTask != null) {
                    // For a type 2 task, the first step detail must exist. If its status is "30"
                    // the tap does nothing; otherwise UserInfoActivity opens with the whole task
                    // in the intent. Any other type opens TaskDetailActivity with the task id and
                    // the guide flag.
                    if (selectedTask.getType() == 2) {//信息补领
                        String status = selectedTask.getStep_detail().get(0).getStatus();
                        if ("30".equals(status)) {

                        } else {
                            Intent intent = new Intent(MineTaskActivity.this, UserInfoActivity.class);
                            intent.putExtra("task",selectedTask);
                            startActivity(intent);
                        }
                    } else {//其他任务
                        Intent intent = new Intent(MineTaskActivity.this, TaskDetailActivity.class);
                        intent.putExtra("taskId", selectedTask.getTask_id());
                        intent.putExtra("guide_task", selectedTask.getGuide_task());
                        startActivity(intent);
                    }
                }
            }
        });
        // The presenter is created last, after the adapter it fills has been attached to the list.
        presenter = new MineTaskPresenter(this);
        presenter.start();
    }

    @Override
    public void showTasks(List<IncentMineTask> tasks) {
        // Replaces all items and then stops the spinner, which also enables the list again.
        adapter.clear();
        adapter.addTasks(tasks);
        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }

    @Override
    public void appendTasks(List<IncentMineTask> tasks) {
        adapter.addTasks(tasks);
        adapter.notifyDataSetChanged();
        // resetLoading ends the current load-more pass so that the list can ask for the next page.
        listView.resetLoading();
    }

    @Override
    public void onLoadingProgress(int mode) {
        // Mode 1 closes the screen, and any other mode retries with a full refresh.
        if (mode == 1) {
            finish();
        } else {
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
        // The list takes no input while a refresh is running and is enabled again when the refresh
        // ends.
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
        presenter.refreshTasks(0);
    }

    @Override
    public int getContainerId() {
        return R.id.tips_layout;
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until showTasks turns it off.
        setRefreshing(true);
        TaskManager.getInstance().loadMineTasks();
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
