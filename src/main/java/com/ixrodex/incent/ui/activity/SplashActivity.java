/*
 * Shows activity_splash and hands the work to a SplashPresenter, which initViews creates and
 * starts. The presenter calls back through SplashView. showGuide reveals the guide layout.
 * navigateToMain opens MainActivity and finishes this screen, so Back does not return to it. The
 * bind button sends the typed invite code to the presenter's showMessage, and the skip button
 * calls reload.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixrodex.incent.R;
import com.ixrodex.incent.presenter.ListCallback;
import com.ixrodex.incent.presenter2.SplashPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.view.SplashView;

/**
 * The launcher: asks the server for the app settings, then shows the guide to a new user, where an
 * invite code can be bound or skipped, or goes on to the main screen.
 */
public class SplashActivity extends BaseActivity<ListCallback> implements SplashView, View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "screen-splash";
    }

    @Override
    public void initViews() {
        findViewById(R.id.bind_btn).setOnClickListener(this);
        findViewById(R.id.skip_btn).setOnClickListener(this);
        // The presenter is created only here, after the click handlers are set, and the handlers
        // use it.
        presenter = new SplashPresenter(this);
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_btn:
                // The code is passed exactly as typed: untrimmed, and possibly empty.
                presenter.showMessage(((EditText) findViewById(R.id.invite_code_edit)).getText().toString());
                break;
            case R.id.skip_btn:
                presenter.reload();
                break;
        }
    }

    @Override
    public void showGuide() {
        findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
