/*
 * Loads the question-and-answer list through a lazily created interactor when started and hands
 * the list's contents to the view.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.interactor.QaInteractor;
import com.ixrodex.incent.interactor.impl.QaInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.presenter.SimpleCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.view.QaView;

public class QaPresenter extends BasePresenter<QaView, BaseListModel<QaModel>> implements SimpleCallback {

    private QaInteractor interactor;

    public QaPresenter(QaView view) {
        super(view);
    }

    @Override
    public void start() {
        loadQa();
    }

    public QaInteractor getInteractor() {
        if(interactor == null) {
            interactor = new QaInteractorImpl();
        }
        return interactor;
    }

    /**
     * Public so the view can reload; each call replaces the held subscription with the new
     * request's.
     */
    public void loadQa() {
        subscription = getInteractor().getQa(0, 100, this);
    }

    @Override
    public void onSuccess(BaseListModel<QaModel> model) {
        super.onSuccess(model);
        // Only the contents of the returned list reach the view.
        view.showQaList(model.getContents());
    }
}
