/*
 * Lists invite records of one type in a LoadMoreListView, with a stats header above the rows.
 * newInstance stores the type both in a field and in the arguments, and initView rereads it from
 * the arguments so it survives the system recreating the fragment. onLoadData asks
 * InviteRecordPresenter for the first page and the counts, and setItems marks the data loaded.
 * Reaching the end of the list calls loadMoreRecords, whose rows come back through appendItems. An
 * empty first page shows a tips view; onStatusCode then either opens MainActivity or reloads.
 */
package com.ixrodex.incent.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.InviteRecordModel;
import com.ixrodex.incent.presenter.InviteRecordCallback;
import com.ixrodex.incent.presenter2.InviteRecordPresenter;
import com.ixrodex.incent.ui.adapter.InviteRecordAdapter;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.base.BaseFragment;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.view.InviteRecordView;

import java.util.List;

public class InviteRecordFragment extends BaseFragment<InviteRecordCallback> implements InviteRecordView {
    /**
     * A plain field is lost when the fragment is recreated, so the value in the arguments is the
     * one initView relies on.
     */
    private int inviteType;
    private View headerView;
    private TextView countView;
    private TextView pointView;
    private LoadMoreListView listView;
    private InviteRecordAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Set only in setItems, so onLoadData is skipped after the first page has arrived, but not
     * while that request is still pending.
     */
    private boolean loaded = false;

    public static InviteRecordFragment newInstance(int type) {
        InviteRecordFragment fragment = new InviteRecordFragment();
        fragment.inviteType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // The reused layout has to contain swipe_layout, list_view and tips_layout, which this
        // class looks up.
        return R.layout.activity_mine_task;
    }

    @Override
    public String getScreenName() {
        return "screen-invite-record-" + inviteType;
    }

    @Override
    public void initView() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_layout);
        // Pull-to-refresh is turned off; reloads go through onStatusCode instead.
        swipeRefreshLayout.setEnabled(false);

        inviteType = getArguments().getInt("type");

        // Inflated with a null parent and added to the list before setAdapter is called.
        headerView = getLayoutInflater(null).inflate(R.layout.layout_invite_record_list_header, null);
        countView = (TextView) headerView.findViewById(R.id.invite_count);
        pointView = (TextView) headerView.findViewById(R.id.invite_point);
        listView = (LoadMoreListView) findView(R.id.list_view);
        listView.addHeaderView(headerView);
        adapter = new InviteRecordAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // presenter is assigned at the end of initView, before any scroll can trigger this
                // listener.
                presenter.loadMoreRecords(inviteType);
            }
        });
        // Unlike InviteFragment, the presenter is not started here; loading waits for onLoadData.
        presenter = new InviteRecordPresenter(this);
    }

    @Override
    public void onLoadData() {
        if (loaded) {
            return;
        }
        if (presenter != null) {
            presenter.loadRecords(inviteType);
            presenter.loadInviteCount(inviteType);
        } else {
            // Presenter not created yet; try again shortly.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadData();
                }
            }, 100);
        }
    }

    @Override
    public void setItems(List<InviteRecordModel> records) {
        loaded = true;
        // The first page replaces whatever the adapter held instead of being merged with it.
        adapter.clear();
        adapter.addRecords(records);
        adapter.notifyDataSetChanged();
        // getItemCount reads the adapter, so the header view is not counted; an empty page shows
        // the empty text and the invite-friend tips with icon argument 1, the same value
        // onStatusCode treats as that button.
        if(getItemCount() == 0) {
            showLoadingTips(getResources().getString(R.string.text_empty));
            showLoadingTipsWithIcon(getResources().getString(R.string.text_invite_friend), 1);
            setLoadingVisible(true);
        }
    }

    @Override
    public void appendItems(List<InviteRecordModel> records) {
        adapter.addRecords(records);
        adapter.notifyDataSetChanged();
        // resetLoading lets the list fire onLoadMore again for the next page.
        listView.resetLoading();
    }

    @Override
    public void showRecordStats(int userCount, int income) {
        // For example (3, 150) shows "3" and "150" in the header, while (0, 150) hides the whole
        // header.
        if (userCount > 0) {
            headerView.setVisibility(View.VISIBLE);
            countView.setText(userCount + "");
            pointView.setText(income + "");
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHasMore(boolean isShow) {
        listView.setLoadMoreEnable(isShow);
    }

    @Override
    public void onStatusCode(int click) {
        // 1 is the "invite friends" tips button; anything else reloads.
        if (click == 1) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task instead
            // of stacking a new one; index and action are both sent as 1.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index", 1);
            intent.putExtra("action", 1);
            startActivity(intent);
        } else {
            // Reloads both the list and the header stats, regardless of the loaded flag.
            presenter.loadRecords(inviteType);
            presenter.loadInviteCount(inviteType);
        }
    }

    @Override
    public int getTipsLayoutId() {
        return R.id.tips_layout;
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }
}
