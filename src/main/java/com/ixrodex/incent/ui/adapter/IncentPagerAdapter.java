/*
 * Supplies a view pager with its pages, building each page fragment on first request and keeping
 * it in a map keyed by position, so later requests for the same index return the same instance.
 */
package com.ixrodex.incent.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixrodex.incent.ui.base.BaseFragment;
import com.ixrodex.incent.ui.fragment.InviteFragment;
import com.ixrodex.incent.ui.fragment.MineFragment;
import com.ixrodex.incent.ui.fragment.TaskListFragment;

import java.util.HashMap;
import java.util.Map;

public class IncentPagerAdapter extends FragmentStatePagerAdapter {

    private Map<Integer, BaseFragment> fragments = new HashMap<>();

    public IncentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return getOrCreateFragment(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are cached in the map and are never destroyed here.
    }

    /**
     * Returns the cached fragment for an index or creates one: index 0 is a TaskListFragment, 1 an
     * InviteFragment and any other index a new MineFragment, so indexes 2 and 3 each get their own
     * instance.
     */
    public BaseFragment getOrCreateFragment(int i) {
        BaseFragment detailBaseFragment = fragments.get(i);

        if (detailBaseFragment == null) {
            if (i == 0) {
                detailBaseFragment = TaskListFragment.newInstance();
            } else if (i == 1) {
                detailBaseFragment = InviteFragment.newInstance();
            } else {
                detailBaseFragment = MineFragment.newInstance();
            }
            fragments.put(i, detailBaseFragment);
        }
        return detailBaseFragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
