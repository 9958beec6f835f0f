package com.ixrodex.incent.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteRule;
import com.ixrodex.incent.presenter.ShareCallback;
import com.ixrodex.incent.presenter2.InvitePresenter;
import com.ixrodex.incent.ui.adapter.InviteAdapter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.view.InviteView;

import java.util.List;

// 邀请好友列表页面
public class InviteActivity extends BaseActivity implements View.OnClickListener,
        InviteView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    // 默认邀请好友列表
    @Override
    public void initViews() {
        // The config is expected as "inviteConfig" inside a "bundle" extra. If either is missing,
        // this line or the next throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        InviteConfig inviteConfig = (InviteConfig) bundle.getSerializable("inviteConfig");
        findViewById(R.id.img_close).setOnClickListener(this);
        ListView inviteListView = (ListView) findViewById(R.id.list_view);
        InviteAdapter adapter = new InviteAdapter(this);
        inviteListView.setAdapter(adapter);
        // A null or empty content list leaves the adapter empty.
        if (inviteConfig.getContents() != null && inviteConfig.getContents().size() > 0) {
            adapter.addInvites(inviteConfig.getContents());
        }
        TextView textInviteContent = (TextView) findViewById(R.id.text_invite_record_content);
        textInviteContent.setText(inviteConfig.getActivity_rules());
        //活动时间
        TextView textActivityTime = (TextView) findViewById(R.id.text_activity_time);
        // Start and end times are shown exactly as stored, joined by "-".
        textActivityTime.setText("活动时间：" + inviteConfig.getStart_time() + "-" + inviteConfig.getEnd_time());
        TextView tvCoinInfo = (TextView) findViewById(R.id.text_invited_coin_info);
        TextView tvInviteNum = (TextView) findViewById(R.id.text_invited_num);
        tvCoinInfo.setText(inviteConfig.getInvited_coin_info());
        // The empty-string prefix makes the count text. Passing the int alone would pick
        // setText(int), which treats it as a resource id.
        tvInviteNum.setText("" + inviteConfig.getInvited_num());
        findViewById(R.id.text_invite).setOnClickListener(this);
        presenter = new InvitePresenter(this);
        presenter.start();
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.text_invite:
                openInviteDialog();
                break;
        }
    }

    /**
     * Each tap shares with type 0 through the presenter that loaded the invite text.
     */
    private void openInviteDialog() {
        ShareCallback presenter = (ShareCallback) this.presenter;
        if (presenter != null) {
            presenter.share(this, 0);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openInviteDialog();
                }
            }, 200L);
        }
    }

    /**
     * These InviteView callbacks do nothing here. The page is drawn only from the config passed in
     * the intent.
     */
    @Override
    public void showInviteCounts(int pendingCount, int inviteCount) {

    }

    @Override
    public void showAllInviteText(int total, int registered, double percent) {

    }

    @Override
    public void generateQrCode(String text) {

    }

    @Override
    public void showInviteRules(List<InviteRule> inviteRules) {

    }

    @Override
    public void onInviteEmpty() {

    }

    @Override
    public void onInviteLoading() {

    }

    @Override
    public void onInviteError() {

    }

    @Override
    public void showInviteConfig(InviteConfig inviteConfig) {

    }
}
