/*
 * Shows one task's steps and walks the user through downloading, opening and submitting them.
 * initViews reads the task id from the intent, starts a TaskDetailPresenter for it, and registers
 * a receiver for "incent.app.Download" broadcasts that drive the first step's progress bar.
 * showTaskDetail fills the header and the step list from a task. Step rows are looked up by view
 * tags made of a prefix plus a step id or the index 0, so the adapter's rows must carry the same
 * tags. The coverShown flag keeps the open and commit buttons locked while a download started by
 * startStep(0) runs. The "packageName" and "cover" shared preferences carry state between this
 * screen, the download broadcast and later visits.
 */
package com.ixrodex.incent.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.presenter.TaskStepCallback;
import com.ixrodex.incent.presenter2.TaskDetailPresenter;
import com.ixrodex.incent.presenter2.TaskListPresenter;
import com.ixrodex.incent.reward.AppLauncher;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.reward.RewardTaskTimer;
import com.ixrodex.incent.reward.TaskStatusUtils;
import com.ixrodex.incent.task.Downloader;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.ui.adapter.TaskStepAdapter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.dialog.MessageDialog;
import com.ixrodex.incent.view.TaskListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends BaseActivity<TaskStepCallback> implements View.OnClickListener, TickScheduler.TickListener, TaskListCallback<IncentTask> {
    private ListView stepListView;
    private TaskStepAdapter stepAdapter;
    /**
     * Steps of the task as last shown. Commit, upload and open all treat the last element as the
     * current step. It starts empty so that size checks made before a task arrives see zero.
     */
    List<TaskStepDetail> stepDetails = new ArrayList<>();
    /**
     * Step that receives an uploaded image URL. commitStep sets it to the last step, and
     * updateStepImageUrl falls back to the last step while it is still null.
     */
    private TaskStepDetail currentStep;
    private IncentMineTask task;
    private String taskId;
    /**
     * Status label of a step row. It is set by bindStepViews or by the "timeOut" tag lookup in
     * updateTaskStatus, and onTick does nothing while it is null.
     */
    TextView statusText;
    /**
     * True while the first guide cover is up, so onBackPressed ignores the back key until
     * text_commit clears it.
     */
    private boolean blockBack = false;
    private boolean firstLaunch = true;
    /**
     * Last status computed by onTick. The next tick compares against it to spot the change to
     * timed out, and onBackPressed and handleTaskStart also read it.
     */
    TaskStatusUtils.TaskStatus taskStatus;
    private BroadcastReceiver progressReceiver;
    /**
     * Value of the "guide_task" intent extra, defaulting to 0. Only 1 turns on the one-time guide
     * overlays.
     */
    private int guideTask;
    /**
     * Set to "open" by handleTaskStart before it submits a step. resumePendingAction dereferences
     * this field, so it must be set before that method is called.
     */
    private String pendingAction;
    /**
     * Becomes true once a picked image has gone to uploadStepImage. A type 5 step can't be
     * submitted until then.
     */
    private boolean stepUploaded = false;
    /**
     * Set through refreshStatus. A type 4 step can't be submitted until it is true.
     */
    private boolean stepWritten = false;
    /**
     * Gates text_open and text_commit. startStep(0) clears it, and it is set again when a download
     * reaches 100 or the screen resumes.
     */
    private boolean coverShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    public void initViews() {
        Downloader.getInstance().attachActivity(this);
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.text_open).setOnClickListener(this);
        findViewById(R.id.text_commit).setOnClickListener(this);
        stepListView = (ListView) findViewById(R.id.list_content);
        // With no "taskId" extra, no presenter is created and no event is queued, while later
        // button handlers still call the presenter.
        taskId = getIntent().getStringExtra("taskId");
        LinearLayout layout1 = (LinearLayout) stepListView.findViewWithTag("progressLayout"+ 0);
        guideTask = getIntent().getIntExtra("guide_task", 0);

        if (taskId != null) {
            EventBatcher.getInstance().queueEvent(new AnalyticsEvent("task-detail", taskId));
            // Every later presenter call (open, commit, submit, setStep) relies on this presenter
            // having been created here.
            presenter = new TaskDetailPresenter<>(this, taskId);
            presenter.start();
        }

        if (guideTask == 1) {
            // The "cover" preferences hold one-time flags (isSecond, isThird, isLast). Each
            // defaults to true and is set to false once its overlay has been shown, so each guide
            // stage appears only once until the app's data is cleared.
            SharedPreferences guideCover = getSharedPreferences("cover",0);
            boolean isSecond = guideCover.getBoolean("isSecond", true);
            if (isSecond) {
                showGuideCover();
                guideCover.edit().putBoolean("isSecond", false).commit();
            }
        }
        // Only the row tagged with index 0, the first step, has the progress layout and bar, so
        // broadcasts only ever update that row.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int progress = intent.getIntExtra("progress",0);

                if (stepListView != null) {
                    LinearLayout layout = (LinearLayout) stepListView.findViewWithTag("progressLayout"+ 0);
                    ProgressBar progressBar = (ProgressBar) stepListView.findViewWithTag("progressBar"+ 0);
                    if (layout != null && progressBar != null) {
                        // openOrInstallApp writes "taskId" into these preferences, so progress
                        // shows only for the task whose download was started. For example, if the
                        // preference holds "A" and this screen shows "B", the layout is hidden,
                        // the bar is reset to 0, and the next block skips because the layout is
                        // not visible.
                        SharedPreferences nameSpace = IncentApp.getContext().getSharedPreferences("packageName", 0);
                        String perTaskId = nameSpace.getString("taskId", "");
                        if (taskId != null && taskId.equals(perTaskId)) {
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                        }

                    }
                    // Progress is applied only while the layout is visible, so another task's
                    // download never moves this bar.
                    if (progressBar != null && layout != null && layout.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(progress);

                        // At 100 the open and commit buttons are unlocked, the bar is hidden and
                        // the label switches to the finished text. In guide mode the type 1
                        // divider overlay is shown once.
                        if (progress >= 100) {
                            setCoverShown(true);
                            TextView text = (TextView) stepListView.findViewWithTag("textView"+ 0);
                            progressBar.setVisibility(View.GONE);
                            if (text != null) {
                                text.setText(getResources().getString(R.string.text_finish_download));

                                SharedPreferences guideCover = getSharedPreferences("cover",0);
                                boolean isThird = guideCover.getBoolean("isThird", true);

                                if (isThird && guideTask == 1)
                                {
                                    showGuideDivider(1);
                                    guideCover.edit().putBoolean("isThird", false).commit();
                                }
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("incent.app.Download");
        // Registered here and unregistered in onDestroy. The receiver needs stepListView, which
        // exists by this point.
        registerReceiver(progressReceiver,intentFilter);
    }


    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen unlocks the buttons even if no 100-percent broadcast arrived
        // while the user was away.
        setCoverShown(true);
    }

    @Override
    public String getPageName() {
        return "screen-task-detail";
    }

    public void showTaskDetail(IncentMineTask task) {
        // Only type 4 tasks show their point value, written as "+N", for example "+50".
        if (task.getType() == 4) {
            TextView textView = (TextView) findViewById(R.id.task_point);
            textView.setVisibility(View.VISIBLE);
            textView.setText("+"+task.getPoint());
        }
        // A new adapter is built on each call. It gets the task's step_detail list in mode 0, then
        // the step_detail_not list appended, while stepDetails takes the step_detail list alone.
        stepAdapter = new TaskStepAdapter(this, task);
        stepDetails = task.getStep_detail();
        taskId = task.getTask_id();
        stepAdapter.updateSteps(task.getStep_detail(),0);
        stepAdapter.addPendingSteps(task.getStep_detail_not());
        stepListView.setAdapter(stepAdapter);
        this.task = task;
        TextView textTitle = (TextView) findViewById(R.id.text_task_title);
        TextView textDes = (TextView) findViewById(R.id.text_task_des);
        ImageView img = (ImageView) findViewById(R.id.img_pic);
        textTitle.setText(task.getTitle());
        textDes.setText(task.getDescription());

        // The icon is cached in memory and on disk and drawn as a circle with a white stroke of
        // width 1.
        ImageLoader.getInstance().displayImage(task.getIcon(), img,
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .displayer(new CircleBitmapDisplayer(Color.WHITE, 1f))
                        .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result that has data is treated as a picked image, whatever the requestCode. The
        // requestCode becomes the type that uploadStepImage puts into the image view's tag.
        if (resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();

            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // The file path comes from the MediaStore DATA column of the first row of the query.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            // A picture whose file path the provider doesn't give is not uploaded.
            if (picturePath != null) {
                uploadStepImage(picturePath, presenter,requestCode);
                // The flag is set only when a path was found, so type 5 steps stay blocked if the
                // provider gives no path.
                stepUploaded = true;
            }
            cursor.close();
        }
    }

    /**
     * Stores an uploaded image's URL on currentStep, defaulting to the last step. With no steps,
     * nothing changes. submitStep later sends this URL through getImg_url.
     */
    public void updateStepImageUrl(TaskStepDetail stepDetail) {
        if (currentStep == null) {
            if (stepDetails.size() > 0) {
                currentStep = stepDetails.get(stepDetails.size() - 1);
            } else {
                return;
            }
        }
        currentStep.setImg_url(stepDetail.getUrl());
    }

    /**
     * Uploads the file against the last step's id, then shows the local bitmap in that row's image
     * view. The view's tag is "picImg" followed by the step id and the type, so step id 12 with
     * type 3 gives "picImg123". With no steps, nothing is uploaded.
     */
    public void uploadStepImage(final String path, TaskStepCallback callback, int type) {
        if (stepDetails.size() == 0) {
            return;
        }
        final TaskStepDetail lastStep = stepDetails.get(stepDetails.size() - 1);
        callback.uploadImage(lastStep.getId(), new File(path));

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ImageView image = (ImageView)stepListView.findViewWithTag("picImg"+ lastStep.getId()+ type);
        image.setImageBitmap(bitmap);
        image.setVisibility(View.VISIBLE);
        // Tapping the preview opens ImageActivity with the local file path marked as "local".
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskDetailActivity.this, ImageActivity.class);
                intent.putExtra("picUrl", path);
                intent.putExtra("type","local");
                startActivity(intent);
            }
        });
    }

    public void showStepDetail(TaskStepDetail step) {
        // A step with day 0 is accepted through a TaskListPresenter built on this screen, and it
        // is marked "10" locally without waiting for a reply.
        if (step.getDay() == 0) {
            new TaskListPresenter<>(this).acceptStep(step,taskId);
            step.setStatus("10");
        }
       List<TaskStepDetail> details  = new ArrayList<TaskStepDetail>();
        details.add(step);
        // The single step goes to the adapter in mode 1, and then the list is redrawn.
        stepAdapter.updateSteps(details,1);
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a status code onto the row label and the bottom button. By default the commit row is
     * hidden and the accept button is shown; "10" swaps them, and "0" changes only the label,
     * leaving the button's text as it was. Unknown codes fall back to exchange_status_1.
     */
    public void updateTaskStatus(String status, String taskId) {

        // With a null taskId the earlier statusText, if any, is kept.
        if (taskId != null && stepListView != null) {
            statusText = (TextView) stepListView.findViewWithTag("timeOut" + taskId);
        }
        TextView acceptButton = (TextView) findViewById(R.id.task_accept_btn);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_commit);
        layout.setVisibility(View.GONE);
        acceptButton.setVisibility(View.VISIBLE);
        if (status.equals("60")) {
            if (statusText != null) {
                statusText.setText(R.string.exchange_status_2);
            }
            acceptButton.setText(R.string.exchange_status_2);
        } else if (status.equals("30")){
            if (statusText != null) {
                statusText.setText(R.string.exchange_status_3);
            }
            acceptButton.setText(R.string.exchange_status_3);
        } else if (status.equals("70")) {
            if (statusText != null) {
                statusText.setText(R.string.exchange_status_1);
            }
            acceptButton.setText(R.string.exchange_status_1);
        } else if (status.equals("20")) {
            if (statusText != null) {
                statusText.setText(R.string.exchange_status_1);
            }
            acceptButton.setText(R.string.task_finished);
        } else if (status.equals("0")) {
            if (statusText != null) {
                statusText.setText(R.string.exchange_status_0);
            }
        } else if (status.equals("10")) {
            layout.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
        } else if (status.equals("50")){
            if (statusText != null) {
                statusText.setText(R.string.task_already_time_out);
            }
            acceptButton.setText(R.string.task_already_time_out);
        } else {
            if (statusText != null) {
                statusText.setText(R.string.exchange_status_1);
            }
            acceptButton.setText(R.string.exchange_status_1);
        }

        // Whatever the status, the accept button now just closes the screen.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Ticking stops so that onTick no longer overwrites the label set above.
        TickScheduler.getInstance().removeTickListener(this);
    }

    /**
     * Requires a task with at least one step. The updated task is stored in TaskManager, its
     * listeners are notified, and the label refreshes at once.
     */
    public void completeStep() {
        // mark the last step as finished
        TaskStepDetail detail = task.getStep_detail().get(task.getStep_detail().size() - 1);
        detail.setStatus("20");
        TaskManager.getInstance().updateMineTask(task).notifyMineTasks();
        // A direct tick recomputes the status text now, without waiting for the scheduler. It has
        // effect only if a label is bound.
        onTick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                onBackPressed();
                break;
            case R.id.text_open:
                // While a download started by startStep(0) runs, both buttons only show a wait
                // toast.
                if (!coverShown) {
                    Toast.makeText(this, getResources().getString(R.string.text_wait_download), Toast.LENGTH_SHORT).show();
                    return;
                }

                startStep(1);

                break;
            case R.id.text_commit:
                if (!coverShown) {
                    Toast.makeText(this, getResources().getString(R.string.text_wait_download), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Committing removes the guide cover and releases the back key before the step is
                // checked.
                findViewById(R.id.layout_cover).setVisibility(View.GONE);
                blockBack = false;
                commitStep();
                break;
        }
    }

    /**
     * Runs openApp for "open" and commitStep for "commit". The field holds one value, so at most
     * one branch runs.
     */
    public void resumePendingAction() {
        if(pendingAction.equals("open")) {
            openApp();
        }

        if (pendingAction.equals("commit")) {
            commitStep();
        }
    }

    public void commitStep() {
        // Requires at least one step. The last step is the one checked and submitted.
        currentStep = stepDetails.get(stepDetails.size() - 1);

        // step type 1 needs the app installed and its usage requirement met
        if (currentStep.getType() == 1) {
            boolean isInstall = TaskManager.getInstance().isPackageInstalled(this, task.getPackage_id());
            if (!isInstall) {
                // For type 1, a missing app or unmet usage sends the user back to step 1 instead
                // of submitting.
                startStep(1);
                return;
            } else if (!TaskManager.getInstance().isAppUsageOverLimit(task)) {
                startStep(1);
                Toast.makeText(IncentApp.getContext(), R.string.task_no_finish_task, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // This event is queued on every commit that passes the type 1 check, even when the type 5
        // or type 4 gate below then stops the submit.
        EventBatcher.getInstance().queueEvent(new AnalyticsEvent("download-app", taskId, task.getClick_url()));

        // Type 5 needs an uploaded image and type 4 needs written account info (refreshStatus)
        // before submitting.
        if (currentStep.getType() == 5 && !stepUploaded) {
            Toast.makeText(this, getResources().getString(R.string.text_upload_first), Toast.LENGTH_SHORT).show();
        } else if (currentStep.getType() == 4 && !stepWritten) {
            Toast.makeText(this, getResources().getString(R.string.text_write_first), Toast.LENGTH_SHORT).show();
        } else {
            submitStep(currentStep);
        }
    }

    /**
     * Records whether the account info for a type 4 step has been written, which lets commitStep
     * submit it.
     */
    public void refreshStatus(boolean step) {
        stepWritten = step;
    }

    /**
     * Passes the market URL from the "marketUrl" preferences (empty if none) to AppLauncher's web
     * view. It then queues an open-app event with the last step's id, so at least one step must
     * exist, and lets TaskManager open or install the app.
     */
    public void openApp() {
        SharedPreferences marketUrlPref = getSharedPreferences("marketUrl",0);
        String marketUrl = marketUrlPref.getString("marketUrl", "");
        AppLauncher.getInstance().initWebView(marketUrl);

        EventBatcher.getInstance().queueEvent(new AnalyticsEvent("open-app", taskId, stepDetails.get(stepDetails.size() - 1).getId()));

        TaskManager.getInstance().openOrInstallApp(getBaseContext(), task, this);
    }

    @Override
    public void onBackPressed() {
        // While blockBack is set the key does nothing. After a normal back, a task last seen as
        // timed out triggers a task list refresh.
        if (!blockBack) {
            super.onBackPressed();
            if (taskStatus != null && taskStatus.getCode() == TaskStatusUtils.TIMED_OUT) {
                TaskManager.getInstance().refresh().notifyTasks();
            }
        }
    }

    /**
     * Clears every entry in the "time" preferences.
     */
    public void clearTimeCache() {
        SharedPreferences sharedPreferences = getSharedPreferences("time", 0);
        sharedPreferences.edit().clear().commit();
    }

    /**
     * The "time" cache is cleared first. The step is then sent with the image URL, account and
     * password gathered by updateStepImageUrl, showUserInfoForStep and refreshUsername.
     */
    public void submitStep(TaskStepDetail currentStep) {
        clearTimeCache();
        presenter.submitStep(currentStep,taskId,currentStep.getImg_url(), currentStep.getAccount(),currentStep.getPassword());
    }


    /**
     * Stops ticking, redraws the list if an adapter exists, and clears the "time" preferences just
     * as clearTimeCache does.
     */
    public void refreshTaskView() {
        TickScheduler.getInstance().removeTickListener(this);
        if (stepAdapter != null) {
            stepAdapter.notifyDataSetChanged();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("time", 0);
        sharedPreferences.edit().clear().commit();
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops the scheduler from calling onTick on this finished screen.
        TickScheduler.getInstance().removeTickListener(this);
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
        // A reward that comes once this screen is gone shows on the screen on top.
        if (RewardTaskTimer.activity == this) {
            RewardTaskTimer.activity = null;
        }

        super.onDestroy();
    }

    /**
     * The list callbacks are empty. This screen passes itself to TaskListPresenter in
     * showStepDetail only to accept a step, never to show a list.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void showTasks(List<IncentTask> items) {

    }

    @Override
    public void appendTasks(List<IncentTask> items) {

    }

    @Override
    public void showEmpty() {

    }

    /**
     * Recomputes the task's status on each tick while a label is bound. The task is reloaded only
     * on the tick where the status first becomes TIMED_OUT. For example, NOT_BEGUN then TIMED_OUT
     * reloads once, and a later TIMED_OUT then TIMED_OUT does not reload. The first tick, with no
     * earlier status, never reloads.
     */
    @Override
    public void onTick() {
        if (statusText != null) {
            TaskStatusUtils.TaskStatus status = TaskStatusUtils.getTaskStatus(task);
            // reload the task when its status code changes to -5
            if (taskStatus != null && taskStatus.getCode() != TaskStatusUtils.TIMED_OUT && status.getCode() == TaskStatusUtils.TIMED_OUT) {
                presenter.start();
            }
            taskStatus = status;
            statusText.setText(taskStatus.getDescription());
        }
    }

    /**
     * Called with a row's status label and the step list. It replaces the task's steps, keeps the
     * label for onTick and starts the ticks; it requires task to be set already.
     */
    public void bindStepViews(TextView statusText, List<TaskStepDetail> details) {
        task.setStep_detail(details);
        this.statusText = statusText;
        TickScheduler.getInstance().addTickListener(this, this);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void setLoadMoreEnabled(boolean isLoading) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    /**
     * Reads the username and password from the "userInfo" preferences, empty if missing, and shows
     * the username in the row. It copies both onto the step for submitStep, then swaps the step
     * button for the update button and the write-info layout. The rows tagged with this step's id
     * must exist.
     */
    public void showUserInfoForStep(TaskStepDetail stepDetail) {
        SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
        TextView text = (TextView) stepListView.findViewWithTag("username"+stepDetail.getId());
        TextView stepButton = (TextView)stepListView.findViewWithTag("stepButton"+stepDetail.getId());
        TextView updateBtn = (TextView) stepListView.findViewWithTag("update" + stepDetail.getId());
        LinearLayout layout = (LinearLayout) stepListView.findViewWithTag("writeInfo"+ stepDetail.getId());

        text.setText(getString(R.string.text_username) + userInfo.getString("username", ""));
        stepDetail.setAccount(userInfo.getString("username", ""));
        stepDetail.setPassword(userInfo.getString("password", ""));

        stepButton.setVisibility(View.GONE);
        updateBtn.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Does the same as showUserInfoForStep but without changing any visibility, for when the info
     * is edited after it was first shown.
     */
    public void refreshUsername(TaskStepDetail step) {
        SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
        TextView text = (TextView) stepListView.findViewWithTag("username"+step.getId());
        text.setText(getString(R.string.text_username) + userInfo.getString("username", ""));
        step.setAccount(userInfo.getString("username", ""));
        step.setPassword(userInfo.getString("password", ""));
    }

    /**
     * Fills layout_cover with three clickable bands, so touches stop at the overlay. The bands are
     * a top band of R.dimen.cover3 height, a row holding a 120 by 35 dp download button set 39 dp
     * from the left, and a 1500-pixel band with the guide text. The back key stays blocked until
     * text_commit.
     */
    private void showGuideCover() {
        blockBack = true;
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_cover);
        TextView cover1 = new TextView(this);
        cover1.setClickable(true);
        cover1.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.cover3));
        cover1.setLayoutParams(params1);

        TextView btnDown = new TextView(this);
        btnDown.setClickable(true);
        btnDown.setBackground(getResources().getDrawable(R.drawable.app_task_detail_btn_bg));
        btnDown.setText(getResources().getString(R.string.text_download_app));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                CommonUtils.dpToPx(this, 120),
                CommonUtils.dpToPx(this, 35));
        btnDown.setGravity(Gravity.CENTER);
        btnDown.setLayoutParams(params2);

        LinearLayout tempLayout = new LinearLayout(this);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                CommonUtils.dpToPx(this, 120),
                CommonUtils.dpToPx(this, 35));
        params3.setMargins(CommonUtils.dpToPx(this, 39),0,0,0);
        tempLayout.setBackground(getResources().getDrawable(R.drawable.app_cover_btn_bg));
        tempLayout.setLayoutParams(params3);

        tempLayout.addView(btnDown);

        // The button clears the overlay, logs the download, and starts step 0, which locks the
        // buttons until the download completes.
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout coverLayout = (LinearLayout) findViewById(R.id.layout_cover);
                coverLayout.removeAllViews();
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("download-app", task.getTask_id(), task.getClick_url()));
                startStep(0);
            }
        });

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        layout2.addView(tempLayout);

        TextView cover3 = new TextView(this);

        cover3.setClickable(true);
        cover3.setText(getResources().getString(R.string.text_yindao));
        cover3.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1500);
        cover3.setGravity(Gravity.CENTER_HORIZONTAL);
        cover3.setPadding(0,CommonUtils.dpToPx(this, 10),0,0);
        cover3.setTextSize(18f);
        cover3.getPaint().setFakeBoldText(true);
        cover3.setTextColor(getResources().getColor(R.color.ot_white));
        cover3.setLayoutParams(params4);

        layout.addView(cover1);
        layout.addView(layout2);
        layout.addView(cover3);
    }

    /**
     * Covers the screen except one half of a 50 dp strip. The top band is the display height minus
     * 80 dp. Both halves have width 0 and weight 1, so a 1080-pixel row splits into 540 each. Type
     * 1 leaves the left half uncovered; any other type leaves the right half uncovered. A 10 dp
     * band closes the bottom.
     */
    private void showGuideDivider(int type) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_cover);
        TextView cover1 = new TextView(this);
        cover1.setClickable(true);
        cover1.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                wm.getDefaultDisplay().getHeight() - CommonUtils.dpToPx(this, 80));
        cover1.setLayoutParams(params1);
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.HORIZONTAL);

        TextView cover2 = new TextView(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                0,
                CommonUtils.dpToPx(this, 50));
        params2.weight = 1.0f;
        if (type == 1) {
            cover2.setBackground(null);
        } else {
            cover2.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        }

        cover2.setLayoutParams(params2);

        TextView cover3 = new TextView(this);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                0,
                CommonUtils.dpToPx(this, 50));
        params3.weight = 1.0f;
        if (type == 1) {
            cover3.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        } else {
            cover3.setBackground(null);
        }

        cover3.setLayoutParams(params3);

        layout1.addView(cover2);
        layout1.addView(cover3);

        TextView cover4 = new TextView(this);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(this, 10));
        cover4.setBackgroundColor(getResources().getColor(R.color.bg_cover));

        cover4.setLayoutParams(params4);
        layout.addView(cover1);
        layout.addView(layout1);
        layout.addView(cover4);

    }

    /**
     * Type 0 locks the open and commit buttons until the download finishes or the screen resumes.
     * Every type is then passed to the presenter.
     */
    public void startStep(int type) {

        if (type == 0) {
            setCoverShown(false);
        }

        presenter.setStep(type);
    }

    /**
     * Saves the package, step count and task id to "packageName". That task id is what the
     * download receiver compares against.
     */
    public void openOrInstallApp() {
        if (task != null) {
            SharedPreferences nameSpace = IncentApp.getContext().getSharedPreferences("packageName", 0);
            nameSpace.edit().putString("packageName", task.getPackage_id()).commit();
            nameSpace.edit().putInt("detailSize", task.getStep_detail().size()).commit();
            nameSpace.edit().putString("taskId", task.getTask_id()).commit();
        }

        Intent launchIntent = IncentApp.getContext().getPackageManager().getLaunchIntentForPackage(task.getPackage_id());
        presenter.checkTask(taskId, IncentApp.getAppId());
        // No launch intent means the app isn't installed, so the download is logged and
        // TaskManager shows the task to install it. Otherwise handleTaskStart runs, which checks
        // the task a second time.
        if (launchIntent == null) {
            EventBatcher.getInstance().queueEvent(new AnalyticsEvent("download-app", task.getTask_id(), task.getClick_url()));
            TaskManager.getInstance().openTaskDetail(task, this);
        } else {
            handleTaskStart();
        }

    }

    /**
     * Unlike openOrInstallApp, this stores only the package and the step count, leaving the saved
     * "taskId" as it was.
     */
    public void handleTaskStart() {
        presenter.checkTask(taskId, IncentApp.getAppId());

        if (task != null) {
            SharedPreferences nameSpace = IncentApp.getContext().getSharedPreferences("packageName", 0);
            nameSpace.edit().putString("packageName", task.getPackage_id()).commit();
            nameSpace.edit().putInt("detailSize", task.getStep_detail().size()).commit();
        }

        hideLoading();

        // A task that has not begun only shows a dialog, and the cover and the guide are left
        // untouched.
        if (taskStatus != null && taskStatus.getCode() == TaskStatusUtils.NOT_BEGUN) {
            MessageDialog messageDialog = new MessageDialog(this, getResources().getString(R.string.text_no_begin_task), getResources().getString(R.string.dialog_sure), new MessageDialog.MessageConfirmListener(){
                @Override
                public void onConfirm() {

                }
            });
            messageDialog.show();
            return;
        }

        String status = stepDetails.isEmpty() ? "0" : stepDetails.get(stepDetails.size() - 1).getStatus();
        // A last step still at "0" is completed first, with "open" recorded as the pending action;
        // with no steps there is none to complete. Otherwise the installed app launches directly.
        if (status.equals("0")) {
                if (stepDetails.size() > 0 && taskId != null) {
                    pendingAction = "open";
                    presenter.submitStep(stepDetails.get(stepDetails.size() - 1),taskId);
                }
        } else {
           AppLauncher.getInstance().launchInstalledApp(false);
        }
        // The cover is cleared on both branches. Then, in guide mode, the final divider (type 2)
        // is shown once, gated by isLast.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_cover);
        layout.removeAllViews();

        SharedPreferences guideCover = getSharedPreferences("cover",0);
        boolean isLast = guideCover.getBoolean("isLast", true);
        if (isLast && guideTask == 1) {
            showGuideDivider(2);
            guideCover.edit().putBoolean("isLast", false).commit();
        }
    }

    /**
     * The only writer of coverShown. It is called by the download receiver at 100, by onResume and
     * by startStep(0).
     */
    public void setCoverShown(boolean isShow) {
        coverShown = isShow;
    }
}
