/*
 * Shows the signed-in member's profile screen: a header with avatar, nickname, gender and follow
 * counts, and a radio group that switches between four tab fragments stacked in one container
 * inside a pull-to-refresh scroll view. The current tab is kept in memberType, and a pull-up is
 * passed to that tab's fragment. The fragments call back through MemberHomeOperation to lower the
 * action, feeling and moment counts, end a refresh, or set the pull mode. initContentView builds
 * the views and the first fragment, and initContentData then wires the tab listener and asks the
 * server for a fresh profile using the inherited memberInfo. Each change to memberInfo is saved
 * under "member_info".
 */
package com.sg.drareto.ui.member;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.UserProfileRequest;
import com.sg.drareto.model.member.MemberInfoWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.settings.SettingsIndexActivity;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class MemberActivity extends MyBaseMemberActivity implements MemberHomeOperation {

    private PullToRefreshScrollView myScrollView;

    private ImageView headerImage;
    private TextView nicknameText;
    private ImageView genderImage;
    private TextView otherText;

    private RadioGroup memberTypeGroup;
    private RadioButton actionRadio;
    private RadioButton feelingRadio;
    private RadioButton momentRadio;

    /**
     * Index where the red count span starts in each tab label. It fits a two-character label
     * followed by one space: for "XX 12" the span covers indices 3 to 5.
     */
    private int start = 3;

    private FragmentManager fragmentManager;
    private Fragment actionFragment;
    private Fragment feelingFragment;
    private Fragment momentFragment;
    private Fragment messageFragment;

    /**
     * Current tab. It picks which fragment gets a pull-up and is set before each tab's transaction
     * is built.
     */
    private MemberType memberType;

    /**
     * The four tabs, numbered 0 to 3 in declaration order.
     */
    public static enum MemberType {
        ACTION(0), FEELING(1), MOMENT(2), MESSAGE(3);

        private int mIntValue;

        MemberType(int modeInt) {
            mIntValue = modeInt;
        }
    }

    /**
     * 获取内容区域的布局id
     */
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_member;
    }

    /**
     * 初始化内容区域视图
     */
    @Override
    public void initContentView() {
        setTitleText(R.string.mine_title);
        // The title bar's right button gets the settings icon and opens the settings screen.
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_setting),
                null);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberActivity.this, SettingsIndexActivity.class);
                startActivity(intent);
            }
        });

        myScrollView = (PullToRefreshScrollView) findViewById(R.id.my_scroll_view);

        // On every pull event the header's "last updated" label is reset to the current date and
        // time, abbreviated.
        myScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                // Reset The Header Text
                String label = DateUtils.formatDateTime(MemberActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        myScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // Pull-down is left empty, so only pull-up loads more.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Sends the pull-up to the current tab's fragment. The casts rely on each field
                // holding the type created in the tab listener. The feeling and moment fields are
                // not null here, because a tab's fragment is created when that tab is first
                // chosen. MESSAGE does nothing.
                switch (memberType) {
                case ACTION:
                    ((ActionFragment) actionFragment).onPullUpToRefresh();
                    break;
                case FEELING:
                    ((FeelingFragment) feelingFragment).onPullUpToRefresh();
                    break;
                case MOMENT:
                    ((MomentFragment) momentFragment).onPullUpToRefresh();
                    break;
                case MESSAGE:
                    break;
                }
            }
        });
        // Pulling starts disabled; fragments turn it on through setScrollViewMode.
        myScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        headerImage = (ImageView) findViewById(R.id.header_img);
        nicknameText = (TextView) findViewById(R.id.nickname_text);
        genderImage = (ImageView) findViewById(R.id.gender_img);
        otherText = (TextView) findViewById(R.id.other_text);

        memberTypeGroup = (RadioGroup) findViewById(R.id.member_type_group);
        actionRadio = (RadioButton) findViewById(R.id.action_radio);
        feelingRadio = (RadioButton) findViewById(R.id.feeling_radio);
        momentRadio = (RadioButton) findViewById(R.id.moment_radio);

        // Only the action fragment is created up front, tagged and given the member's user_id. The
        // other tabs are built lazily in the tab listener.
        fragmentManager = getFragmentManager();
        memberType = MemberType.ACTION;
        actionFragment = new ActionFragment();
        Bundle args = new Bundle();
        args.putInt("user_id", memberInfo.getUserId());
        actionFragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_layout, actionFragment, "actionFragment");
        transaction.commit();

        smoothScrollToTop();

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        EventBus.getDefault().register(this);

        showContentView();
    }

    /**
     * 初始化内容区域数据
     */
    @Override
    public void initContentData() {

        // Needs memberTypeGroup, fragmentManager and actionFragment, which initContentView sets.
        memberTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Pulling is disabled on every switch so the old tab's mode does not carry over.
                // Only the action tab is told right away to reapply its own mode.
                myScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Everything is hidden first, then one fragment is shown or added, so one tab is
                // visible in the shared container.
                hideAllFragment(transaction);
                switch (checkedId) {
                case R.id.action_radio:
                    memberType = MemberType.ACTION;
                    transaction.show(actionFragment);
                    ((ActionFragment) actionFragment).refreshScrollViewMode();
                    break;
                case R.id.feeling_radio:
                    memberType = MemberType.FEELING;
                    // The first time, the fragment is added, which makes it visible without
                    // show(). Later it is only shown again, so its state is kept.
                    if (feelingFragment == null) {
                        feelingFragment = new FeelingFragment();
                        Bundle args = new Bundle();
                        args.putInt("user_id", memberInfo.getUserId());
                        feelingFragment.setArguments(args);
                        transaction.add(R.id.fragment_layout, feelingFragment, "feelingFragment");
                    } else {
                        transaction.show(feelingFragment);
                    }
                    break;
                case R.id.moment_radio:
                    memberType = MemberType.MOMENT;
                    if (momentFragment == null) {
                        momentFragment = new MomentFragment();
                        Bundle args = new Bundle();
                        args.putInt("user_id", memberInfo.getUserId());
                        momentFragment.setArguments(args);
                        transaction.add(R.id.fragment_layout, momentFragment, "momentFragment");
                    } else {
                        transaction.show(momentFragment);
                    }
                    break;
                case R.id.message_radio:
                    memberType = MemberType.MESSAGE;
                    if (messageFragment == null) {
                        messageFragment = new MyMessageFragment();
                        Bundle args = new Bundle();
                        args.putInt("user_id", memberInfo.getUserId());
                        messageFragment.setArguments(args);
                        transaction.add(R.id.fragment_layout, messageFragment, "messageFragment");
                    } else {
                        transaction.show(messageFragment);
                    }
                    break;
                }
                // Commits the hide and show together, then scrolls back to the top for the new
                // tab.
                transaction.commit();

                smoothScrollToTop();
            }

        });

        // 请求用户数据是否在线过期
        requestIsOnline();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void reduceActionNum() {
        // Lowers the action count by one and redraws its label. There is no floor, so a count of 0
        // becomes -1.
        memberInfo.setWelldoings(memberInfo.getWelldoings() - 1);
        updateActionNumView();

        // 保存个人信息
        PreferencesUtils.saveObject(this, "member_info", memberInfo);
    }

    @Override
    public void reduceFeelingNum() {
        // Same pattern as reduceActionNum, for the feeling count.
        memberInfo.setFeelings(memberInfo.getFeelings() - 1);
        updateFeelingNumView();

        // 保存个人信息
        PreferencesUtils.saveObject(this, "member_info", memberInfo);
    }

    @Override
    public void reduceMomentNum() {
        // Same pattern as reduceActionNum, for the moment count.
        memberInfo.setMoments(memberInfo.getMoments() - 1);
        updateMomentNumView();

        // 保存个人信息
        PreferencesUtils.saveObject(this, "member_info", memberInfo);
    }

    /**
     * 更新善行数量视图
     */
    private void updateActionNumView() {
        // The label is the tab name, a space, then the count. The count alone is red: with 7
        // welldoings and start 3, the span covers indices 3 to 4.
        String welldoings = String.valueOf(memberInfo.getWelldoings());
        SpannableString welldoingsSpannableString = new SpannableString(getString(R.string.type_action) + " "
                + welldoings);
        welldoingsSpannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + welldoings.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionRadio.setText(welldoingsSpannableString);
    }

    /**
     * 更新感受数量视图
     */
    private void updateFeelingNumView() {
        String feelings = String.valueOf(memberInfo.getFeelings());
        // Built the same way as the action label, from the feelings count.
        SpannableString feelingsSpannableString = new SpannableString(getString(R.string.type_feeling) + " " + feelings);
        feelingsSpannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + feelings.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feelingRadio.setText(feelingsSpannableString);
    }

    /**
     * 更新点滴数量视图
     */
    private void updateMomentNumView() {
        String moments = String.valueOf(memberInfo.getMoments());
        // Built the same way as the action label, from the moments count.
        SpannableString momentsSpannableString = new SpannableString(getString(R.string.type_moment) + " " + moments);
        momentsSpannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + moments.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        momentRadio.setText(momentsSpannableString);
    }

    /**
     * 更新顶部视图
     */
    private void updateHeaderView() {
        // 显示头像
        ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), headerImage, ImageOptionsFactory.getHeaderOptions());

        // 显示昵称
        if (memberInfo.getNickname() != null) {
            // A null nickname shows the placeholder string instead.
            nicknameText.setText(memberInfo.getNickname());
        } else {
            nicknameText.setText(R.string.nickname_empty);
        }

        // 显示性别
        if (memberInfo.getGender() == 1) {
            // Gender 1 gets the male icon. Any other value, 0 included, gets the female icon.
            genderImage.setImageResource(R.mipmap.icon_gender_male);
        } else {
            genderImage.setImageResource(R.mipmap.icon_gender_female);
        }

        // Shows follow and fan counts on one line, split by a bar.
        otherText.setText("关注 " + memberInfo.getFollows() + "  |  粉丝 " + memberInfo.getFans());

        // Redraws the three tab labels from the fresh counts.
        updateActionNumView();
        updateFeelingNumView();
        updateMomentNumView();
    }

    /**
     * 请求是否过期
     */
    private void requestIsOnline() {
        // The request is skipped when there is no local profile. Otherwise it is built from
        // memberInfo.
        if (memberInfo != null) {
            UserProfileRequest request = new UserProfileRequest(
                    new AbstractRequestCallBack<MemberInfoWrapper>() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            // On a network failure the screen keeps showing the local profile.
                            MyDialogUtils.showRequestFailure(MemberActivity.this);
                        }

                        @Override
                        public void onResponse(MemberInfoWrapper response) {
                            // A response that is neither a success nor not-logged-in changes
                            // nothing.
                            if (response.isSuccess()) {
                                // Put the locally held token on the fresh profile so the copy
                                // saved under "member_info" still carries it; the screen then shows
                                // and keeps counting on the fresh profile.
                                response.getMemberInfo().setToken(memberInfo.getToken());
                                memberInfo = response.getMemberInfo();
                                // 保存个人信息
                                PreferencesUtils.saveObject(MemberActivity.this, "member_info",
                                        response.getMemberInfo());

                                // 更新顶部视图
                                updateHeaderView();
                            } else if (response.isNotLogin()) {
                                // 移除个人信息
                                PreferencesUtils.remove(MemberActivity.this, "member_info");

                                // When the session is not logged in, the saved profile is cleared,
                                // the server's message is shown, and the login screen opens with
                                // isGoMemberCenter set. finish() drops this screen from the back
                                // stack.
                                MyDialogUtils.showToast(MemberActivity.this, response.getMessage());

                                // 回到登录界面
                                Intent intent = new Intent(MemberActivity.this, LoginActivity.class);
                                intent.putExtra("isGoMemberCenter", true);
                                startActivity(intent);

                                finish();
                            }
                        }
                    }, memberInfo);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * The null checks are needed because the feeling, moment and message fragments exist only
     * after their tab is first chosen.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (actionFragment != null) {
            transaction.hide(actionFragment);
        }
        if (feelingFragment != null) {
            transaction.hide(feelingFragment);
        }
        if (momentFragment != null) {
            transaction.hide(momentFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Called by a fragment when its load ends, to close the refresh indicator.
        myScrollView.onRefreshComplete();
    }

    @Override
    public void setScrollViewMode(PullToRefreshBase.Mode mode) {
        // Lets the current fragment turn pulling on or off, for example when it has no more to
        // load.
        myScrollView.setMode(mode);
    }

    private void smoothScrollToTop() {
        // Scrolls the inner ScrollView to its top-left corner.
        myScrollView.getRefreshableView().smoothScrollTo(0, 0);
    }

}
