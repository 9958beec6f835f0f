/*
 * Edits a single user field, either the email or the nickname, chosen by the "type" extra that
 * createIntent writes from InfoType. initViews reads the type and the starting value and sets the
 * labels for that mode. The commit button checks the input and sends it through
 * UserInfoCommitPresenter. onCommitSuccess returns the trimmed value to the caller under "data"
 * with RESULT_OK, and the other UserInfoView callbacks do nothing here.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.presenter2.UserInfoCommitPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.view.UserInfoView;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, UserInfoView {
    /**
     * Holds InfoType.toString() of the mode, "EMAIL" or "NICKNAME"; any other value is handled as
     * a nickname edit.
     */
    private String type;
    private String defaultValue;
    /**
     * Set on each commit click and read back in onCommitSuccess as the result value.
     */
    private String inputValue;

    /**
     * The constant names of this enum are what travel in the intent and what is compared against
     * type.
     */
    public enum InfoType {
        EMAIL, NICKNAME
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_user_info;
    }

    @Override
    public void showUserId(String message) {

    }

    @Override
    public void showUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onCommitSuccess() {
        if (InfoType.EMAIL.toString().equals(type)) {

        }
        Intent intent = new Intent();
        intent.putExtra("data", inputValue);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onPointsLoaded(PointModel pointModel) {

    }

    @Override
    public String getPageName() {
        // The page name is built from the lowercased type, so EMAIL gives "screen-edit-email";
        // type must already be set when this is called.
        return "screen-edit-" + type.toString().toLowerCase();
    }

    @Override
    public IncentMineTask getTask() {
        return null;
    }

    /**
     * createIntent does not set "isEmailBind", so an email screen opened through it shows the
     * bind-email texts unless the caller adds that extra.
     */
    public static Intent createIntent(Context context, InfoType type, String data) {
        Intent intent = new Intent(context, ModifyUserInfoActivity.class);
        intent.putExtra("type", type.toString());
        intent.putExtra("default", data);
        return intent;
    }

    @Override
    public void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        type = getIntent().getStringExtra("type");
        defaultValue = getIntent().getStringExtra("default");
        if (InfoType.EMAIL.toString().equals(type)) {
            // An isEmailBind of 0, which is also the default when the extra is absent, selects the
            // bind-email texts; any other value selects the change-email texts.
            int isEmailBind = getIntent().getIntExtra("isEmailBind", 0);
            setupEmailView(isEmailBind);
        } else {
            setupNicknameView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                onBackPressed();
            }
            break;
            case R.id.commit_btn: {
                EditText editText = (EditText) findViewById(R.id.edit_text);
                // The value is trimmed first. An email must be non-empty and match
                // Patterns.EMAIL_ADDRESS, while a nickname only has to be non-empty; any failure
                // shows a toast and stops the commit.
                inputValue = editText.getText().toString().trim();
                if (InfoType.EMAIL.toString().equals(type)) {
                    if (TextUtils.isEmpty(inputValue)) {
                        showToast(R.string.input_email_hint);
                        return;
                    }
                    if (!Patterns.EMAIL_ADDRESS.matcher(inputValue).matches()) {
                        showToast(R.string.email_format_error);
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(inputValue)) {
                        showToast(R.string.input_nickname_hint);
                        return;
                    }
                }
                // Only the edited field is filled in; the other field argument is null, and the
                // last two arguments are 0 and null.
                if (InfoType.EMAIL.toString().equals(type)) {
                    new UserInfoCommitPresenter(this).commitUserInfo(inputValue, null, 0, null);
                } else {
                    new UserInfoCommitPresenter(this).commitUserInfo(null, inputValue, 0, null);
                }
            }
            break;
            default:
                break;
        }
    }

    private void setupEmailView(int isEmailBind) {
        // The same string resource is used for the title, the hint line and the commit button.
        int titleRes = isEmailBind == 0 ? R.string.bind_email : R.string.change_email;
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(titleRes);
        EditText editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint(R.string.email);
        editText.setText(defaultValue);
        TextView hintText = (TextView) findViewById(R.id.hint_text);
        hintText.setText(titleRes);
        TextView commitBtn = (TextView) findViewById(R.id.commit_btn);
        commitBtn.setText(titleRes);
        commitBtn.setOnClickListener(this);
    }

    private void setupNicknameView() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.modify_nickname);
        EditText editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint(R.string.nickname);
        editText.setText(defaultValue);
        TextView hintText = (TextView) findViewById(R.id.hint_text);
        hintText.setText(R.string.modify_nickname);
        TextView commitBtn = (TextView) findViewById(R.id.commit_btn);
        commitBtn.setText(R.string.modify_commit);
        commitBtn.setOnClickListener(this);
    }
}
