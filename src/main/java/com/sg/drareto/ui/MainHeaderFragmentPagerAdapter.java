/*
 * Pages MainHeaderFragment instances for a ViewPager, built from a list of maps. The first call to
 * setSourceList creates one fragment per map. Later calls keep those same fragments and push the
 * new values into them through updateTextView, reading only as many maps as there are pages. The
 * constructor first clears out any header fragments left in the FragmentManager, so the pager
 * attaches only this adapter's own instances.
 */
package com.sg.drareto.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainHeaderFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Owns the page fragments; pager position i is element i of this list.
     */
    private List<MainHeaderFragment> dataList = new ArrayList<MainHeaderFragment>();

    public MainHeaderFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        // Pages that the FragmentManager restored with a recreated activity would be found by tag
        // in place of this adapter's own, with no view in the pager and never updated: drop them.
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof MainHeaderFragment) {
                transaction.remove(fragment);
            }
        }
        // The removal is committed synchronously, so it is finished before the pager asks for any
        // item. Allowing state loss lets it run even after the manager's state was saved.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MainHeaderFragment getItem(int i) {
        // Returns the stored instance rather than creating a new one. FragmentPagerAdapter calls
        // this only when no fragment with that page's tag is already attached.
        return dataList.get(i);
    }

    public void setSourceList(List<Map<String, Object>> sourceList) {

        // First call: one fragment per map, in order. Each map needs a String titleName, an
        // Integer titleNum (a missing value fails to unbox), a String numUnit and an optional
        // String avatar.
        if (dataList.isEmpty()) {
            for (Map<String, Object> source : sourceList) {
                String titleName = (String) source.get("titleName");
                int titleNum = (Integer) source.get("titleNum");
                String numUnit = (String) source.get("numUnit");
                String avatar = (String) source.get("avatar");

                dataList.add(MainHeaderFragment.newInstance(titleName, titleNum, numUnit, avatar));
            }
        } else {
            // Later calls walk the existing pages, so the page count fixed by the first call
            // stays. For example, with 3 pages and 4 maps, 3 pages are updated and the fourth map
            // is not read.
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> source = sourceList.get(i);
                String titleName = (String) source.get("titleName");
                int titleNum = (Integer) source.get("titleNum");
                String numUnit = (String) source.get("numUnit");
                String avatar = (String) source.get("avatar");

                MainHeaderFragment fragment = dataList.get(i);
                fragment.updateTextView(titleName, titleNum, numUnit, avatar);
            }
        }

        // Makes the pager re-read the count and re-check its pages.
        notifyDataSetChanged();
    }

}
