/*
 * Common base for the app's screens: it builds the content view from getLayoutId, overlays a
 * loading-tips view on the getContainerId container when one exists, then calls initViews so
 * subclasses can look up their views. Each resume reports a screen view under getPageName, and
 * when READ_PHONE_STATE is granted and an app id is set it also joins the activity registry, the
 * tick scheduler and the task refresh, and listens for local task-reward broadcasts; onStop undoes
 * the registry, ticking and receiver. Subclasses assign the presenter, which onDestroy stops.
 * Touches outside text fields hide the soft keyboard.
 */
package com.ixrodex.incent.ui.activity.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.monitor.ActivityRegistry;
import com.ixrodex.incent.presenter.base.Lifecycle;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.base.BaseFragment;
import com.ixrodex.incent.ui.dialog.LoadingDialog;
import com.ixrodex.incent.ui.dialog.FinishTaskDialog;
import com.ixrodex.incent.ui.widget.LoadingTipsView;
import com.ixrodex.incent.view.base.BaseView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseActivity<T extends Lifecycle> extends FragmentActivity implements LoadingTipsView.OnRetryListener, BaseView{
    /**
     * Left for subclasses to assign; onDestroy stops it only when it is non-null.
     */
    protected T presenter;

    public abstract int getLayoutId();

    public abstract int getContainerId();

    public abstract void initViews();

    public abstract String getPageName();

    private LoadingTipsView loadingTipsView;

    private LoadingDialog loadingDialog;
    private View rootView;
    /**
     * Action of the local broadcast that taskRewardReceiver is registered for in onResume.
     */
    public static String taskRewardAction = "com.ixrodex.incent.TASK_REWARD_ACTION";

    /**
     * Shows a reward dialog for each broadcast; confirming it leads to the detail screen of the
     * rewarded task.
     */
    private BroadcastReceiver taskRewardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // "message" carries the reward amount, 0 when the extra is absent.
            final int amount = intent.getIntExtra("message", 0);
            final String taskId = intent.getStringExtra("taskId");
            FinishTaskDialog dialog = new FinishTaskDialog(BaseActivity.this, amount, getResources().getString(R.string.text_sure_receive), new FinishTaskDialog.FinishTaskListener() {
                @Override
                public void onConfirm() {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Looks at the top activity of the current task; if its class name already
                    // ends with TaskDetailActivity no second one is started, otherwise one is
                    // opened with the taskId.
                    ActivityManager.RunningTaskInfo cn = am.getRunningTasks(1).get(0);
                    String shortClassName = cn.topActivity.getClassName();
                    if (!shortClassName.endsWith("TaskDetailActivity")) {
                        Intent intent = new Intent(BaseActivity.this, TaskDetailActivity.class);
                        intent.putExtra("taskId", taskId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    };

    public LoadingTipsView getLoadingTipsView() {
        return loadingTipsView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int resourceId = getLayoutId();

        // Any exception while inflating or wiring is printed and swallowed, so initViews still
        // runs; for example a layout without back_btn throws here after the content view is
        // already set.
        try {
            rootView = getLayoutInflater().inflate(resourceId, null);
            setContentView(rootView);

            ViewGroup container = (ViewGroup) findViewById(getContainerId());
            // When no container is found, loadingTipsView stays null and the loading-tips methods
            // below do nothing.
            if (container != null) {
                View tips = getLayoutInflater ().inflate(R.layout.layout_loading_tips, null);

                loadingTipsView = (LoadingTipsView) tips;
                loadingTipsView.attachTo(container).setOnRetryListener(this);
                loadingTipsView.setVisibility(View.GONE);
            }
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        }catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last so subclass views exist and a subclass can replace the back_btn listener set
        // above.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get tracker.
        Tracker t = IncentApp.getInstance().getTracker();
        // Set screen name.
        t.setScreenName(getPageName());
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Registration only happens when this permission is granted and an app id exists;
        // otherwise the screen view is still tracked.
        int permission = getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
        boolean hasPermission = permission == PackageManager.PERMISSION_GRANTED;

        if (hasPermission && !TextUtils.isEmpty(IncentApp.getAppId())) {

            TaskManager.getInstance().saveAppUsageTime();
            ActivityRegistry.getInstance().register(this);
            TickScheduler.getInstance().startTicking(this);
            TaskManager.getInstance().refreshIfStale();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(taskRewardAction);
            // A pause and resume without a stop leaves it registered; it is registered once only.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(taskRewardReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(taskRewardReceiver, intentFilter);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whether or not onResume registered anything; the receiver removal is wrapped so a
        // failure there does not escape onStop.
        ActivityRegistry.getInstance().unregister(this);
        TickScheduler.getInstance().stopTicking(this);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(taskRewardReceiver);
        }catch (Exception e){}

    }

    public void showToast(String toast) {
        // Null or empty text shows nothing; the application context is used instead of the
        // activity.
        if (!TextUtils.isEmpty(toast))
            Toast.makeText(IncentApp.getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int id) {
        // Resource ids are positive, so 0 or a negative value shows nothing.
        if (id > 0)
            Toast.makeText(IncentApp.getContext(), id, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Ends the presenter's work with the screen, then closes a still-open loading dialog.
            presenter.stop();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    public void showLoading() {
        // One dialog is created lazily and reused, and show is skipped when it is already visible.
        if (loadingDialog == null) {
           loadingDialog = new LoadingDialog(this);
        }

        if (!loadingDialog.isShowing())  {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismissal waits 1000 ms and is posted on rootView, which onCreate sets; an exception
            // from dismiss, for example after the window is gone, is ignored.
            rootView.postDelayed(new Runnable() {
                public void run() {
                    try {
                        loadingDialog.dismiss();
                    }catch (Exception e) {
                    }
                }
            }, 1000);

        }
    }

    /**
     * Walks the view tree depth-first and returns true on the first EditText whose window
     * rectangle contains the touch; bounds are strict, so with left 100 and width 200 only x from
     * just above 100 to just below 300 counts.
     */
    private boolean isTouchOnEditText(ViewGroup parentView, MotionEvent event) {
        try {
            int childs = parentView.getChildCount();
            for (int i = 0; i < childs; i++) {
                View child = parentView.getChildAt(i);
                if (child instanceof ViewGroup) {
                    if (isTouchOnEditText((ViewGroup) child, event)) {
                        return true;
                    }
                } else if (child instanceof EditText) {
                    int edLocation[] = new int[2];
                    child.getLocationInWindow(edLocation);
                    int left = edLocation[0];
                    int top = edLocation[1];
                    int bottom = top + child.getHeight();
                    int right = left + child.getWidth();
                    if (event.getX() > left && event.getX() < right && event.getY() > top
                            && event.getY() < bottom) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        // On a press, the keyboard is hidden when a focused EditText exists but the touch hits no
        // EditText, or when the topmost fragment reports a touch outside its own EditTexts; the
        // event is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                if (!isTouchOnEditText((ViewGroup) rootView, event)) {
                    hideKeyboard();
                }
            }

            if (dispatchToFragments(event)) {
                hideKeyboard();
            }

            ret = super.dispatchTouchEvent(event);
        } else {
            // Other actions go straight to the window's view hierarchy, and only if none of it
            // consumes the event does onTouchEvent get it.
            Window window = this.getWindow();
            if (window.superDispatchTouchEvent(event)) {
                ret = true;
            } else {
                ret = onTouchEvent(event);
            }
        }

        return ret;
    }

    public boolean dispatchToFragments(MotionEvent event) {
        boolean ound = false;
        try {
            if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                // Walks the list from the end, so only the most recently added non-null fragment
                // is asked.
                for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                    Fragment f = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1 - i);
                    if (f != null) {
                        // A fragment that is not a BaseFragment makes this cast throw, which is
                        // caught and leaves the result false.
                        ound = ((BaseFragment) f).isTouchOutsideEditTexts(event);
                        break;
                    }

                }
            }
        } catch (Exception ex) {
        }
        return ound;
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public final void onRetry(int errorCode) {
        // Final so every retry goes through onLoadingProgress, the hook subclasses override.
        onLoadingProgress(errorCode);
    }

    public void onLoadingProgress(int errorCode) {

    }

    @Override
    public void showLoadingTips(String tipsText) {
        if (getLoadingTipsView() != null)
            getLoadingTipsView().setTipsText(tipsText);
    }

    @Override
    public void showLoadingTipsWithIcon(String tipsText, int resId) {
        // resId is stored as the tips view's retry code alongside the button text.
        if (getLoadingTipsView() != null)
            getLoadingTipsView().setButtonText(tipsText).setRetryCode(resId);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (getLoadingTipsView() != null)
            getLoadingTipsView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String stripNonDigits(final String cs) {
        // Removes every character other than 0 to 9, so "+1 (555) 0100" becomes "15550100".
        final Pattern p = Pattern.compile("[^0-9]");
        final Matcher matcher = p.matcher(cs);
        String stripped = matcher.replaceAll("");
        return stripped.trim().toLowerCase();
    }
}
