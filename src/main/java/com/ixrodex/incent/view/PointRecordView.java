/*
 * A paged list contract: setItems replaces the rows, appendItems adds a page, setHasMore toggles
 * loading more, getItemCount counts rows.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.model.PointRecordModel;
import com.ixrodex.incent.view.base.BaseView;

/**
 * The point records, page by page.
 */
public interface PointRecordView extends BaseView {
    void setItems(List<PointRecordModel> records);
    void appendItems(List<PointRecordModel> records);
    void setHasMore(boolean hasMore);
    int getItemCount();
}
