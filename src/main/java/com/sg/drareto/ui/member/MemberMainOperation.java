/*
 * Declares the calls a member screen offers its fragments: reading and replacing the shown member,
 * updating a header view holder, three reduce calls for counts and four calls that switch
 * fragments.
 */
package com.sg.drareto.ui.member;

import com.sg.drareto.model.member.MemberInfo;

public interface MemberMainOperation {

    MemberInfo getShowMember();
    void setShowMember(MemberInfo showMember);

    void updateHeaderView(final MemberHeaderViewHolder headerViewHolder);

    void reduceFeelingNum();
    void reduceMomentNum();
    void reduceActionNum();

    void gotoFeelingFragment();
    void gotoMomentFragment();
    void gotoActionFragment();
    void gotoMessageFragment();
}
