package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface InviteRecordCallback extends Lifecycle {
    void loadInviteCount(int index);
    /**
     * InviteRecordPresenter passes this int straight through as getRecordList's second argument.
     */
    void loadRecords(int coin);
    void loadMoreRecords(int coin);
}
