/*
 * Shows the signed-in member's own profile, with four tab fragments (action, feeling, moment,
 * message) stacked in one container and only one of them visible at a time. Each goto method hides
 * all four and then shows the requested tab, or creates and adds it if it does not exist yet. By
 * implementing MemberMainOperation the activity lets its fragments switch tabs, read the current
 * member, lower a content counter and refresh their header. Each counter change is saved under
 * "member_info" in preferences. updateHeaderView reads that saved copy back, so the header shows
 * what was last saved.
 */
package com.sg.drareto.ui.member;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.settings.SettingsIndexActivity;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.PreferencesUtils;

public class NewMemberActivity extends MyBaseMemberActivity implements MemberMainOperation {
    /**
     * Each tab is kept under a fragment tag equal to its field name, which is how a restored
     * activity finds it again.
     */
    private Fragment actionFragment, feelingFragment, momentFragment, messageFragment;
    private FragmentManager fragmentManager;
    /**
     * start is where the count begins in "label + space + count"; that holds for a two-character
     * label, e.g. count 12 is colored from index 3 to 5.
     */
    private int start = 3, redColor;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_member_show_new;
    }

    @Override
    public void initContentView() {
        redColor = getResources().getColor(R.color.color_red);
        setTitleText(R.string.mine_title);
        Button rightBtn = (Button)findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        // Replaces the right button's content with a settings icon that opens the settings screen.
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_setting), null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMemberActivity.this, SettingsIndexActivity.class);
                startActivity(intent);
            }
        });

        fragmentManager = getFragmentManager();
        // After a rotation or a restart Android has already restored the four tabs, the shown one
        // included; they are taken over instead of being added again.
        if (fragmentManager.findFragmentByTag("actionFragment") != null) {
            actionFragment = fragmentManager.findFragmentByTag("actionFragment");
            feelingFragment = fragmentManager.findFragmentByTag("feelingFragment");
            momentFragment = fragmentManager.findFragmentByTag("momentFragment");
            messageFragment = fragmentManager.findFragmentByTag("messageFragment");
            showContentView();
            return;
        }
        // All four tabs share one argument bundle carrying the signed-in member's id.
        Bundle fragmentData = new Bundle();
        fragmentData.putInt("user_id", memberInfo.getUserId());
        actionFragment = new NewMineActionFragment();
        actionFragment.setArguments(fragmentData);

        feelingFragment = new NewFeelingFragment();
        feelingFragment.setArguments(fragmentData);

        momentFragment = new NewMomentFragment();
        momentFragment.setArguments(fragmentData);

        messageFragment = new NewMineMessageFragment();
        messageFragment.setArguments(fragmentData);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, messageFragment, "messageFragment");
        fragmentTransaction.add(R.id.fragment_layout, momentFragment, "momentFragment");
        fragmentTransaction.add(R.id.fragment_layout, feelingFragment, "feelingFragment");
        fragmentTransaction.add(R.id.fragment_layout, actionFragment, "actionFragment");
        // This hides all four fragments just added and then re-shows actionFragment in the same
        // transaction, so the action tab is the one that starts visible.
        hideAllFragment(fragmentTransaction);
        fragmentTransaction.show(actionFragment);
        fragmentTransaction.commit();
        showContentView();
    }

    @Override
    public void initContentData() {

    }

    @Override
    public void gotoActionFragment() {
        // If the field is null, the tab is created and added, and adding makes it visible.
        // Otherwise it is shown again after the hide, so exactly this tab ends up visible.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        if (actionFragment == null) {
            actionFragment = new NewMineActionFragment();
            Bundle fragmentData = new Bundle();
            fragmentData.putInt("user_id", memberInfo.getUserId());
            actionFragment.setArguments(fragmentData);
            fragmentTransaction.add(R.id.fragment_layout, actionFragment, "actionFragment");
        } else {
            fragmentTransaction.show(actionFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void gotoFeelingFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        if (feelingFragment == null) {
            feelingFragment = new NewFeelingFragment();
            Bundle fragmentData = new Bundle();
            fragmentData.putInt("user_id", memberInfo.getUserId());
            feelingFragment.setArguments(fragmentData);
            fragmentTransaction.add(R.id.fragment_layout, feelingFragment, "feelingFragment");
        } else {
            fragmentTransaction.show(feelingFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void gotoMomentFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        if (momentFragment == null) {
            momentFragment = new NewMomentFragment();
            Bundle fragmentData = new Bundle();
            fragmentData.putInt("user_id", memberInfo.getUserId());
            momentFragment.setArguments(fragmentData);
            fragmentTransaction.add(R.id.fragment_layout, momentFragment, "momentFragment");
        } else {
            fragmentTransaction.show(momentFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void gotoMessageFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        if (messageFragment == null) {
            messageFragment = new NewMineMessageFragment();
            Bundle fragmentData = new Bundle();
            fragmentData.putInt("user_id", memberInfo.getUserId());
            messageFragment.setArguments(fragmentData);
            fragmentTransaction.add(R.id.fragment_layout, messageFragment, "messageFragment");
        } else {
            fragmentTransaction.show(messageFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Each field is null-checked so this can run before every tab has been created.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (actionFragment != null) {
            fragmentTransaction.hide(actionFragment);
        }
        if (feelingFragment != null) {
            fragmentTransaction.hide(feelingFragment);
        }
        if (momentFragment != null) {
            fragmentTransaction.hide(momentFragment);
        }
        if (messageFragment != null) {
            fragmentTransaction.hide(messageFragment);
        }
    }

    @Override
    public void setShowMember(MemberInfo showMember) {
        // Replaces the member that the counters and the header labels read from.
        this.memberInfo = showMember;
    }

    @Override
    public MemberInfo getShowMember() {
        return this.memberInfo;
    }

    @Override
    public void reduceActionNum() {
        // Lowers the count in memory and saves the whole member, so the next header refresh picks
        // it up; the value is not clamped, so 0 becomes -1.
        memberInfo.setWelldoings(memberInfo.getWelldoings() - 1);
        PreferencesUtils.saveObject(this, "member_info", memberInfo);
    }

    @Override
    public void reduceFeelingNum() {
        memberInfo.setFeelings(memberInfo.getFeelings() - 1);
        PreferencesUtils.saveObject(this, "member_info", memberInfo);
    }

    @Override
    public void reduceMomentNum() {
        memberInfo.setMoments(memberInfo.getMoments() - 1);
        PreferencesUtils.saveObject(this, "member_info", memberInfo);
    }

    /**
     * Builds the label and count as "label count" and colors only the count red, using the offset
     * described at start.
     */
    public void updateActionNumView(TextView actionBtn) {
        String welldoings = String.valueOf(memberInfo.getWelldoings());
        SpannableString welldoingsSpannableString = new SpannableString(getString(R.string.type_action) + " " + welldoings);
        welldoingsSpannableString.setSpan(new ForegroundColorSpan(redColor), start, start + welldoings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBtn.setText(welldoingsSpannableString, TextView.BufferType.SPANNABLE);
    }

    public void updateFeelingNumView(TextView feelingBtn) {
        String feelings = String.valueOf(memberInfo.getFeelings());
        SpannableString feelingsSpannableString = new SpannableString(getString(R.string.type_feeling) + " " + feelings);
        feelingsSpannableString.setSpan(new ForegroundColorSpan(redColor), start, start + feelings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feelingBtn.setText(feelingsSpannableString, TextView.BufferType.SPANNABLE);
    }

    public void updateMomentNumView(TextView momentBtn) {
        String moments = String.valueOf(memberInfo.getMoments());
        SpannableString momentsSpannableString = new SpannableString(getString(R.string.type_moment) + " " + moments);
        momentsSpannableString.setSpan(new ForegroundColorSpan(redColor), start, start + moments.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        momentBtn.setText(momentsSpannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void updateHeaderView(MemberHeaderViewHolder memberHeaderViewHolder) {
        // This local variable shadows the field and comes from preferences; if nothing was saved
        // the header is left unchanged.
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        if (memberInfo != null) {
            ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), memberHeaderViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
            if (memberInfo.getNickname() != null) {
                memberHeaderViewHolder.nicknameText.setText(memberInfo.getNickname());
            } else {
                memberHeaderViewHolder.nicknameText.setText(R.string.nickname_empty);
            }
            // Gender 1 shows the male icon; every other value, including 0, shows the female icon.
            if (memberInfo.getGender() == 1) {
                memberHeaderViewHolder.genderImage.setImageResource(R.mipmap.icon_gender_male);
            } else {
                memberHeaderViewHolder.genderImage.setImageResource(R.mipmap.icon_gender_female);
            }
            // Puts the follow and fan counts into one summary line under the nickname.
            memberHeaderViewHolder.otherText.setText("关注 " + memberInfo.getFollows() + "  |  粉丝 " + memberInfo.getFans());
            updateActionNumView(memberHeaderViewHolder.actionBtn);
            updateFeelingNumView(memberHeaderViewHolder.feelingBtn);
            updateMomentNumView(memberHeaderViewHolder.momentBtn);
        }
    }
}
