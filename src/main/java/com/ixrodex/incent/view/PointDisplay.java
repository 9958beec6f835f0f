/*
 * Extends the task-list contract with IncentTask rows and adds calls for two pairs of point
 * totals, a list of offers with a long time value, and two refresh requests without arguments.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.OfferModel;

/**
 * The tasks tab for HomePresenter: the task list with the user's points, the my-task totals and the
 * offers.
 */
public interface PointDisplay extends TaskListCallback<IncentTask> {
    void showPoints(int total, int coin);
    void showMineTotals(int total, int coin);
    void showOffers(List<OfferModel> offers, long time);
    void refreshDisplay();
    void refreshReward();
}
