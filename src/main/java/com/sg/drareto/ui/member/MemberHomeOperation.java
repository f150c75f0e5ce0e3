/*
 * Callbacks a member tab fragment uses to adjust counts and its host's pull-to-refresh view.
 */
package com.sg.drareto.ui.member;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface MemberHomeOperation {

    void reduceActionNum();

    void reduceFeelingNum();

    void reduceMomentNum();

    void onRefreshComplete();

    void setScrollViewMode(PullToRefreshBase.Mode mode);

}
