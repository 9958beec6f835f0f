package com.ixrodex.incent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.TabPagerAdapter;
import com.ixrodex.incent.ui.widget.CustomViewPager;

// 邀请记录列表页面
public class InviteRecordActivity extends BaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;

    private RadioGroup tabLayout;

    private TabPagerAdapter pagerAdapter;

    private String[] tabTitles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_record;
    }

    @Override
    public int getContainerId() {
        return R.id.tips_layout;
    }

    @Override
    public void initViews() {
        // Tab titles come from invite_record_tab_array.
        tabTitles = getResources().getStringArray(R.array.invite_record_tab_array);

        findViewById(R.id.back_btn).setOnClickListener(this);

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // Swiping is disabled, so pages change only when set in code.
        viewPager.setSwipeEnabled(false);// 禁止滑动
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page loads its data only when selected, and the fragment is created first if
                // needed. Its screen name is then sent to the analytics tracker.
                pagerAdapter.getOrCreateFragment(position).onLoadData();

                Tracker tracker = IncentApp.getInstance().getTracker();
                tracker.setScreenName(pagerAdapter.getOrCreateFragment(position).getScreenName());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = (RadioGroup) findViewById(R.id.tab_layout);
        // A tab shows its page.
        tabLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the visible page on every resume, so returning to this screen refreshes its
        // list.
        pagerAdapter.getOrCreateFragment(viewPager.getCurrentItem()).onLoadData();
    }

    @Override
    public String getPageName() {
        return "screen-invite-record";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }


}
