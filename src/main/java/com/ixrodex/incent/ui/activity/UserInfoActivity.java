/*
 * Shows the user's profile (email, nickname, gender, country) and lets each field be edited:
 * email, nickname and country open other activities and come back through onActivityResult, while
 * gender is picked in a dialog. Each edit is written into a local UserInfo and the visible text,
 * and gender and country changes are also sent at once through the presenter's commitUserInfo. The
 * presenter is started once, on the first onResume, and hands results back through showUserInfo
 * and showUserId. When the screen is opened with a "task" extra, a commit button appears that
 * checks all four fields are set before asking the presenter to submit the task.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.country.CountryCode;
import com.ixrodex.incent.presenter2.BaseUserInfoPresenter;
import com.ixrodex.incent.presenter.DownloadCallback;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.dialog.GenderDialogFragment;
import com.ixrodex.incent.view.UserInfoView;

public class UserInfoActivity extends BaseActivity<DownloadCallback> implements View.OnClickListener, UserInfoView {

    private TextView emailText;
    private TextView nickText;
    private TextView genderText;
    private TextView countryText;

    //only for task
    private IncentMineTask task;

    /**
     * Cleared on the first onResume so the profile is fetched once; returning from an edit screen
     * resumes without reloading, which keeps the locally edited values.
     */
    private boolean shouldLoadData = true;
    /**
     * Null until the presenter delivers a profile or getUserInfoOrDefault creates an empty one.
     */
    private UserInfo userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initViews() {
        // This replaces the back-button listener that BaseActivity.onCreate set just before
        // calling initViews; both end in onBackPressed.
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.modify_country_btn).setOnClickListener(this);
        findViewById(R.id.modify_email_btn).setOnClickListener(this);
        findViewById(R.id.modify_gender_btn).setOnClickListener(this);
        findViewById(R.id.modify_nick_btn).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.email_text);
        nickText = (TextView) findViewById(R.id.nick_text);
        genderText = (TextView) findViewById(R.id.user_gender);
        countryText = (TextView) findViewById(R.id.country_text);

        Intent intent = getIntent();
        // Without a "task" extra the commit button stays hidden, so the commit path, and with it
        // onCommitSuccess, only runs when task is set.
        if (intent.hasExtra("task")) {
            task = (IncentMineTask) intent.getSerializableExtra("task");
        }

        if (task != null) {
            findViewById(R.id.commit_btn).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.commit_btn).setVisibility(View.GONE);
        }

        // Created here because BaseActivity calls initViews from onCreate, so the presenter exists
        // before onResume calls start.
        presenter = new BaseUserInfoPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLoadData) {
            shouldLoadData = false;
            presenter.start();
        }
    }

    @Override
    public String getPageName() {
        return "screen-user-info";
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        final int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.commit_btn:
                // Only the first missing field is reported, in this order; getUserInfoOrDefault
                // has already made userInfo non-null for the later checks, and a gender of 0
                // counts as not set.
                if (TextUtils.isEmpty(getUserInfoOrDefault().getEmail())) {
                    showToast(R.string.text_no_set_email);
                }else if (TextUtils.isEmpty(userInfo.getNickname())) {
                    showToast(R.string.text_no_set_nickname);
                }else if (userInfo.getGender() == 0) {
                    showToast(R.string.text_no_set_sex);
                }else if (TextUtils.isEmpty(userInfo.getCountry_code())) {
                    showToast(R.string.text_no_set_country);
                }else {
                    presenter.submitTaskComplete();
                }

                break;
            case R.id.modify_email_btn:
                String email = emailText.getText().toString();

                intent = ModifyUserInfoActivity.createIntent(getBaseContext(), ModifyUserInfoActivity.InfoType.EMAIL, email);
                intent.putExtra("isEmailBind", getUserInfoOrDefault().getEmail_bind());
                // Request codes 1, 2 and 3 must match the cases in onActivityResult.
                startActivityForResult(intent, 1);

                break;
            case R.id.modify_nick_btn:
                String nick = nickText.getText().toString();
                intent = ModifyUserInfoActivity.createIntent(getBaseContext(), ModifyUserInfoActivity.InfoType.NICKNAME, nick);
                startActivityForResult(intent, 2);
                break;
            case R.id.modify_gender_btn:
                // The dialog opens with the current gender, and its two callbacks map male to 1
                // and female to 2.
                new GenderDialogFragment().setGender(getUserInfoOrDefault().getGender()).setListener(new GenderDialogFragment.GenderListener() {
                    @Override
                    public void onMaleSelected() {
                        updateGender(1);
                    }

                    @Override
                    public void onFemaleSelected() {
                        updateGender(2);
                    }
                }).show(getSupportFragmentManager(), "genderDialog");
                break;
            case R.id.modify_country_btn:

                String countryCode = getUserInfoOrDefault().getCountry_code();
                startActivityForResult(SelectCountryActivity.createIntent(getBaseContext(), countryCode), 3);
                break;

        }
    }

    /**
     * Only the gender is sent, with nulls for the other fields; any value other than 1 is
     * displayed as female.
     */
    private void updateGender(int gender) {
        getUserInfoOrDefault().setGender(gender);
        genderText.setText(gender == 1 ? R.string.gender_male :  R.string.gender_female);
        presenter.commitUserInfo(null, null, getUserInfoOrDefault().getGender(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves both the model and the text untouched; email and nickname are
        // only stored and shown, while a new country is also committed at once, passing 0 for
        // gender.
        if (resultCode == RESULT_OK) {
            String content;
            switch (requestCode) {
                case 1:
                    content = data.getStringExtra("data");
                    getUserInfoOrDefault().setEmail(content);
                    emailText.setText(content);
                    break;
                case 2:
                    content = data.getStringExtra("data");
                    getUserInfoOrDefault().setNickname(content);
                    nickText.setText(content);
                    break;
                case 3: //SELECT COUNTRY
                    String code = data.getStringExtra("code");
                    // stringId is the resource id of the country name shown in countryText.
                    int resId = data.getIntExtra("stringId", 0);
                    getUserInfoOrDefault().setCountry_code(code);
                    countryText.setText(resId);
                    presenter.commitUserInfo(null, null, 0, code);
                    break;
            }
        }
    }

    @Override
    public void showUserId(String userId) {
        TextView userIdText = (TextView) findViewById(R.id.user_id_text);
        userIdText.setText(userId);
    }

    /**
     * Until showUserInfo has stored a profile, this keeps an empty UserInfo, so what is set on it
     * before the profile loads is kept until then.
     */
    private UserInfo getUserInfoOrDefault() {
        return userInfo == null ? (userInfo = new UserInfo()) : userInfo;
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;
           emailText.setText(userInfo.getEmail());
           nickText.setText(userInfo.getNickname());
           int gender = userInfo.getGender();
           // 0 shows blank, 1 male and any other value female, matching the 1 and 2 that
           // updateGender stores.
           genderText.setText(gender == 0 ? "" : gender == 1 ? getString(R.string.gender_male) : getString(R.string.gender_female));
            String countryCode = userInfo.getCountry_code();
            // If the name lookup throws one of these, countryText keeps whatever it showed before.
            try {
                countryText.setText(CountryCode.getCountryNameByCode(countryCode));
            } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException e) {
            }
        }

    }

    @Override
    public void onCommitSuccess() {
        // The success text is a format string filled with the task's points; the screen closes
        // after the toast.
        showToast(String.format(getResources().getString(R.string.text_commit_user_info_success), task.getPoint()));
      finish();
    }

    @Override
    public void onPointsLoaded(PointModel points) {

    }

    @Override
    public IncentMineTask getTask() {
        return task;
    }

    @Override
    public int getContainerId() {
        // BaseActivity attaches its loading-tips overlay only when findViewById of this id returns
        // a container.
        return 0;
    }
}
