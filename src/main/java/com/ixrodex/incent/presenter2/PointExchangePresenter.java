/*
 * Loads the exchange options, groups them by payment title for display, and gates opening the
 * exchange form on the user's coins and email state. showPaymentModel reads the cached user info
 * and, with enough coins, takes one of three paths: it shows an email bind dialog when no email is
 * cached, asks the server for fresh user info when the email is not marked bound, or opens the
 * form directly. The server path parks the chosen option in pendingPayment, and onSuccess opens it
 * or shows the bind dialog when the reply arrives. Both requests report to the same onSuccess,
 * told apart by request tag.
 */
package com.ixrodex.incent.presenter2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.PointExchangeInteractor;
import com.ixrodex.incent.interactor.impl.PointExchangeInteractorImpl;
import com.ixrodex.incent.interactor.impl.UserInfoInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.presenter.PaymentModelCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.ui.dialog.EmailBindDialogFragment;
import com.ixrodex.incent.view.PointExchangeView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PointExchangePresenter extends BasePresenter<PointExchangeView, BaseResponseModel> implements PaymentModelCallback {

    private PointExchangeInteractor interactor;
    /**
     * Holds the option chosen while the user-info request is in flight. It is set only just before
     * initUserInfo is called and is cleared once that reply is handled.
     */
    private PaymentModel pendingPayment;

    public PointExchangePresenter(PointExchangeView view) {
        super(view);
    }

    public PointExchangeInteractor getInteractor() {
        if(interactor == null) {
            interactor = new PointExchangeInteractorImpl();
        }
        return interactor;
    }

    @Override
    public void start() {
        subscription = getInteractor().getPointExchangeList(this);
    }

    private void initUserInfo() {
        subscription = new UserInfoInteractorImpl().initUserInfo(IncentApp.getAppId(), 3, false, this);
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        super.onSuccess(model);

        if("getPointExchangeList".equals(model.getRequestTag())) {
            List<BaseListModel> data = model.getRetrofitResponseArray();
            // A LinkedHashMap keeps the groups in the order the server listed them.
            Map<String, List<PaymentModel>> groupData = new LinkedHashMap<>();
            for (BaseListModel listModel : data) {
                List<PaymentModel> models = listModel.getItems();
                // Each option gets its group title as its payment name. The put sits inside the
                // item loop, so a group with no items gets no key. A later group with the same
                // title replaces the list but keeps the first group's position.
                for (PaymentModel paymentModel : models) {
                    paymentModel.setPaymentName(listModel.getTitle());
                    groupData.put(listModel.getTitle(), models);
                }
            }
            view.showPaymentList(groupData);
        }
        if("initUserInfo".equals(model.getRequestTag())) {
            UserInfo userInfo = (UserInfo)model;
            // An email_bind of 0 shows the bind dialog instead of the form; any other value opens
            // the form with the parked option.
            if(userInfo.getEmail_bind() == 0) {

                EmailBindDialogFragment.EmailBindListener listener = new EmailBindDialogFragment.EmailBindListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onCommit() {
                        view.refreshUserInfo();
                    }
                };

                new EmailBindDialogFragment().setListener(listener)
                        .show(view.getFragmentManagerCompat(), "EmailBindDialog");
            }
            else {
                view.openExchangeBind(pendingPayment);
            }

            // Cleared on both branches, so after binding an email the user must pick the option
            // again.
            pendingPayment = null;
        }
    }

    @Override
    public void showPaymentModel(PaymentModel paymentModel) {
        boolean emailEmpty = false;
        boolean isBindEmail = false;
        // If the cache is absent or cannot be parsed, the exception is swallowed and both flags
        // stay false, which sends the choice down the server-check branch.
        try {
            String userInfo = PrefUtils.getStringOrNull("CacheData_initUserInfo");
            UserInfo bean = new Gson().fromJson(userInfo, UserInfo.class);
            emailEmpty = TextUtils.isEmpty(bean.getEmail());
            isBindEmail = bean.getEmail_bind() == 1;
        }
        catch (Exception e) {

        }

        // An equal balance is enough: 500 coins can buy a 500-coin option.
        if(view.getCoin() >= paymentModel.getCoin()) {
            // An empty cached email is checked before the bound flag.
            if(emailEmpty) {
                EmailBindDialogFragment.EmailBindListener listener = new EmailBindDialogFragment.EmailBindListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onCommit() {
                        view.refreshUserInfo();
                    }
                };

                new EmailBindDialogFragment().setListener(listener)
                        .show(view.getFragmentManagerCompat(), "EmailBindDialog");
            }
            else if(!isBindEmail) {
                // Parks the option because the user-info reply, not this call, decides whether the
                // form opens.
                this.pendingPayment = paymentModel;
                initUserInfo();
            }
            else {
                view.openExchangeBind(paymentModel);
            }
        }
        else {
            view.showToast(getString(R.string.text_point_insufficient));
        }
    }
}
