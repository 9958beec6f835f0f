/*
 * Runs the invite screen: initView attaches this fragment as the click listener of six views, then
 * creates an InvitePresenter with the fragment as its view and starts it. generateQrCode and
 * showInviteConfig only store the share URL and invite config in fields. onClick later hands the
 * URL to the link dialog and the config to InviteActivity, so either is still null if clicked
 * before its callback has run. showAllInviteText and showInviteRules write straight into views of
 * the layout, while the loading, empty, error and count callbacks do nothing.
 */
package com.ixrodex.incent.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteRule;
import com.ixrodex.incent.presenter.ShareCallback;
import com.ixrodex.incent.presenter2.InvitePresenter;
import com.ixrodex.incent.ui.activity.InviteActivity;
import com.ixrodex.incent.ui.activity.InviteCodeActivity;
import com.ixrodex.incent.ui.activity.InviteRecordActivity;
import com.ixrodex.incent.ui.dialog.InviteLinkDialog;
import com.ixrodex.incent.ui.base.BaseFragment;
import com.ixrodex.incent.view.InviteView;

import java.util.List;

public class InviteFragment extends BaseFragment<ShareCallback> implements View.OnClickListener, InviteView {

    private TextView inviteCountView;
    /**
     * Set only by generateQrCode and passed unchanged to InviteLinkDialog; null until then.
     */
    private String shareUrl;
    private boolean loaded = false;
    /**
     * Set by showInviteConfig and put into a Bundle with putSerializable, so InviteConfig has to
     * be Serializable.
     */
    private InviteConfig inviteConfig;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invite;
    }

    @Override
    public int getTipsLayoutId() {
        // Returns 0 rather than a view id, where InviteRecordFragment returns R.id.tips_layout.
        return 0;
    }

    @Override
    public String getScreenName() {
        return "screen-invite";
    }

    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        return fragment;
    }

    @Override
    public void initView() {
        findView(R.id.text_invite).setOnClickListener(this);
        findView(R.id.layout_share_qrcode).setOnClickListener(this);
        findView(R.id.text_invite_record).setOnClickListener(this);
        findView(R.id.layout_share_QQ).setOnClickListener(this);
        findView(R.id.layout_share_mylink).setOnClickListener(this);
        findView(R.id.img_invite).setOnClickListener(this);
        inviteCountView = (TextView) findView(R.id.invite_count);
        // The presenter exists only after initView has run, which is why startShare has to cope
        // with it being null.
        presenter = new InvitePresenter(this);
        presenter.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_invite:
                // 1 is the only method value startShare acts on.
                startShare(1);
                break;
            case R.id.text_invite_record:
                Intent inviteRecordIntent = new Intent(getActivity(), InviteRecordActivity.class);
                startActivity(inviteRecordIntent);
                break;
            case R.id.img_invite:
                Intent share = new Intent(getActivity(), InviteActivity.class);
                Bundle bundle = new Bundle();
                // The config is nested in its own Bundle under the "bundle" extra, so
                // InviteActivity has to read it from there; it is null if showInviteConfig has not
                // been called yet.
                bundle.putSerializable("inviteConfig", inviteConfig);
                share.putExtra("bundle", bundle);
                startActivity(share);
                break;
            case R.id.layout_share_qrcode:
                Intent inviteCodeIntent = new Intent(getActivity(), InviteCodeActivity.class);
                startActivity(inviteCodeIntent);
                break;
            case R.id.layout_share_mylink:
                // The listener only shows a toast once the dialog reports that the link was
                // copied.
                InviteLinkDialog linkDialog = new InviteLinkDialog(getActivity(), shareUrl, "", new InviteLinkDialog.InviteCopyListener() {
                    @Override
                    public void onCopied() {
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_copy_link_success), Toast.LENGTH_SHORT).show();
                    }
                });
                linkDialog.show();
                break;
            case R.id.layout_share_QQ:
                // The boolean result of joinQQGroup is ignored here, so nothing is shown when no
                // app can open the link.
                joinQQGroup("ft0_olt83kR2p_cg7Ol2mY2ZqGJJrzqv");
                break;
        }
    }

    /** Opens the QQ group join page for the given group key; returns false if QQ can't handle it. */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is concatenated onto the end of a fixed URI without encoding, so it should hold
        // only URL-safe characters.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no installed app handles the URI; catching Exception turns
        // that into a false result instead of a crash.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void generateQrCode(String shareUrl) {
        // Only stores the URL for the link dialog; no view is updated here.
        this.shareUrl = shareUrl;
    }

    @Override
    public void showInviteConfig(InviteConfig config) {
        this.inviteConfig = config;
    }

    /**
     * Any method other than 1 is ignored. With a presenter it requests share mode 0; without one
     * it reposts itself every 200 ms until initView has created the presenter, with no limit on
     * retries.
     */
    public void startShare(int method) {
        if (method == 1) {
            if (presenter != null) {
                presenter.share(getContext(), 0);
            } else {
                // Presenter not created yet; try again shortly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startShare(1);
                    }
                }, 200);
            }
        }
    }

    @Override
    public void showAllInviteText(int code, int coin, double money) {
        TextView inviteCode = (TextView) findView(R.id.text_invite_count);
        TextView inviteMoney = (TextView) findView(R.id.text_invite_money);
        String inviteCodeText = String.format(getString(R.string.text_invite_count), code);
        // money + "" turns the double into text, so 12.5 prints as "12.5" and 3.0 as "3.0"; its
        // slot in text_invite_money has to be a string conversion or String.format throws.
        String inviteMoneyText = String.format(getString(R.string.text_invite_money), coin, money + "");
        inviteCode.setText(inviteCodeText);
        inviteMoney.setText(inviteMoneyText);
    }

    @Override
    public void showInviteRules(List<InviteRule> rules) {
        // Only the first rule's content is shown; a null or empty list leaves the previous text in
        // place.
        if(rules != null && rules.size() > 0){
            InviteRule rule = rules.get(0);
            TextView rulePointText = (TextView) findView(R.id.text_invite_content);
            rulePointText.setText(rule.getContent());
        }
    }

    /**
     * Loading, empty, error and count callbacks change nothing on this screen.
     */
    @Override
    public void onInviteLoading() {
    }

    @Override
    public void onInviteEmpty() {
    }

    @Override
    public void onInviteError() {
    }

    @Override
    public void showInviteCounts(int count, int percent) {
    }
}
