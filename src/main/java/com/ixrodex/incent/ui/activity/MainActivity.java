/*
 * Hosts the app's main screen: a three-page ViewPager with swiping turned off, switched only by a
 * row of three radio-button tabs, together with a reward timer and a question-list badge.
 * initViews passes device identifiers to the Tune SDK, wires up the pager and the tabs, and then
 * starts a version check and a QA presenter whose result comes back through showQaList. A page can
 * change from a tab click or from an "index" extra in onNewIntent; both paths call
 * viewPager.setCurrentItem and selectTab. onPageSelected then loads that page's fragment data and
 * reports the fragment's screen name to the analytics tracker. The icon arrays, tabTitles and
 * tabButtons are all indexed by the same tab number.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tune.Tune;
import com.tune.ma.application.TuneActivity;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.presenter2.MinePresenter;
import com.ixrodex.incent.presenter2.QaPresenter;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.reward.RewardTaskTimer;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.IncentPagerAdapter;
import com.ixrodex.incent.ui.fragment.TaskListFragment;
import com.ixrodex.incent.ui.widget.CustomViewPager;
import com.ixrodex.incent.view.MainView;
import com.ixrodex.incent.view.QaView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements MainView, QaView {
    private CustomViewPager viewPager;
    private IncentPagerAdapter pagerAdapter;
    private RadioGroup tabLayout;
    private String[] tabTitles;
    private Timer rewardTimer;
    private TimerTask rewardTimerTask;
    /**
     * The icon arrays are indexed by tab number 0 to 2, so they must keep the same order as
     * tabButtons and the main_tab_array titles.
     */
    private int[] normalTabIcons = new int[]{R.drawable.icon_bottom_tab_home, R.drawable.icon_bottom_tab_invite, R.drawable.icon_bottom_tab_mine};
    private int[] selectedTabIcons = new int[]{R.drawable.icon_bottom_tab_home_selected, R.drawable.icon_bottom_tab_invite_selected, R.drawable.icon_bottom_tab_mine_selected};
    /**
     * initTabs fills this array, and selectTab and updateTabStyle expect slot i to hold the button
     * tagged i.
     */
    RadioButton[] tabButtons = new RadioButton[3];

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void setNickname(String data) {

    }

    @Override
    public void initViews() {
        // The secure Android ID, the telephony device ID and the Wi-Fi MAC address are all handed
        // to the Tune SDK before any view is set up.
        Tune.getInstance().setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE));
        String gsmIMEI = telephonyManager.getDeviceId();

        Tune.getInstance().setDeviceId(gsmIMEI);
        // If the WifiManager or its connection info is null, the NullPointerException is swallowed
        // and the MAC address is simply not set.
        try {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            Tune.getInstance().setMacAddress(wm.getConnectionInfo().getMacAddress());
        } catch (NullPointerException e) {
        }
        tabTitles = getResources().getStringArray(R.array.main_tab_array);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // With swiping off, a page changes only through the tabs or an "index" extra in
        // onNewIntent.
        viewPager.setSwipeEnabled(false);
        pagerAdapter = new IncentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection reloads that fragment's data and sends a screen-view hit named
                // after the same fragment.
                pagerAdapter.getOrCreateFragment(position).onLoadData();
                Tracker tracker = IncentApp.getInstance().getTracker();
                tracker.setScreenName(pagerAdapter.getOrCreateFragment(position).getScreenName());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });
        tabLayout = (RadioGroup) findViewById(R.id.tab_layout);
        initTabs();
        // Both presenters take this activity as their view, and QaPresenter later delivers its
        // list to showQaList.
        new MinePresenter(this).checkVersion(true);
        new QaPresenter(this).start();
    }

    /**
     * Builds a three-strip overlay inside layout_cover: a shaded band, a clear band whose click
     * hides the overlay and starts the given task, and a tall shaded band holding the guide text.
     * Each call appends three more views and does not remove earlier ones.
     */
    public void showCover(final IncentTask task) {
        final LinearLayout coverLayout = (LinearLayout) findViewById(R.id.layout_cover);

        TextView cover01 = new TextView(this);
        // The strips are clickable so they take the touches that would otherwise reach the views
        // under the overlay.
        cover01.setClickable(true);
        cover01.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        cover01.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.cover1)));
        TextView cover02 = new TextView(this);
        cover02.setClickable(true);
        cover02.setBackground(null);
        cover02.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.cover2)));
        cover02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverLayout.setVisibility(View.GONE);
                // The task is started through a newly created TaskListFragment instance, not
                // through the fragment held by the pager.
                TaskListFragment.newInstance().startTask(task);
            }
        });
        TextView tip03 = new TextView(this);
        tip03.setClickable(true);
        tip03.setText(getResources().getString(R.string.text_yindao));
        tip03.setBackgroundColor(getResources().getColor(R.color.bg_cover));
        // A 1500 dp height is far taller than the screen, so this band fills all the space left
        // below the clear strip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 1500));
        tip03.setGravity(Gravity.CENTER_HORIZONTAL);
        tip03.setPadding(0, CommonUtils.dpToPx(this, 10), 0, 0);
        tip03.setTextSize(18);
        tip03.getPaint().setFakeBoldText(true);
        tip03.setTextColor(getResources().getColor(R.color.ot_white));
        tip03.setLayoutParams(layoutParams);

        coverLayout.addView(cover01);
        coverLayout.addView(cover02);
        coverLayout.addView(tip03);
    }

    /**
     * Starts the timer only when a non-empty "rewardTask" string is stored in the "rewardTask"
     * preferences; a missing value reads as "" and returns at once.
     */
    private void startRewardTimer() {
        SharedPreferences sp = IncentApp.getContext().getSharedPreferences("rewardTask", MODE_PRIVATE);
        String taskString = sp.getString("rewardTask", "");
        if (taskString.equals("")) {
            return;
        }
        // The null checks stop repeated onResume calls from scheduling a second timer, and once
        // created the timer runs until onDestroy cancels it.
        if (rewardTimerTask == null && rewardTimer == null) {
            rewardTimerTask = new RewardTaskTimer(null);
            rewardTimer = new Timer();
            rewardTimer.schedule(rewardTimerTask, 60 * 1000, 60 * 1000);//在一分钟后运行
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 14 the Tune lifecycle hooks are called by hand; onStart and onStop use the
        // same check.
        if (Build.VERSION.SDK_INT < 14) {
            TuneActivity.onResume(this);
        }
        startRewardTimer();
        // Each resume reloads the data of the page that is currently shown.
        pagerAdapter.getOrCreateFragment(viewPager.getCurrentItem()).onLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
    }

    @Override
    public String getPageName() {
        // The page name comes from the currently shown fragment, so it follows the selected tab.
        return pagerAdapter.getOrCreateFragment(viewPager.getCurrentItem()).getScreenName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An "index" extra moves both the pager and the tab row; for example, index 2 shows the
        // third page and checks the third tab.
        if (intent != null && intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            int action = intent.getIntExtra("action", 0);
            viewPager.setCurrentItem(index);
            selectTab(index);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing this activity.
            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks only the button at index and restyles all three; an index outside 0 to 2 leaves every
     * tab unchecked and drawn in the default style.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabButtons.length; i++) {
            if (i == index) {
                tabButtons[index].setChecked(true);
                updateTabStyle(tabButtons[index], true);
            } else {
                tabButtons[i].setChecked(false);
                updateTabStyle(tabButtons[i], false);
            }
        }
    }


    private void initTabs() {
        for (int i = 0; i < 3; i++) {
            final RadioButton tab;
            // The third tab is found by its own id, but the first two are taken as the first two
            // children of the RadioGroup, so the layout must keep them in those positions.
            if (i == 2) {
                tab = (RadioButton) findViewById(R.id.tab_mine);
            } else {
                tab = (RadioButton) tabLayout.getChildAt(i);
            }
            tabButtons[i] = tab;
            // The tag stores the tab number that the click listener and updateTabStyle read back.
            tab.setTag(i);
            updateTabStyle(tab, tab.isChecked());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tab click queues the same "tab-invite" event, whichever tab was
                    // pressed.
                    EventBatcher.getInstance().queueEvent(new AnalyticsEvent("tab-invite"));
                    // The tag is turned back into an int through string concatenation, and false
                    // jumps to the page without the slide animation.
                    viewPager.setCurrentItem(Integer.parseInt(tab.getTag() + ""), false);
                    selectTab(Integer.parseInt(tab.getTag() + ""));
                }
            });

        }
    }

    /**
     * Sets the title, text colour and top icon from the button's tag. The icon size is 45% of the
     * bottom tab height, shifted down by a fifth of that size; for example, a 50 px tab gives size
     * 22 and paddingTop 4, so the bounds run from y 4 to 26.
     */
    public void updateTabStyle(RadioButton button, boolean isSelected) {
        int index = Integer.valueOf(button.getTag() + "");
        button.setText(tabTitles[index]);
        button.setTextColor(getResources().getColor(isSelected ? R.color.main_tab_text_color_selected : R.color.main_tab_text_color_default));
        Drawable d = getResources().getDrawable(isSelected ? selectedTabIcons[index] : normalTabIcons[index]);
        int size = (int) (getResources().getDimension(R.dimen.main_bottom_tab_height) * 0.45f);
        int paddingTop = size / 5;
        d.setBounds(0, paddingTop, size, size + paddingTop);
        button.setCompoundDrawables(null, d, null, null);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void showQaList(List<QaModel> qas) {
        // A null list leaves the stored counts and the badge as they are.
        if (qas != null) {
            SharedPreferences sp = getSharedPreferences("qa", MODE_PRIVATE);
            // Stores the list size under "count" and shows the view_point dot whenever a list
            // arrives, even an empty one.
            sp.edit().putInt("count", qas.size()).commit();
            findViewById(R.id.view_point).setVisibility(View.VISIBLE);
            int isNew = 0;
            for (int i = 0; i < qas.size(); i++) {
                QaModel qa = qas.get(i);
                // Counts the entries whose updated_at key is not stored as true in the "qa"
                // preferences, and saves that total under "isNew"; each write is a separate
                // synchronous commit.
                if (!sp.getBoolean(qa.getUpdated_at() + "", false)) {
                    sp.edit().putBoolean(qa.getUpdated_at() + "", false).commit();
                    isNew++;
                }
            }
            sp.edit().putInt("isNew", isNew).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT < 14) {
            TuneActivity.onStart(this);
        }
    }


    @Override
    protected void onStop() {
        if (Build.VERSION.SDK_INT < 14) {
            TuneActivity.onStop(this);
        }
        super.onStop();
    }
}
