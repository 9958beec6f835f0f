/*
 * Base fragment that inflates its layout once, can put a loading-tips panel inside one container
 * view, and forwards loading, toast and retry calls. onCreateView caches the root view, so
 * initView runs only on the first call and later calls return the same tree. The panel goes into
 * the view whose id is getTipsLayoutId() and starts hidden. The tips methods do nothing when no
 * panel was made, and showLoading and hideLoading delegate to the host BaseActivity. Retry clicks
 * travel from LoadingTipsView.onClick through onRetry to onStatusCode, which subclasses override,
 * and presenter is stopped in onDestroy.
 */
package com.ixrodex.incent.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.presenter.base.Lifecycle;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.widget.LoadingTipsView;
import com.ixrodex.incent.view.base.BaseView;

public abstract class BaseFragment<T extends Lifecycle> extends Fragment implements LoadingTipsView.OnRetryListener, BaseView {
    /**
     * Assigned by subclasses; onDestroy stops it when it is non-null.
     */
    protected T presenter;
    /**
     * Kept for the life of the fragment instance, so a second onCreateView returns this same tree
     * instead of inflating again.
     */
    private View rootView;
    private LoadingTipsView loadingTipsView;

    public abstract int getLayoutId();

    public abstract int getTipsLayoutId();

    public abstract void initView();

    public abstract String getScreenName();

    public LoadingTipsView getLoadingTipsView(){
        return loadingTipsView;
    }

    /**
     * Returns null when called before onCreateView has inflated the root.
     */
    protected View findView(int id){
        if(rootView == null) return null;
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            try{
                // If the id is not found, containerView is null and no panel is made. If the view
                // is not a ViewGroup, the cast throws, the catch below ignores it, and the
                // fragment also has no panel.
                ViewGroup containerView = (ViewGroup)rootView.findViewById(getTipsLayoutId());
                if(containerView != null) {
                    // Inflated without a parent because attachTo adds it to the container with
                    // MATCH_PARENT params.
                    loadingTipsView = (LoadingTipsView) inflater.inflate(R.layout.layout_loading_tips, null);
                    loadingTipsView.attachTo(containerView).setOnRetryListener(this);
                    // Hidden until setLoadingVisible(true).
                    loadingTipsView.setVisibility(View.GONE);
                }
            }catch(Exception e){
            }
            // Runs after rootView and the panel exist, so findView and getLoadingTipsView already
            // work inside initView.
            initView();
        }
        return rootView;
    }

    public void onLoadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    public void onItemSelected(int item) {

    }

    @Override
    public void showLoading() {
        // Fails when the host is not a BaseActivity or the fragment is detached and getActivity()
        // is null; the exception is caught, so the call then does nothing.
        try{
            ((BaseActivity) getActivity()).showLoading();
        }catch(Exception e){

        }
    }

    @Override
    public void hideLoading() {
        try{
            ((BaseActivity) getActivity()).hideLoading();
        }catch(Exception e){

        }
    }

    @Override
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
        }
    }

    @Override
    public void showToast(int msgId) {
        // Only positive ids are shown, so 0 or a negative value shows no toast. The toast uses the
        // application context from IncentApp.
        if (msgId > 0) {
            Toast.makeText(IncentApp.getContext(), msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击到edittext以外
     */
    public boolean isTouchOutsideEditTexts(MotionEvent event) {
        // getView() is the root; when it is null the search below throws inside its try, returns
        // false, and this method returns true.
        return !isTouchOnEditText((ViewGroup) getView(), event);
    }

    /**
     * Depth-first search of nested ViewGroups. The EditText bounds come from getLocationInWindow,
     * so event coordinates must be window-relative. Comparisons are strict: for an EditText at
     * (100,200) sized 300x50, x=150,y=220 is inside, but x=100 lies on the edge and counts as
     * outside.
     */
    private boolean isTouchOnEditText(ViewGroup parentView, MotionEvent event) {
        try {
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View view = parentView.getChildAt(i);
                if (view instanceof ViewGroup) {
                    if (isTouchOnEditText((ViewGroup) view, event)) {
                        return true;
                    }
                } else if (view instanceof EditText) {
                    int[] viewLocation = new int[2];
                    view.getLocationInWindow(viewLocation);
                    int left = viewLocation[0];
                    int top = viewLocation[1];
                    int bottom = top + view.getHeight();
                    int right = left + view.getWidth();
                    if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                        return true;
                    }
                }
            }

        }catch(Exception e){

        }
        return false;
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        // Child fragment manager, so fragments shown through it are nested in this fragment.
        return getChildFragmentManager();
    }

    @Override
    public final void onRetry(int code) {
        // Final so that retry clicks always reach onStatusCode. The code is the one given to
        // showLoadingTipsWithIcon.
        onStatusCode(code);
    }

    /**
     * No-op by default; subclasses override it to act on the retry code.
     */
    public void onStatusCode(int code) {

    }

    @Override
    public void showLoadingTips(String msg) {
        // All three tips methods skip silently when the layout had no tips container.
        if (getLoadingTipsView() != null) {
            getLoadingTipsView().setTipsText(msg);
        }
    }

    @Override
    public void showLoadingTipsWithIcon(String btnText, int retryCode) {
        if (getLoadingTipsView() != null) {
            // The code is kept by the panel and comes back through onRetry when its button is
            // clicked.
            getLoadingTipsView().setButtonText(btnText).setRetryCode(retryCode);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (getLoadingTipsView() != null) {
            getLoadingTipsView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
