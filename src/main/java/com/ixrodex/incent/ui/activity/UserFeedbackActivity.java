/*
 * Feedback form: initViews wires the back and submit buttons and starts a UserFeedbackPresenter.
 * The presenter can prefill the email field through showEmail, receives the three typed fields on
 * submit, and reports success through onFeedbackSuccess, which thanks the user and closes the
 * screen.
 */
package com.ixrodex.incent.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.ixrodex.incent.R;
import com.ixrodex.incent.presenter.CodeCallback;
import com.ixrodex.incent.presenter2.UserFeedbackPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.view.FeedbackView;

public class UserFeedbackActivity extends BaseActivity<CodeCallback> implements View.OnClickListener, FeedbackView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    public void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        // The presenter is created before any click can reach it, because onClick calls
        // submitFeedback on it.
        presenter = new UserFeedbackPresenter(this);
        presenter.start();
    }

    @Override
    public String getPageName() {
        return "screen-feedback";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.commit_btn:
                // The fields are passed exactly as typed, including empty strings. Any checking is
                // left to the presenter.
                String email = ((EditText)findViewById(R.id.email_edit)).getText().toString();
                String title = ((EditText)findViewById(R.id.title_edit)).getText().toString();
                String content = ((EditText)findViewById(R.id.content_edit)).getText().toString();
                presenter.submitFeedback(email,title,content);
                break;
        }
    }

    @Override
    public void showEmail(String email) {
        ((EditText)findViewById(R.id.email_edit)).setText(email);
    }

    /**
     * Shows the thank-you toast before finish, so the message stays visible after the screen
     * closes.
     */
    @Override
    public void onFeedbackSuccess() {
        showToast(getResources().getString(R.string.text_thank_feedback));
        finish();
    }

    @Override
    public int getContainerId() {
        return 0;
    }
}
