/*
 * Runs the invite screen. start fires requests for the invite code, invite rules, invite count and
 * invite config, and registers for invite updates from InviteManager until stop. Every answer
 * comes through onSuccess and is routed by request tag to the matching view call. The copy text
 * from the invite code answer is kept for sharing. A bind code answer goes through checkBindState,
 * which decides whether the bind dialog closes, is offered or is refused.
 */
package com.ixrodex.incent.presenter2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.InviteInteractor;
import com.ixrodex.incent.interactor.impl.InviteInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteModel;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.presenter.ShareCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.task.InviteManager;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.view.InviteView;

import java.util.List;

public class InvitePresenter extends BasePresenter<InviteView, BaseResponseModel>
        implements InviteManager.InviteListener, ShareCallback {
    private InviteInteractor inviteInteractor;
    /**
     * Copy text from the last invite code answer whose URL was not empty; until then it is null,
     * and that null is what a share would attach.
     */
    private String shareText;
    /**
     * The bind code from the getBindCode answer; an empty or null value means the user is not
     * bound yet.
     */
    private String bindCode;

    public InvitePresenter(InviteView view) {
        super(view);
    }

    public InviteInteractor getInviteInteractor() {
        if (inviteInteractor == null) {
            inviteInteractor = new InviteInteractorImpl();
        }
        return inviteInteractor;
    }

    @Override
    public void start() {
        // None of these requests is stored in subscription, so stop does not cancel them.
        String userId = IncentApp.getInstance().getSettingModel().getId();

        getInviteInteractor().getInviteCode(userId, this);
        getInviteInteractor().getInviteRuleList(3, this);
        getInviteInteractor().getInviteCount(userId, 0, this);

        getInviteInteractor().getInviteConfig(userId,1, this);

        // Paired with removeListener in stop; while registered, onInviteUpdated forwards the
        // totals to the view.
        InviteManager.getInstance().addListener(this);
    }

    @Override
    public void stop() {
        super.stop();
        InviteManager.getInstance().removeListener(this);
    }

    @Override
    public void onSuccess(BaseResponseModel baseResponseModel) {
        super.onSuccess(baseResponseModel);
        if ("getInviteCode".equals(baseResponseModel.getRequestTag())) {
            InviteModel invite = (InviteModel) baseResponseModel;
            // A missing URL leaves both the QR code and shareText as they were.
            if (!TextUtils.isEmpty(invite.getUrl())) {
                view.generateQrCode(invite.getUrl());
                shareText = invite.getCopy_write();
            }
        }
        if ("getBindCode".equals(baseResponseModel.getRequestTag())) {
            InviteModel invite = (InviteModel) baseResponseModel;
            // Stored before checkBindState reads it.
            bindCode = invite.getBind_code();
            checkBindState();
        }
        if ("getInviteRuleList".equals(baseResponseModel.getRequestTag())) {
            InviteModel invite = (InviteModel) baseResponseModel;
            // An empty or null rule list leaves the view's rules untouched.
            if (invite.getContents() != null && invite.getContents().size() > 0) {
                view.showInviteRules(invite.getContents());
            }
        }
        if ("bindInviteCode".equals(baseResponseModel.getRequestTag())) {
            view.showToast(R.string.bind_invite_code_success);
            // A successful bind closes the dialog in the same way an existing bind code does.
            view.onInviteEmpty();
        }
        if ("getInviteCount".equals(baseResponseModel.getRequestTag())) {
            InviteModel inviteModel = (InviteModel) baseResponseModel;
            view.showAllInviteText(inviteModel.getCount(),inviteModel.getCoin(),inviteModel.getUsd());
        }
        if ("getUserAllPoint".equals(baseResponseModel.getRequestTag())) {
            PointModel pointModel = (PointModel) baseResponseModel;
            view.showInviteCounts(pointModel.getTask(), pointModel.getCoin());
        }
        if ("getInviteConfig".equals(baseResponseModel.getRequestTag())) {
            InviteConfig inviteConfig = (InviteConfig) baseResponseModel;
            view.showInviteConfig(inviteConfig);
            System.out.print(inviteConfig.getEnd_time());
            System.out.print(inviteConfig.getStart_time());
        }
    }

    @Override
    public void share(Context context, int index) {
        // Index 0 sends shareText as text/plain; every other index takes the second branch, which
        // sets an image/jpg type.
        if (index == 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_to)));
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_to)));
        }
    }

    public void checkBindState() {
        // already bound: close the dialog; otherwise binding is offered only within three days of account creation
        if (!TextUtils.isEmpty(bindCode)) {
            view.onInviteEmpty();
        } else {
            try {
                // Reads the cached user info JSON from preferences. If the value is missing or
                // cannot be parsed, the failure is thrown inside this try, and the empty catch
                // leaves the view unchanged.
                UserInfo userInfo = new Gson().fromJson(
                        PrefUtils.getStringOrNull("CacheData_initUserInfo"), UserInfo.class);
                // created_at is in seconds and is scaled to milliseconds. The limit is 3 ×
                // 86,400,000 = 259,200,000 ms, which fits in an int. For example, an account
                // created four days before the server time is past the limit and gets
                // onInviteError.
                if (TickScheduler.getInstance().getServerTime()
                        - userInfo.getCreated_at() * 1000L > 1000 * 60 * 60 * 24 * 3) {
                    view.onInviteError();
                } else {
                    view.onInviteLoading();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onInviteUpdated(int count, int point, double money) {
        view.showAllInviteText(count,point,money);
    }

    @Override
    public void onMessagesReceived(List<String> message) {

    }
}
