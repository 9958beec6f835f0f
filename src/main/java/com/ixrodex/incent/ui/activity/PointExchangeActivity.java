/*
 * Shows the payment options that points can be exchanged for, as one list where each category name
 * string is a section header followed by that category's PaymentModel rows. initViews builds the
 * list, wires the clicks, creates the PointExchangePresenter and registers with PointsManager; the
 * first onResume starts the presenter. The presenter then calls back showPaymentList,
 * openExchangeBind or refreshUserInfo, and reads the balance through getCoin. PointsManager pushes
 * each balance change into onPointsChanged, which fills the coin field that getCoin returns. The
 * listener added in initViews is removed in onDestroy. Tapping the balance counts taps for a
 * hidden test-mode toggle.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.network.ApiConfig;
import com.ixrodex.incent.presenter.PaymentModelCallback;
import com.ixrodex.incent.presenter2.PointExchangePresenter;
import com.ixrodex.incent.task.PointsManager;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.PaymentAdapter;
import com.ixrodex.incent.ui.widget.PinnedSectionListView;
import com.ixrodex.incent.view.PointExchangeView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 积分兑换
 */
public class PointExchangeActivity extends BaseActivity<PaymentModelCallback> implements View.OnClickListener, PointsManager.PointsListener, PointExchangeView {
    private PinnedSectionListView listView;
    private PaymentAdapter adapter;
    private int coin;
    /**
     * Taps on the balance view within the current 3-second window; restartTask reads it and resets
     * it to zero.
     */
    private int tapCount = 0;
    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            // Only exactly five taps toggle test mode. Four or six taps within the window do
            // nothing.
            if (tapCount == 5) {
                ApiConfig.toggleTestMode();
                Toast.makeText(IncentApp.getContext(), "重启应用生效", Toast.LENGTH_SHORT).show();
            }
            // The reset happens whatever the count was, so the next tap starts a new window and
            // posts the task again.
            tapCount = 0;
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_point_exchange;
    }

    @Override
    public void initViews() {
        listView = (PinnedSectionListView) findViewById(R.id.exchange_list);
        adapter = new PaymentAdapter(getBaseContext());
        listView.setAdapter(adapter);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.exchange_record_btn).setOnClickListener(this);
        findViewById(R.id.total_point).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds both header strings and PaymentModel objects, so header rows
                // are ignored here.
                Object item = adapter.getItem(position);
                if (item instanceof PaymentModel) {
                    EventBatcher.getInstance().queueEvent(new AnalyticsEvent("exchange_list_exchange_record"));
                    presenter.showPaymentModel((PaymentModel) item);
                }
            }
        });
        // The presenter must exist before onResume calls presenter.start.
        presenter = new PointExchangePresenter(this);
        // This registration is paired with removeListener in onDestroy.
        PointsManager.getInstance().addListener(this);
    }

    /**
     * Only the first resume starts the presenter, so returning from a child screen does not reload
     * the list.
     */
    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        if(firstResume) {
            firstResume = false;
            presenter.start();
        }
    }

    @Override
    public String getPageName() {
        return "screen-exchange-list";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.total_point:
                // The first tap posts restartTask, which counts the taps made by then.
                if (tapCount++ == 0) {
                    v.postDelayed(restartTask, 3000);
                }
                break;
            case R.id.exchange_record_btn:
                Intent exchangeRecordIntent = new Intent(getBaseContext(), PointExchangeRecordActivity.class);
                startActivity(exchangeRecordIntent);
                break;
        }
    }

    @Override
    public void showPaymentList(Map<String, List<PaymentModel>> grouped) {
        // A null or empty map returns early and leaves the current rows in place, because clear
        // runs only after this check.
        if (grouped == null || grouped.keySet().size() <= 0)
            return;

        Iterator<String> it = grouped.keySet().iterator();
        List<PaymentModel> group;
        String categoryName;
        adapter.clear();
        while (it.hasNext()) {
            categoryName = it.next();
            group = grouped.get(categoryName);
            // A category whose list is null or empty gets no header row.
            if (group != null && group.size() > 0) {
                // Example: {"A": [m1, m2]} adds "A", m1, m2, and both models get "A" as their
                // payment name.
                adapter.add(categoryName);
                for (PaymentModel model : group) {
                    model.setPaymentName(categoryName);
                    adapter.add(model);
                }
            }
            // This runs inside the loop, so the adapter is notified once per category key.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshUserInfo() {
        startActivity(new Intent(getBaseContext(), UserInfoActivity.class));
    }

    @Override
    public void openExchangeBind(PaymentModel payment) {
        startActivity(ExchangePaymentBindActivity.createIntent(getBaseContext(), payment));
    }

    @Override
    public int getCoin() {
        return coin;
    }

    @Override
    public void onPointsChanged(PointModel model) {
        // Cached so that getCoin returns the latest balance to the presenter.
        coin = model.getCoin();
        TextView totalPoint = (TextView) findViewById(R.id.total_point);
        // The int is turned into a String because TextView.setText(int) would treat it as a
        // resource id.
        totalPoint.setText(model.getCoin() + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PointsManager.getInstance().removeListener(this);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

}
