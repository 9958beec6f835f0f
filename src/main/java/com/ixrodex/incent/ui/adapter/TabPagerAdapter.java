/*
 * Supplies three pager pages. Each page is an InviteRecordFragment created once per position, with
 * that position as its argument, and then kept in a map. getItem delegates to getOrCreateFragment,
 * so the pager and any other caller get the same instance.
 */
package com.ixrodex.incent.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrodex.incent.ui.fragment.InviteRecordFragment;
import com.ixrodex.incent.ui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private Map<Integer, BaseFragment> fragments = new HashMap<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getOrCreateFragment(position);
    }

    @Override
    public int getCount() {
        return  3;
    }

    public BaseFragment getOrCreateFragment(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {

            if (position == 0) {
                fragment = InviteRecordFragment.newInstance(0);
            } else if(position == 1){
                fragment = InviteRecordFragment.newInstance(1);
            }else{
                fragment = InviteRecordFragment.newInstance(2);
            }
            fragments.put(position, fragment);
        }
        return fragment;
    }

}
