/*
 * Loads the user's exchange records page by page, 20 rows a page, into a paging list view. start
 * asks for page 1, and refresh works out the next page from how many rows the view already holds.
 * Each answer decides whether more pages remain and then replaces or extends the list. If an error
 * arrives while the list is empty, a retry prompt is shown instead.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.ExchangeRecordInteractor;
import com.ixrodex.incent.interactor.impl.ExchangeRecordInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.presenter.Refreshable;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.view.ExchangeRecordView;

public class ExchangeRecordPresenter extends BasePresenter<ExchangeRecordView, BaseResponseModel>
        implements Refreshable {
    private ExchangeRecordInteractor exchangeInteractor;

    public ExchangeRecordPresenter(ExchangeRecordView view) {
        super(view);
    }

    /**
     * Created on first use and reused for every later request.
     */
    public ExchangeRecordInteractor getExchangeInteractor() {
        if (exchangeInteractor == null) {
            exchangeInteractor = new ExchangeRecordInteractorImpl();
        }
        return exchangeInteractor;
    }

    @Override
    public void start() {
        super.start();
        subscription = getExchangeInteractor().getExchangeRecord(IncentApp.getAppId(), 1,
                20, this);
    }

    @Override
    public void onSuccess(BaseResponseModel baseResponseModel) {
        super.onSuccess(baseResponseModel);
        view.setLoadingVisible(false);
        BaseListModel baseListModel = (BaseListModel) baseResponseModel;
        if (baseListModel.getContents() != null) {
            // More pages remain while the rows up to this page are fewer than the total. For
            // example, page 2 at 20 a page with a total of 45 gives 40 < 45, so more pages exist.
            if (baseListModel.getCurrent() * baseListModel.getPer_page()
                    < baseListModel.getTotal()) {
                view.setHasMore(true);
            } else {
                view.setHasMore(false);
            }
            // Page 1 replaces the list so that a fresh load drops old rows; later pages are
            // appended.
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
        // The error turns into a refresh prompt only when nothing is listed, so rows that are
        // already shown stay visible.
        if (view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_loading));
            view.showLoadingTipsWithIcon(getString(R.string.text_refresh), 0);
            view.setLoadingVisible(true);
        }
    }

    /**
     * The page number comes from the row count: for example, 40 rows gives 40 / 20 + 1 = 3.
     */
    @Override
    public void refresh() {
        // next page, 20 items per page
        subscription=getExchangeInteractor().getExchangeRecord(IncentApp.getAppId(),
                view.getItemCount() / 20 + 1, 20, this);
    }
}
