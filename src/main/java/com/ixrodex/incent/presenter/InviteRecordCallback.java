/*
 * Declares invite screen calls, each taking the invite type it should query.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface InviteRecordCallback extends Lifecycle {
    void loadInviteCount(int inviteType);
    void loadRecords(int inviteType);
    void loadMoreRecords(int inviteType);
}
