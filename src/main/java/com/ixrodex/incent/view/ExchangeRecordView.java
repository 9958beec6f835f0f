/*
 * A paged list contract: setItems replaces the rows, appendItems adds a page, setHasMore toggles
 * loading more, and getItemCount reports the rows shown.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.model.ExchangeRecordModel;
import com.ixrodex.incent.view.base.BaseView;

/**
 * The exchange records, page by page.
 */
public interface ExchangeRecordView extends BaseView {
    void setItems(List<ExchangeRecordModel> records);
    void appendItems(List<ExchangeRecordModel> records);
    void setHasMore(boolean hasMore);
    int getItemCount();
}
