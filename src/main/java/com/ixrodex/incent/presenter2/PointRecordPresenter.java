/*
 * Pages through the user's point change records, 20 rows a page, into a paging list view. start
 * requests page 1, and loadMore works out the next page from the rows the view already holds. Each
 * answer sets whether more pages exist and then replaces or extends the list. On error, an empty
 * list turns into a refresh prompt.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.PointChangeRecordInteractor;
import com.ixrodex.incent.interactor.impl.PointChangeRecordInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.presenter.PointRecordCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.view.PointRecordView;

public class PointRecordPresenter extends BasePresenter<PointRecordView, BaseResponseModel>
        implements PointRecordCallback {
    private PointChangeRecordInteractor pointRecordInteractor;

    public PointRecordPresenter(PointRecordView view) {
        super(view);
    }

    /**
     * Created lazily on first use.
     */
    public PointChangeRecordInteractor getPointRecordInteractor() {
        if (pointRecordInteractor == null) {
            pointRecordInteractor = new PointChangeRecordInteractorImpl();
        }
        return pointRecordInteractor;
    }

    @Override
    public void start() {
        super.start();
        subscription = getPointRecordInteractor().getPointRecord(IncentApp.getAppId(), 1,
                20, this);
    }

    @Override
    public void onSuccess(BaseResponseModel baseResponseModel) {
        super.onSuccess(baseResponseModel);
        view.setLoadingVisible(false);
        // The cast assumes the answer is a list model; null contents change nothing except the
        // loading state.
        BaseListModel baseListModel = (BaseListModel) baseResponseModel;
        if (baseListModel.getContents() != null) {
            // For example, page 3 at 20 a page with a total of 60 gives 60 < 60, which is false,
            // so loading more stops.
            if (baseListModel.getCurrent() * baseListModel.getPer_page()
                    < baseListModel.getTotal()) {
                view.setHasMore(true);
            } else {
                view.setHasMore(false);
            }
            if (baseListModel.getCurrent() == 1) {
                view.setItems(baseListModel.getContents());
            } else {
                view.appendItems(baseListModel.getContents());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Rows that are already shown stay in place; only an empty list gets the prompt.
        if (view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_loading));
            view.showLoadingTipsWithIcon(getString(R.string.text_refresh), 0);
            view.setLoadingVisible(true);
        }
    }

    @Override
    public void loadMore() {
        // next page, 20 items per page
        subscription = getPointRecordInteractor().getPointRecord(IncentApp.getAppId(), view.getItemCount() / 20 + 1, 20, this);
    }
}
