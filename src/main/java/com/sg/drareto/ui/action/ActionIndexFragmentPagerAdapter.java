/*
 * Holds one list fragment per category, created in list order, so page index matches category
 * index and the activity's button index; getItem returns that stored instance, which the activity
 * also uses to reach the visible page.
 */
package com.sg.drareto.ui.action;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sg.drareto.model.action.ActionTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionIndexFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<ActionIndexFragment> dataList = new ArrayList<>();

    public ActionIndexFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ActionIndexFragment getItem(int position) {
        return dataList.get(position);
    }

    public void refreshSourceList(List<ActionTypeInfo> actionTypeInfoList) {
        // Every fragment is replaced on each call, then the pager is notified.
        dataList.clear();
        for (ActionTypeInfo actionTypeInfo : actionTypeInfoList) {
            ActionIndexFragment fragment = ActionIndexFragment.newInstance(actionTypeInfo.getActionId());
            dataList.add(fragment);
        }
        notifyDataSetChanged();
    }
}
