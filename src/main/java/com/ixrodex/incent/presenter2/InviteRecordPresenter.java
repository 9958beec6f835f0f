/*
 * Loads invite records and the invite count for a given invite type, with records paged 10 at a
 * time. Two flags, one for each kind of request, block a second load while one is in flight. A
 * success clears the flag of the request that answered, while an error clears both. The record
 * answers and count answers share onSuccess and are told apart by request tag.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.InviteRecordInteractor;
import com.ixrodex.incent.interactor.impl.InviteInteractorImpl;
import com.ixrodex.incent.interactor.impl.InviteRecordInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.InviteModel;
import com.ixrodex.incent.presenter.InviteRecordCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.view.InviteRecordView;

public class InviteRecordPresenter extends BasePresenter<InviteRecordView, BaseResponseModel>
        implements InviteRecordCallback {
    private InviteRecordInteractor inviteRecordInteractor;
    /**
     * True from loadRecords until its answer or any error arrives; loadMoreRecords does not check
     * it.
     */
    private boolean loadingRecords;
    /**
     * The same guard, for loadInviteCount.
     */
    private boolean loadingCount;

    public InviteRecordPresenter(InviteRecordView view) {
        super(view);
    }

    public InviteRecordInteractor getInviteRecordInteractor() {
        if (inviteRecordInteractor == null) {
            inviteRecordInteractor = new InviteRecordInteractorImpl();
        }
        return inviteRecordInteractor;
    }

    @Override
    public void onSuccess(BaseResponseModel baseResponseModel) {
        super.onSuccess(baseResponseModel);
        // A null answer skips both branches; loading has already been hidden by super.
        if (baseResponseModel != null
                && "getRecordList".equals(baseResponseModel.getRequestTag())) {
            loadingRecords = false;
            view.setLoadingVisible(false);
            BaseListModel baseListModel = (BaseListModel) baseResponseModel;
            if (baseListModel.getContents() != null) {
                // More pages remain while current × per_page is below the total: for example, 1 ×
                // 10 < 23.
                if (baseListModel.getCurrent() * baseListModel.getPer_page()
                        < baseListModel.getTotal()) {
                    view.setHasMore(true);
                } else {
                    view.setHasMore(false);
                }
                // Page 1 replaces the list and later pages are appended.
                if (baseListModel.getCurrent() == 1) {
                    view.setItems(baseListModel.getContents());
                } else {
                    view.appendItems(baseListModel.getContents());
                }
            }
        }
        if (baseResponseModel != null
                && "getInviteCount".equals(baseResponseModel.getRequestTag())) {
            loadingCount = false;
            InviteModel inviteModel = (InviteModel) baseResponseModel;
            view.showRecordStats(
                    inviteModel.getCount(), inviteModel.getCoin()
            );
        }
    }

    @Override
    public void onError(Throwable e) {
        // Both flags are reset because the error does not say which request failed, and this lets
        // either request be tried again.
        loadingCount = false;
        loadingRecords = false;
        super.onError(e);
        if (view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_loading));
            view.showLoadingTipsWithIcon(getString(R.string.text_refresh), 0);
            view.setLoadingVisible(true);
        }
    }

    @Override
    public void loadInviteCount(int inviteType) {
        if (!loadingCount) {
            loadingCount = true;
            final String userId = IncentApp.getInstance().getSettingModel().getId();
            // A new interactor is created on each call and no subscription is stored, so stop does
            // not cancel this request.
            new InviteInteractorImpl().getInviteCount(userId, inviteType, this);
        }
    }

    @Override
    public void loadRecords(int inviteType) {
        if (!loadingRecords) {
            loadingRecords = true;
            final String userId = IncentApp.getInstance().getSettingModel().getId();
            // Always asks for page 1 with 10 rows; loadMoreRecords continues from there.
            subscription = getInviteRecordInteractor().getRecordList(userId, inviteType, 1, 10, this);
        }
    }

    @Override
    public void loadMoreRecords(int inviteType) {
        final String userId = IncentApp.getInstance().getSettingModel().getId();
        // The next page comes from the row count: for example, 23 rows gives 23 / 10 + 1 = 3.
        subscription = getInviteRecordInteractor()
                .getRecordList(userId, inviteType, view.getItemCount() / 10 + 1, 10, this);
    }
}
