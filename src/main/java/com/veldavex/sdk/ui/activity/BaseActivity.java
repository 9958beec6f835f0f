/*
 * Serves as the base for the SDK's screens. It fixes the orientation at creation, shows and hides
 * a single progress dialog, swaps two views and routes errors. It also keeps the last click time
 * so that subclasses can ignore rapid repeated taps.
 */
package com.veldavex.sdk.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.veldavex.sdk.R;
import com.veldavex.sdk.errors.ErrorCode;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.utils.AppUtils;
import com.veldavex.sdk.ui.view.ErrorView;

public class BaseActivity extends Activity {
    /**
     * The dialog currently shown, or null when none is open; showProgress sets it and hideProgress
     * clears it.
     */
    protected ProgressDialog progressDialog;
    /**
     * Milliseconds since the epoch of the last recorded click; it stays 0 until the first update.
     */
    protected long lastClickTime = 0;

    /**
     * Default orientation is portrait. Subclasses override this to ask for landscape.
     */
    protected int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getOrientation();
        // Only sensor landscape is honoured. Any other value returned by getOrientation yields
        // portrait.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * With toggleState true the second view shows and the first is removed from layout; false does
     * the reverse, so exactly one of the two is visible.
     */
    protected void toggleViews(View first, View second, boolean toggleState) {
        if (toggleState) {
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
        } else {
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
        }
    }

    /**
     * Because no ErrorView is passed, only configuration errors have any effect here.
     */
    protected void handleError(SdkException error) {
        showError(error, null);
    }

    protected void showError(SdkException error, ErrorView errorView) {
        // Configuration errors close the activity. Other errors are shown only when an ErrorView
        // is given, and are otherwise dropped.
        if (error.getCode() == ErrorCode.CONFIGURATION) {
            finish();
        } else if (errorView != null) {
            errorView.showMessage(error.getMessage());
        }
    }

    /**
     * With lastClickTime 1000 and now 1300 the gap is 300, so this returns false; at 1500 it
     * returns true. Passing false only checks and leaves the recorded time as it was.
     */
    public boolean checkDebounce(boolean updateTime) {
        // True when more than 450 ms passed since the last recorded click. The first call always
        // passes because lastClickTime starts at 0. The time is updated only after the comparison.
        boolean isDebounce = System.currentTimeMillis() - lastClickTime > 450;
        if (updateTime) {
            updateLastClick();
        }
        return isDebounce;
    }

    protected void updateLastClick() {
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * The color comes from ot_header_dg and is multiplied into the progress bar's indeterminate
     * drawable, tinting it in place.
     */
    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        try {
            int color = AppUtils.getColor(context, R.color.ot_header_dg);
            // Failures while tinting are caught and logged, so a missing drawable cannot stop the
            // screen.
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void showProgress() {
        try {
            // Dismisses any open dialog first, so at most one progress dialog exists.
            hideProgress();
            // The dialog has no title and shows an indeterminate spinner.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.wait_a_moment), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so repeated hide calls do nothing.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
