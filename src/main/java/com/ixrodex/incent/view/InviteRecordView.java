/*
 * The contract for one paged tab of invite records: setItems replaces and appendItems extends the
 * rows, showRecordStats fills the header with a count and coins, and setHasMore and getItemCount
 * steer paging.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.model.InviteRecordModel;
import com.ixrodex.incent.view.base.BaseView;

/**
 * One tab of invite records, page by page, with its count header.
 */
public interface InviteRecordView extends BaseView {
    void setItems(List<InviteRecordModel> records);
    void appendItems(List<InviteRecordModel> records);
    void showRecordStats(int count, int coin);
    void setHasMore(boolean hasMore);
    int getItemCount();
}
