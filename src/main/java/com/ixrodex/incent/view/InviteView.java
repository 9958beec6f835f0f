/*
 * The invite screen contract: it gets a URL to render as a QR code, the rules, the config, overall
 * totals as count, coins and money, task counts, and exactly one of three calls for the
 * invite-code state: loading, empty or error.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteRule;
import com.ixrodex.incent.view.base.BaseView;

/**
 * A screen of InvitePresenter: the invite link, rules, stats, points and config, and the state of
 * binding an invite code.
 */
public interface InviteView extends BaseView {
    void generateQrCode(String inviteUrl);
    void showInviteRules(List<InviteRule> rules);
    void showInviteConfig(InviteConfig config);
    void showAllInviteText(int count, int coin, double money);
    void showInviteCounts(int tasks, int coin);
    void onInviteLoading();
    void onInviteEmpty();
    void onInviteError();
}
