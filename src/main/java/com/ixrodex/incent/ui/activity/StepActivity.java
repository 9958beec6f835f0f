/*
 * A screen holding only its layout: it shows activity_step, sets nothing up in initViews, and
 * reports the page name "screen-step".
 */
package com.ixrodex.incent.ui.activity;

import com.ixrodex.incent.R;
import com.ixrodex.incent.ui.activity.base.BaseActivity;

/**
 * Opened when a task is not open in the user's country: the steps that make tasks of a country
 * doable.
 */
public class StepActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_step;
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void initViews() {
    }

    @Override
    public String getPageName() {
        return "screen-step";
    }
}
