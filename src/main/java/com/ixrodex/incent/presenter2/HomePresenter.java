/*
 * Drives the home task list and point display. On start it loads the first task page and the
 * mine-task totals. It also reports offers stored in the local database to the server before
 * fetching new ones. Every answer arrives through one onSuccess and is told apart by its request
 * tag, and each tag updates a different part of the view. The offer lists read in uploadOffers
 * stay in fields until the upload answer arrives; then guide offers are deleted and the others are
 * saved as status 2.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.HomeInteractor;
import com.ixrodex.incent.interactor.impl.HomeInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.presenter.TaskListCallback;
import com.ixrodex.incent.reward.OfferDbHelper;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.view.PointDisplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePresenter extends TaskListPresenter<PointDisplay> implements TaskListCallback {

    private HomeInteractor homeInteractor;
    private long userId = 0;
    /**
     * Offers read with status 1 in the last uploadOffers call; they are deleted from the database
     * once the upload succeeds.
     */
    private List<OfferModel> guideTasks = new ArrayList<>();
    /**
     * Offers read with status 0; they are saved again with status 2 after a successful upload.
     */
    private List<OfferModel> offerTasks = new ArrayList<>();
    /**
     * Both lists combined and rebuilt on each call, used only to build the upload body.
     */
    private List<OfferModel> pendingOffers = new ArrayList<>();

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public HomePresenter(PointDisplay view) {
        super(view);
    }

    public HomeInteractor getInteractor() {
        if (homeInteractor == null) {
            homeInteractor = new HomeInteractorImpl();
        }
        return homeInteractor;
    }

    @Override
    public void start() {
        super.start();
        getInteractor().loadTasks(0, 10, 1, this);
        getInteractor().getMineTaskTotal(IncentApp.getAppId(), 1, this);
    }

    public void uploadOffers() {
        guideTasks = OfferDbHelper.queryOffersByStatus(IncentApp.getContext(), 1);
        offerTasks = OfferDbHelper.queryOffersByStatus(IncentApp.getContext(), 0);
        // Cleared first so that offers from an earlier call are not sent a second time.
        pendingOffers.clear();
        pendingOffers.addAll(guideTasks);
        pendingOffers.addAll(offerTasks);
        // When nothing is stored no upload is sent, but offers are still fetched below.
        if (pendingOffers.size() > 0) {
            JSONArray pendingArray = new JSONArray();
            for (OfferModel offer : pendingOffers) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("campaign_id", offer.getCampaign_id());
                    obj.put("response", offer.getStatus());
                    obj.put("response_ms", offer.getTime());
                    obj.put("time", offer.getStartTime());
                    obj.put("preview_url", offer.getPreview_url());
                    pendingArray.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getInteractor().uploadOffer(pendingArray, this);
        }
        // Fetches offers on every call, whether or not an upload was sent.
        getInteractor().getOffer(IncentApp.getAppId(), 0L, this);
    }

    public void rewardVideo(String uid, String videoId) {
        getInteractor().rewardVideo(uid, videoId, this);
    }

    @Override
    public void onMineTasksReset(List<IncentMineTask> tasks) {
        view.refreshDisplay();
    }

    @Override
    public void onHasMoreTasks(boolean hasMore) {
        view.setLoadMoreEnabled(hasMore);
    }

    @Override
    public void onTasksReset(List<IncentTask> tasks) {

        // move the first guide task to the front of the list
        List<IncentTask> tasks4Guide = new ArrayList<IncentTask>();
        if (null != tasks && tasks.size() > 0) {
            for (IncentTask task : tasks) {
                // Only the first task with guide_task 1 is moved. The break ends the loop right
                // after the list changes, so iteration never continues over the shortened list.
                if (task.getGuide_task() == 1) {
                    tasks4Guide.add(task);
                    tasks.remove(task);
                    break;
                }
            }
            // The remaining tasks keep their order behind the guide task, so [A, G, B] becomes [G,
            // A, B]. The caller's list itself loses G.
            tasks4Guide.addAll(tasks);
        }
        super.onTasksReset(tasks4Guide);
        // An empty list after the reset means there are no tasks, so a refresh prompt replaces the
        // list.
        if (view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_ready_tasks));
            view.showLoadingTipsWithIcon(getString(R.string.text_refresh), 0);
            view.setLoadingVisible(true);
        }
    }

    @Override
    public void refreshTasks(int index) {
        // The index argument is not used; the next batch is left to TaskManager.
        TaskManager.getInstance().loadMoreTasks();
    }

    @Override
    public void onSuccess(BaseResponseModel baseResponseModel) {
        // The accept and give-up answers of a task selected here are TaskListPresenter's.
        super.onSuccess(baseResponseModel);

        // The video reward answer only hides loading and refreshes the reward; the other tags are
        // checked one after another below.
        if (baseResponseModel.getRequestTag().equals("rewardVideo")) {
            view.hideLoading();
            view.refreshReward();
        } else {
            if (baseResponseModel.getRequestTag().equals("loadTasks")) {
                BaseListModel d = (BaseListModel) baseResponseModel;
                view.showPoints(d.getTotal(), d.getCoin());
            }
            if (baseResponseModel.getRequestTag().equals("getOffer")) {
                BaseListModel d = (BaseListModel) baseResponseModel;
                view.showOffers(d.getContents(), d.getTime());
            }
            if (baseResponseModel.getRequestTag().equals("getMineTaskTotal")) {
                BaseListModel d = (BaseListModel) baseResponseModel;
                view.showMineTotals(d.getTotal(), d.getCoin());
                System.out.println("专属任务数目：" + d.getTotal());
                System.out.println("专属任务总积分：" + d.getCoin());
            }
            // The upload succeeded, so guide offers are removed and the rest are saved as status
            // 2. This uses the lists captured by the uploadOffers call that sent it.
            if (baseResponseModel.getRequestTag().equals("uploadOffer")) {
                view.hideLoading();
                System.out.println("上报成功");
                if (guideTasks.size() > 0) {
                    OfferDbHelper.deleteOffers(IncentApp.getContext(), guideTasks);
                }
                if (offerTasks.size() > 0) {
                    for (OfferModel offer : offerTasks) {
                        offer.setStatus(2);
                        OfferDbHelper.saveOffer(offer, IncentApp.getContext());
                    }
                }
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Prints the stack trace before the shared handling shows the message.
        e.printStackTrace();
        super.onError(e);
    }
}
