/*
 * Tests the interactors against the local ApiServer. Each call gets an Answers collector, the test
 * polls Phone.waitFor until a model or an error arrives, and then it checks parsed models, error
 * codes, signing and caching.
 */
package com.ixrodex.incent;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.impl.HomeInteractorImpl;
import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.network.exception.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import com.ixrodex.incent.start.Phone;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
  private ApiServer server;

  /** Keeps what an interactor answers. */
  private static class Answers implements Callback<BaseResponseModel> {
    /**
     * onSuccess may run more than once for a call, first a cached model and then a fresh one, so
     * models is a list; only the last error is kept.
     */
    final List<BaseResponseModel> models = new ArrayList<>();
    Throwable error;

    @Override
    public void onSuccess(BaseResponseModel model) {
      models.add(model);
    }

    @Override
    public void onError(Throwable e) {
      error = e;
    }

    @Override
    public void onComplete() {
    }
  }

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
  }

  @Test
  public void aTaskLoadedTwiceIsOneTaskInASet() throws Exception {
    // The task is accepted first, so the user's own list has an entry to return twice.
    Requests.await(cb -> new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), "101", "1011", cb));
    Answers answers = new Answers();
    new TaskListInteractorImpl().loadMineTasks(IncentApp.getAppId(), 1, 10, answers);
    // Two loads into one collector give two models, each holding its own copy of the task.
    new TaskListInteractorImpl().loadMineTasks(IncentApp.getAppId(), 1, 10, answers);
    Phone.waitFor(() -> answers.models.size() == 2);
    Set<IncentMineTask> tasks = new HashSet<>();
    for (BaseResponseModel model : answers.models) tasks.addAll(((BaseListModel<IncentMineTask>) model).getContents());
    // Passes only if IncentMineTask's equals and hashCode treat the copies from two responses as
    // the same task.
    assertEquals(1, tasks.size());
  }

  @Test
  public void loadTasksAnswersTheListWithItsRequestTag() throws Exception {
    final Answers answers = new Answers();
    // Expects a page of two tasks out of the seed's seven, on page 1.
    new HomeInteractorImpl().loadTasks(1, 2, 1, answers);
    Phone.waitFor(() -> !answers.models.isEmpty() || answers.error != null);

    assertNull(answers.error);
    BaseListModel<IncentTask> list = (BaseListModel<IncentTask>) answers.models.get(0);
    assertEquals("loadTasks", list.getRequestTag());
    assertEquals(2, list.getContents().size());
    assertEquals("Try Notes", list.getContents().get(0).getTitle());
    // The first task's first step has id 1011, the same step that acceptTask uses with task 101.
    assertEquals(1011 + "", list.getContents().get(0).getStep_detail().get(0).getId());
    assertEquals(1, list.getCurrent());
    assertEquals(7, list.getTotal());
  }

  @Test
  public void signedRequestsAreTakenAndAWrongSignIsRefused() throws Exception {
    // A form POST: the server takes it only with the sign that ApiClient computed.
    final Answers answers = new Answers();
    new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), "101", "1011", answers);
    Phone.waitFor(() -> !answers.models.isEmpty() || answers.error != null);
    // A fresh accept and an accept_repeat error both show that the signed form was taken; any
    // other error fails with its text as the message.
    assertTrue(String.valueOf(answers.error), answers.error == null
        || "accept_repeat".equals(((ApiException) answers.error).getErrorCode()));

    // A raw GET of the task list with sign=0 and the phone's IMEI header, so only the sign is
    // wrong and the server must answer 403.
    HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "task/list?page=1&sign=0").openConnection();
    connection.setRequestProperty("app-imei", Phone.IMEI);
    assertEquals(403, connection.getResponseCode());
  }

  @Test
  public void anErrorAnswerReachesTheCallbackAsApiException() throws Exception {
    final Answers answers = new Answers();
    // Task 103 is open in Germany only; the user is in the US.
    new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), "103", "1031", answers);
    // Waits for the error only, so a success model here would make the test time out.
    Phone.waitFor(() -> answers.error != null);

    ApiException error = (ApiException) answers.error;
    assertEquals("error_country", error.getErrorCode());
    assertEquals("This task is not open in your country", error.getErrorMessage());
  }

  @Test
  public void aCachedAnswerIsDeliveredFirstOnTheNextCall() throws Exception {
    final Answers first = new Answers();
    new HomeInteractorImpl().getUserPoint(IncentApp.getAppId(), first);
    Phone.waitFor(() -> !first.models.isEmpty());
    int cachedCoin = ((PointModel) first.models.get(0)).getCoin();

    // The balance changes on the server: a watched video pays its points.
    final Answers video = new Answers();
    new HomeInteractorImpl().rewardVideo(IncentApp.getAppId(), "v1", video);
    Phone.waitFor(() -> !video.models.isEmpty());

    final Answers second = new Answers();
    new HomeInteractorImpl().getUserPoint(IncentApp.getAppId(), second);
    // Asserted before any wait, so the cached model must be delivered synchronously inside
    // getUserPoint.
    assertEquals(cachedCoin, ((PointModel) second.models.get(0)).getCoin());
    Phone.waitFor(() -> second.models.size() == 2);
    assertEquals("getUserPoint", second.models.get(1).getRequestTag());
    // The fresh model follows with the server's new balance: a cached 100 must become 120 after
    // the video's 20 points.
    assertEquals(cachedCoin + 20, ((PointModel) second.models.get(1)).getCoin());
  }
}
