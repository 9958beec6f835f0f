/*
 * initView wires up the list with its refresh and load-more hooks, the reward video handler, and
 * the three navigation buttons. It then starts the HomePresenter, asks TaskManager to refresh, and
 * has the presenter upload offers. The presenter answers through the PointDisplay methods:
 * showTasks replaces the list, appendTasks adds a page, and showOffers stores offers on the phone.
 * Refreshes, whether from a pull, a status code or refreshReward, go through TaskManager rather
 * than the presenter. Load-more asks the presenter for a page number worked out from the row
 * count.
 */
package com.ixrodex.incent.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.presenter2.HomePresenter;
import com.ixrodex.incent.reward.OfferDbHelper;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.MineTaskActivity;
import com.ixrodex.incent.ui.activity.NewTaskActivity;
import com.ixrodex.incent.ui.activity.PointExchangeActivity;
import com.ixrodex.incent.ui.adapter.TaskAdapter;
import com.ixrodex.incent.ui.base.BaseFragment;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.view.PointDisplay;
import com.mobvista.msdk.out.MVRewardVideoHandler;

import java.util.List;

/**
 * The tasks tab: the task list (pull to refresh, load more, tips with retry), the user's points
 * and my-task totals, and the ways to the user's tasks, the newest tasks and the exchange. A tap
 * selects a task through the presenter; a video task plays its reward video first.
 */
public class TaskListFragment extends BaseFragment<HomePresenter> implements PointDisplay,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, View.OnClickListener {
    /**
     * The unit id given to the reward video handler.
     */
    private static final String VIDEO_UNIT_ID = "incent_reward_video";
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreListView listView;
    private TaskAdapter adapter;
    /**
     * Created in initView. startTask uses it only when it is non-null and reports a video as
     * ready.
     */
    private MVRewardVideoHandler rewardHandler;
    /**
     * The task whose video was last shown; it must be set before show is called, because
     * onVideoEnded rewards this task's id.
     */
    private IncentTask videoTask;
    /**
     * An instance flag, so the cover shows at most once per fragment object; a new fragment can
     * show it again.
     */
    private boolean coverShown;

    public static TaskListFragment newInstance() {
        return new TaskListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    public int getTipsLayoutId() {
        return R.id.tips_layout;
    }

    @Override
    public String getScreenName() {
        return "screen-tasks";
    }

    @Override
    public void initView() {
        swipeLayout = (SwipeRefreshLayout) findView(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.GREEN);
        swipeLayout.setOnRefreshListener(this);
        listView = (LoadMoreListView) findView(R.id.list_view);
        listView.setOnLoadMoreListener(this);
        adapter = new TaskAdapter(getActivity(), listView);
        rewardHandler = new MVRewardVideoHandler(getActivity(), VIDEO_UNIT_ID);
        rewardHandler.setRewardVideoListener(new MVRewardVideoHandler.RewardVideoListener() {
            @Override
            public void onVideoEnded(String unitId, boolean completed) {
                // Only a video watched to its end, with a task recorded by startTask, asks the
                // presenter for the reward. A video left early claims nothing.
                if (completed && videoTask != null) {
                    getPresenter().rewardVideo(IncentApp.getAppId(), videoTask.getTask_id());
                }
            }
        });
        adapter.setRewardVideoHandler(rewardHandler);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter's count, such as any row the list adds after
                // the tasks, are ignored.
                if (position < adapter.getCount()) {
                    startTask(adapter.getTask(position));
                }
            }
        });
        findView(R.id.mine_task_btn).setOnClickListener(this);
        findView(R.id.new_task_btn).setOnClickListener(this);
        findView(R.id.exchange_btn).setOnClickListener(this);
        // getPresenter creates the presenter on first use, so it exists for these calls.
        getPresenter().start();
        TaskManager.getInstance().refresh();
        getPresenter().uploadOffers();
    }

    /**
     * Lazy creation: the presenter is made on the first call, with this fragment as its view, and
     * reused afterwards.
     */
    private HomePresenter getPresenter() {
        if (presenter == null) {
            presenter = new HomePresenter(this);
        }
        return presenter;
    }

    /**
     * Opens a task: a video task plays its video once it is ready, any other goes through the
     * presenter's selection.
     */
    public void startTask(IncentTask task) {
        // Type 5 is the video task. If the handler is missing or its video is not ready, the task
        // goes to selectTask like any other task.
        if (task.getType() == 5 && rewardHandler != null && rewardHandler.isReady()) {
            videoTask = task;
            rewardHandler.show();
            // Returning here means selectTask is not called for a task whose video is shown.
            return;
        }
        getPresenter().selectTask(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_task_btn:
                startActivity(new Intent(getActivity(), MineTaskActivity.class));
                break;
            case R.id.new_task_btn:
                startActivity(new Intent(getActivity(), NewTaskActivity.class));
                break;
            case R.id.exchange_btn:
                startActivity(new Intent(getActivity(), PointExchangeActivity.class));
                break;
        }
    }

    @Override
    public void onStatusCode(int code) {
        // Every status code gets the same handling: the loading view is hidden and TaskManager
        // refreshes. The code's value is not checked.
        setLoadingVisible(false);
        TaskManager.getInstance().refresh();
    }

    @Override
    public void onRefresh() {
        // The spinner turned on here is turned off again in showTasks.
        setRefreshing(true);
        TaskManager.getInstance().refresh();
    }

    @Override
    public void onLoadMore() {
        // Pages are taken as ten rows each, and integer division drops the remainder. For example,
        // 20 rows asks for page 20 / 10 + 1 = 3, and 25 rows also asks for page 3.
        getPresenter().refreshTasks(adapter.getCount() / 10 + 1);
    }

    @Override
    public void showTasks(List<IncentTask> tasks) {
        // The whole list is replaced, not merged, and the adapter is notified once after both
        // steps.
        adapter.clear();
        adapter.addTasks(tasks);
        adapter.notifyDataSetChanged();
        setRefreshing(false);
        showGuideCover(tasks);
    }

    /** A guide task at the top gets MainActivity's cover the first time the list shows it. */
    private void showGuideCover(List<IncentTask> tasks) {
        // Only the first task is checked, and only when the host is MainActivity. coverShown is
        // set only once the cover is really shown, so an empty list leaves the flag unset.
        if (!coverShown && !tasks.isEmpty() && tasks.get(0).getGuide_task() == 1 && getActivity() instanceof MainActivity) {
            coverShown = true;
            ((MainActivity) getActivity()).showCover(tasks.get(0));
        }
    }

    @Override
    public void appendTasks(List<IncentTask> tasks) {
        adapter.addTasks(tasks);
        adapter.notifyDataSetChanged();
        // Called only after the new rows are in the adapter.
        listView.resetLoading();
    }

    @Override
    public void showEmpty() {
        // Clears the rows but leaves the refresh spinner as it is.
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // A call made before initView, while the view is still null, does nothing.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (listView != null) {
            // A call made before initView, while the list is still null, does nothing.
            listView.setLoadMoreEnable(enabled);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before initView, when there is no adapter yet.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void showPoints(int total, int coin) {
        ((TextView) findView(R.id.points_text)).setText(getString(R.string.text_points_summary, total, coin));
    }

    @Override
    public void showMineTotals(int total, int coin) {
        ((TextView) findView(R.id.mine_task_btn)).setText(getString(R.string.text_mine_totals, total, coin));
    }

    /** New offers are kept on the phone (status 0) until the next upload. */
    @Override
    public void showOffers(List<OfferModel> offers, long time) {
        // A null list stores nothing. Every offer in a list gets the same time before it is saved.
        if (offers == null) return;
        for (OfferModel offer : offers) {
            offer.setTime(time);
            OfferDbHelper.saveOffer(offer, IncentApp.getContext());
        }
    }

    @Override
    public void refreshDisplay() {
        // Redraws the rows from data the adapter already holds; nothing is fetched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshReward() {
        // A reward change reloads the whole list through TaskManager rather than updating a single
        // row.
        TaskManager.getInstance().refresh();
    }
}
