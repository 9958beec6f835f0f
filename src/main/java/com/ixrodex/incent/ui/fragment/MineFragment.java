/*
 * Builds the user's profile menu: each of seven buttons queues an analytics event through
 * EventBatcher, then either opens an activity or, for the version button, asks MinePresenter to
 * check the version. The presenter is created in initView but started in every onResume, so start
 * runs each time the screen comes back. setNickname writes whatever value it receives into the
 * user id view. onResume also reads a flag from the "qa" preferences to hide a marker view that
 * lives in the host activity.
 */
package com.ixrodex.incent.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.presenter.VersionCallback;
import com.ixrodex.incent.presenter2.MinePresenter;
import com.ixrodex.incent.reward.DeviceInfo;
import com.ixrodex.incent.ui.activity.InviteRecordActivity;
import com.ixrodex.incent.ui.activity.PointChangeRecordActivity;
import com.ixrodex.incent.ui.activity.PointExchangeRecordActivity;
import com.ixrodex.incent.ui.activity.QaActivity;
import com.ixrodex.incent.ui.activity.UserFeedbackActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;
import com.ixrodex.incent.ui.base.BaseFragment;
import com.ixrodex.incent.view.MainView;

public class MineFragment extends BaseFragment<VersionCallback> implements View.OnClickListener, MainView {
    private TextView userIdView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public String getScreenName() {
        return "screen-my";
    }

    @Override
    public int getTipsLayoutId() {
        return 0;
    }

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void initView() {
        findView(R.id.user_info_btn).setOnClickListener(this);
        findView(R.id.point_record_btn).setOnClickListener(this);
        findView(R.id.invite_record_btn).setOnClickListener(this);
        findView(R.id.exchange_record_btn).setOnClickListener(this);
        findView(R.id.qa_btn).setOnClickListener(this);
        findView(R.id.user_feedback_btn).setOnClickListener(this);
        findView(R.id.check_version_btn).setOnClickListener(this);
        // Kept as a field because setNickname writes into it later.
        userIdView = (TextView) findView(R.id.user_id_text);
        TextView version = (TextView) findView(R.id.version_text);
        // The version text is set once, when the views are built.
        version.setText(DeviceInfo.getVersionName());
        // The presenter is not started here; onResume calls presenter.start() without a null
        // check, so initView has to run first.
        presenter = new MinePresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getActivity().getSharedPreferences("qa", 0);
        // When isNew is missing or 0 the marker is hidden; any other value leaves it as it was.
        if (settings.getInt("isNew", 0) == 0) {
            // view_point is looked up in the activity, not the fragment, so it has to exist in the
            // host activity's layout.
            getActivity().findViewById(R.id.view_point).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_record_btn:
                // Every button except the version button tags its event with IncentApp.getAppId().
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-exchange-record", IncentApp.getAppId()));
                Intent exchangeRecordIntent = new Intent(getContext(), PointExchangeRecordActivity.class);
                startActivity(exchangeRecordIntent);
                break;
            case R.id.user_info_btn:
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-user-info", IncentApp.getAppId()));
                Intent userInfoIntent = new Intent(getContext(), UserInfoActivity.class);
                startActivity(userInfoIntent);
                break;
            case R.id.point_record_btn:
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-point-record", IncentApp.getAppId()));
                Intent pointIntent = new Intent(getContext(), PointChangeRecordActivity.class);
                startActivity(pointIntent);
                break;
            case R.id.invite_record_btn:
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-invite-record", IncentApp.getAppId()));
                Intent inviteIntent = new Intent(getContext(), InviteRecordActivity.class);
                startActivity(inviteIntent);
                break;
            case R.id.qa_btn:
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-common-problem", IncentApp.getAppId()));
                Intent qaIntent = new Intent(getContext(), QaActivity.class);
                startActivity(qaIntent);
                break;
            case R.id.user_feedback_btn:
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-user-feedback", IncentApp.getAppId()));
                Intent feedbackIntent = new Intent(getContext(), UserFeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.check_version_btn:
                // The version event uses the constructor without an app id and opens no activity.
                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("my-version-update"));
                presenter.checkVersion(false);
                break;
        }
    }

    @Override
    public void setNickname(String userId) {
        // The argument goes into user_id_text unchanged.
        userIdView.setText(userId);
    }
}
