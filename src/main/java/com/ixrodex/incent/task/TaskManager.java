/*
 * Keeps the app-wide, in-memory lists of offered tasks and of the user's own accepted tasks, and
 * passes every change to the registered TaskListener screens. Loads go out through the interactor
 * with this object as the callback. onSuccess tells the two result kinds apart by request tag,
 * clears the list on page 1 and appends on later pages, then reports a reset or an append. Local
 * edits such as giveUpTask, markRewarded and addStepDetail change the lists without telling
 * anyone, so callers follow them with notifyTasks or notifyMineTasks. The class also opens task
 * links through the resolver and downloader, launches installed apps, and adds up how long a
 * launched app was in use in preferences keyed by package and step count.
 */
package com.ixrodex.incent.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.interactor.TaskListInteractor;
import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.network.exception.ApiException;
import com.ixrodex.incent.network.exception.NetworkException;
import com.ixrodex.incent.network.exception.NoNetworkException;
import com.ixrodex.incent.reward.DeviceInfo;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.reward.TaskStatusUtils;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance, built by the holder class on the first getInstance call; it is its own
 * Callback, so every load result comes back into onSuccess or onError.
 */
public class TaskManager implements Callback<BaseResponseModel> {

    private static class InstanceHolder {
        private static final TaskManager instance = new TaskManager();
    }

    /**
     * Package id, an underscore and the step count of the app that openOrInstallApp launched last;
     * saveAppUsageTime clears it once that session's time is added.
     */
    private String openedPackageKey;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return InstanceHolder.instance;
    }

    private TaskListInteractor interactor;

    /**
     * Created on first use and reused for every later load.
     */
    private TaskListInteractor getInteractor() {
        if (interactor == null) {
            interactor = new TaskListInteractorImpl();
        }
        return interactor;
    }

    /**
     * tasks holds offers and mineTasks holds accepted tasks; the getters and the listener calls
     * pass these same list objects, so receivers see later changes to them.
     */
    private List<TaskListener> listeners = new ArrayList<>();
    private List<IncentTask> tasks = new ArrayList<>();
    private List<IncentMineTask> mineTasks = new ArrayList<>();

    public List<IncentTask> getTasks() {
        return tasks;
    }

    /**
     * Set in onSuccess from page number, page size and total, and pushed to listeners before the
     * page's items.
     */
    private boolean hasMoreTasks = false;
    private boolean hasMoreMineTasks = false;

    /**
     * Wall-clock millis of the last loadTasks call; zero until the first one, which refreshIfStale
     * treats as never loaded.
     */
    private long lastLoadTime;

    /**
     * Reset calls pass the whole live list; append calls pass only the items from the newly loaded
     * page.
     */
    public interface TaskListener {

        void onTasksReset(List<IncentTask> tasks);

        void onHasMoreTasks(boolean hasMoreTasks);

        void onLoadError(Throwable e);

        void onTasksAppended(List<IncentTask> tasks);

        void onHasMoreMineTasks(boolean hasMoreTasks);

        void onMineTasksReset(List<IncentMineTask> mineTasks);

        void onMineTasksAppended(List<IncentMineTask> tasks);

    }

    /**
     * Logs the give-up with the task id and the id of its first step, so the task needs at least
     * one step. The task then moves from mineTasks back to the offers, and its remaining count
     * goes up by one because a slot was freed, e.g. 4 becomes 5. The offer is appended at the end
     * and nobody is notified.
     */
    public TaskManager giveUpTask(IncentMineTask mineTask) {
        EventBatcher.getInstance()
                .queueEvent(new AnalyticsEvent("give-up-task", mineTask.getTask_id(), mineTask.getStep_detail().get(0).getId()));

        mineTasks.remove(mineTask);
        IncentTask task = mineTask.makeTask();
        task.setTask_remain(task.getTask_remain() + 1);
        tasks.add(task);
        return this;
    }

    /**
     * Matches by equals and replaces the entry at the same index so list order is kept; a task
     * that is not in the list is ignored.
     */
    public TaskManager updateMineTask(IncentMineTask mineTask) {
        int idx = mineTasks.indexOf(mineTask);
        if (idx >= 0) {
            mineTasks.remove(idx);
            mineTasks.add(idx, mineTask);
        }
        return this;
    }

    public void notifyMineTasks() {
        for (TaskListener listener : listeners) {
            listener.onMineTasksReset(mineTasks);
        }
    }

    /**
     * Sends both lists to every listener, as opposed to notifyMineTasks, which sends only the
     * accepted tasks.
     */
    public void notifyTasks() {
        for (TaskListener listener : listeners) {
            listener.onTasksReset(tasks);
            listener.onMineTasksReset(mineTasks);
        }
    }

    /**
     * Only the first accepted task with this id is changed. Its last step gets the current server
     * time in seconds and status "30", which findNextTask treats as finished because 30 is not
     * below 30. If no task matches, nothing changes.
     */
    public TaskManager markRewarded(String taskId) {
        for (IncentMineTask task : mineTasks) {
            if (task.getTask_id().equals(taskId)) {
                List<TaskStepDetail> details = task.getStep_detail();
                TaskStepDetail detail = details.get(details.size() - 1);
                detail.setRewarded_at(TickScheduler.getInstance().getServerTime() / 1000);
                detail.setStatus("30");
                break;
            }
        }
        return this;
    }

    /**
     * Appends to the first matching task only; the new step becomes the last step that
     * markRewarded and findNextTask read.
     */
    public TaskManager addStepDetail(String taskId, TaskStepDetail detail) {
        for (IncentMineTask task : mineTasks) {
            if (task.getTask_id().equals(taskId)) {
                task.getStep_detail().add(detail);
                break;
            }
        }
        return this;
    }

    /**
     * Prefers a task already in progress. Otherwise it takes the first accepted task whose last
     * step status, parsed as an integer, is below 30: "10" is chosen and "30" is skipped. Status
     * must be numeric. If that first candidate has timed out, null is returned and later tasks are
     * not checked.
     */
    public IncentMineTask findNextTask() {
        IncentMineTask nextTask = findTaskInProgress();
        if (nextTask == null && mineTasks.size() > 0) {
            for (IncentMineTask next : mineTasks) {
                List<TaskStepDetail> details = next.getStep_detail();
                TaskStepDetail detail = details.get(details.size() - 1);
                if (Integer.valueOf(detail.getStatus()) >= 30) {
                    continue;
                }
                nextTask = next;

                // The first unfinished task is not returned while its status type is -5
                if (TaskStatusUtils.getTaskStatus(next).getCode() == TaskStatusUtils.TIMED_OUT) {
                    nextTask = null;
                }
                break;
            }
        }
        return nextTask;
    }

    /**
     * Type-2 tasks are skipped. A task with an empty step list also counts, because the inner loop
     * never clears valid. Example: accepted at 1000 s with a 600 s limit, at server time 1700 s
     * the step expires at 1600, so left is -100 and the task is rejected.
     */
    public IncentMineTask findTaskInProgress() {
        IncentMineTask progressTask = null;

        // A task counts only if every step is a started type-1 step still within its time limit
        synchronized (mineTasks) {
            if (mineTasks.size() == 0) {
                return progressTask;
            }

            for (IncentMineTask task : mineTasks) {
                if (task.getType() == 2) {
                    continue;
                }

                List<TaskStepDetail> details = task.getStep_detail();
                boolean valid = true;
                for (TaskStepDetail detail : details) {
                    if (detail.getType() == 1 && "10".equals(detail.getStatus())) {
                        long expiredAt = detail.getAccepted_at() + detail.getTime_limit();
                        int left = (int) (expiredAt - TickScheduler.getInstance().getServerTime() / 1000);
                        if (left < 0) {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                }
                if (valid) {
                    progressTask = task;
                    break;
                }
            }

        }
        return progressTask;
    }

    /**
     * Adds the app id and device identifiers with a leading "&", so the click URL has to carry a
     * query part already.
     */
    private String buildTaskUrl(IncentTask task) {
        StringBuilder taskUrl = new StringBuilder();
        taskUrl.append(task.getClick_url());
        taskUrl.append("&uid=").append(IncentApp.getAppId());
        taskUrl.append("&im=").append(DeviceInfo.getImei());
        taskUrl.append("&did=").append(DeviceInfo.getAndroidId());
        taskUrl.append("&gaid=").append(DeviceInfo.getAdvertisingId());

        return taskUrl.toString();
    }

    /**
     * The last activity passed to openTaskDetail, kept so other code can reach it through the
     * getter.
     */
    private TaskDetailActivity detailActivity;

    public TaskDetailActivity getDetailActivity() {
        return detailActivity;
    }

    /**
     * Shows loading, resolves the task's click URL asynchronously, hands the chosen URL to
     * Downloader and hides loading only from inside the callback.
     */
    public void openTaskDetail(IncentMineTask task, final TaskDetailActivity activity) {
        this.detailActivity = activity;
        activity.showLoading();
        MarketUrlResolver.getInstance().resolveUrl(buildTaskUrl(task.makeTask()), new MarketUrlResolver.UrlCallback() {
            @Override
            public void onResolved(String url) {
                // A store link that the resolver found opens in the store; else the app's own file is got.
                if (url == null || url.equals(task.getPreview_url())) {
                    openUrl(task.getPreview_url());
                } else {
                    openUrl(url);
                }
                activity.hideLoading();
            }
        });
    }

    private void openUrl(String url) {
        Downloader.getInstance().start(url);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context; a null type leaves
     * the system to work it out from the URI.
     */
    public Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(url), null);

        return intent;
    }

    /**
     * Collects the names of all installed packages and checks for membership; a null package list
     * is treated as empty and gives false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List<String> resultPkg = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                resultPkg.add(packageInfo.packageName);
            }
        }
        return resultPkg.contains(packageName);
    }

    public void setOpenedPackageKey(String openedPackageKey) {
        this.openedPackageKey = openedPackageKey;
    }

    /**
     * Adds the time since launch to the stored total. Example: opened at elapsed 100000 ms, saved
     * at 160000 with a prior total of 30000, the stored total becomes 90000. If no open time was
     * stored, the key is kept for the next call.
     */
    public void saveAppUsageTime() {
        if (openedPackageKey != null) {
            String str = PrefUtils.getString("CacheData_AppOpenAt_" + openedPackageKey, "0");
            long openAt = Long.valueOf(str);

            if (openAt != 0) {
                long now = SystemClock.elapsedRealtime();
                long used = (now - openAt);
                String strTime = PrefUtils.getString("CacheData_AppOpenTime_" + openedPackageKey, "0");
                used += Long.valueOf(strTime);

                PrefUtils.saveString("CacheData_AppOpenTime_" + openedPackageKey, "" + used);
                openedPackageKey = null;
            }
        }
    }

    /**
     * Builds the same key as openOrInstallApp, so it must run with the same step count the task
     * had at launch.
     */
    public boolean isAppUsageOverLimit(IncentMineTask task) {
        // 使用时长是否超过3分钟
        String strTime = PrefUtils.getString("CacheData_AppOpenTime_"
                        + task.getPackage_id() + "_" + task.getStep_detail().size(),
                "0");
        long time = Long.valueOf(strTime);

        // 3*60*1000 = 180000 ms; exactly 180000 still gives false.
        if (time > 3 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * An empty package id shows a toast and stops. An installed app is launched after its open
     * time is recorded; if it has no launch intent, nothing happens. An app that is missing goes
     * through openTaskDetail to be downloaded.
     */
    public void openOrInstallApp(Context context, IncentMineTask task, TaskDetailActivity activity) {
        if (TextUtils.isEmpty(task.getPackage_id())) {
            Toast.makeText(context, "package_id == null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPackageInstalled(context, task.getPackage_id())) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(task.getPackage_id());
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 记录打开时间
                openedPackageKey = task.getPackage_id() + "_" + task.getStep_detail().size();
                PrefUtils.saveString("CacheData_AppOpenAt_" + openedPackageKey, "" + SystemClock.elapsedRealtime());

                IncentApp.getContext().startActivity(launchIntent);
            }
        } else {
            openTaskDetail(task, activity);
            Toast.makeText(IncentApp.getContext(), R.string.download_app_to_do_task, Toast.LENGTH_SHORT).show();
        }
    }

    public List<IncentMineTask> getMineTasks() {
        return mineTasks;
    }

    /**
     * Replays both current lists straight away so a screen added late catches up; once any load
     * has failed, each new listener also gets onLoadError(null).
     */
    public TaskManager addListener(TaskListener listener) {
        listeners.add(listener);

        listener.onTasksReset(getTasks());
        listener.onMineTasksReset(getMineTasks());
        if (loadFailed) {
            listener.onLoadError(null);
        }
        return this;
    }

    /** A screen that is gone stops listening. */
    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reloads page 1 of both lists.
     */
    public TaskManager refresh() {
        loadTasks();
        loadMineTasks();
        return this;
    }

    /**
     * A zero lastLoadTime means no load has run yet, so nothing happens until refresh or
     * loadTasks has run. Only the offer list is reloaded.
     */
    public void refreshIfStale() {
        if (lastLoadTime != 0 && System.currentTimeMillis() - lastLoadTime > 3 * 60 * 1000L) {
            loadTasks();
        }
    }

    /**
     * The time is stored before the request is sent, so staleness counts from the request, not
     * from the reply.
     */
    public void loadTasks() {
        lastLoadTime = System.currentTimeMillis();
        getInteractor().loadTasks(1, 10, 1, this);
    }

    public void loadMineTasks() {
        getInteractor().loadMineTasks(IncentApp.getAppId(), 1, 10, this);
    }

    public void loadMoreTasks() {
        // Next page from items held: 10 tasks gives 19/10 + 1 = 2, 15 tasks gives 24/10 + 1 = 3.
        int page = (tasks.size() + 9) / 10 + 1;
        getInteractor().loadTasks(page, 10, 1, this);
    }

    public void loadMoreMineTasks() {
        int page = (mineTasks.size() + 9) / 10 + 1;
        getInteractor().loadMineTasks(IncentApp.getAppId(), page, 10, this);
    }

    // Callback implements

    @Override
    public void onComplete() {

    }

    /**
     * Any other request tag, or a null list of contents, is ignored.
     */
    @Override
    public void onSuccess(BaseResponseModel data) {
        if (data != null) {
            if ("loadTasks".equals(data.getRequestTag())) {
                BaseListModel<IncentTask> listModel = (BaseListModel<IncentTask>) data;
                if (listModel.getContents() != null) {
                    if (listModel.getCurrent() == 1) {
                        tasks.clear();
                    }
                    // Example: page 2 of 10 per page with a total of 25 gives 20 < 25, so there
                    // are more pages.
                    hasMoreTasks = listModel.getCurrent() * listModel.getPer_page() < listModel.getTotal();
                    for (TaskListener listener : listeners) {
                        listener.onHasMoreTasks(hasMoreTasks);
                    }

                    List<String> urls = new ArrayList<>();
                    // This local list holds only the kept items of this page; this.tasks is the
                    // field.
                    List<IncentTask> tasks = new ArrayList<>();
                    for (IncentTask task : listModel.getContents()) {
                        // Only non-type-2 tasks that have a click URL go to the resolver, and this
                        // check is separate from the filter below.
                        if (task.getType() != 2 && !TextUtils.isEmpty(task.getClick_url())) {
                            urls.add(buildTaskUrl(task));
                        }

                        // Skip untimed tasks that have nothing remaining
                        if (task.getTimed() != 0 || task.getTask_remain() != 0) {
                            tasks.add(task);
                        }
                    }
                    this.tasks.addAll(tasks);
                    for (TaskListener listener : listeners) {
                        // Page 1 sends the whole rebuilt list; later pages send only their kept
                        // items.
                        if (listModel.getCurrent() == 1) {
                            listener.onTasksReset(this.tasks);
                        } else {
                            listener.onTasksAppended(tasks);
                        }
                    }

                    // Hand the collected task URLs to the resolver ahead of time
                    MarketUrlResolver.getInstance().enqueueUrls(urls);
                }
            } else if ("loadMineTasks".equals(data.getRequestTag())) {
                BaseListModel<IncentMineTask> listModel = (BaseListModel<IncentMineTask>) data;
                if (listModel.getContents() != null) {
                    // The clear, the flag, the append and the listener calls all run under the
                    // lock that findTaskInProgress takes.
                    synchronized (mineTasks) {
                        if (listModel.getCurrent() == 1) {
                            mineTasks.clear();
                        }
                        hasMoreMineTasks = listModel.getCurrent() * listModel.getPer_page() < listModel.getTotal();
                        for (TaskListener listener : listeners) {
                            listener.onHasMoreMineTasks(hasMoreMineTasks);
                        }
                        mineTasks.addAll(listModel.getContents());
                        for (TaskListener listener : listeners) {
                            if (listModel.getCurrent() == 1) {
                                listener.onMineTasksReset(mineTasks);
                            } else {
                                listener.onMineTasksAppended(listModel.getContents());
                            }
                        }
                    }
                }
            }
        }
    }

    public void showError(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
        }
    }

    /**
     * Set by onError and read by addListener.
     */
    private boolean loadFailed;

    /**
     * Turns the exception type into a message for showError, then gives every listener the
     * original throwable.
     */
    @Override
    public void onError(Throwable e) {
        loadFailed = true;
        if (e instanceof ApiException) {
            ApiException ex = (ApiException) e;
            showError(ex.getErrorMessage());
        } else if (e instanceof NoNetworkException) {
            showError(IncentApp.getContext().getResources().getString(R.string.no_network_tips));
        } else if (e instanceof NetworkException) {
            showError(IncentApp.getContext().getResources().getString(R.string.network_exception_tips));
        } else {
            showError(e.toString());
        }

        for (TaskListener listener : listeners) {
            listener.onLoadError(e);
        }
    }

}
