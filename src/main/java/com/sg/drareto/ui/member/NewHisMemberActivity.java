/*
 * Shows another member's profile: it reads a user id from the launching intent, stacks four
 * content fragments (action, feeling, moment, message) in one container and keeps only one visible
 * at a time. Through MemberMainOperation it holds the shown member (showMember), lets callers read
 * and replace it, lowers its counters and draws the profile header from it. A follow tap either
 * opens login, asks for confirmation before an unfollow, or follows at once. A successful follow
 * or unfollow updates showMember locally and posts MemberHeaderUpdateEvent and FriendShipEvent
 * over EventBus. A MemberLoginEvent re-fetches the member and then posts MemberLoginFragmentEvent.
 */
package com.sg.drareto.ui.member;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.friendship.FriendShipFollowRequest;
import com.sg.drareto.internal.impl.friendship.FriendShipUnfollowRequest;
import com.sg.drareto.internal.impl.member.UserShowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.friendship.FriendShipEvent;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberHisInfo;
import com.sg.drareto.model.member.MemberHisInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLoginEvent;
import com.sg.drareto.model.member.MemberLoginFragmentEvent;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Implements MemberMainOperation, so other code can switch tabs, share the shown member and ask
 * for the header to be redrawn without knowing this activity's layout.
 */
public class NewHisMemberActivity extends MyBaseActivity implements MemberMainOperation{

    /**
     * Row types for the unfollow popup list; getItemViewType returns these values, so each must
     * lie in the range 0 to TYPE_COUNT - 1.
     */
    private static final int TYPE_TEXT = 0;//普通内容显示类型
    private static final int TYPE_EMPTY = 1;//空白区域
    /**
     * Must equal the number of distinct row types, because ListView keeps one recycling pool per
     * type.
     */
    private static final int TYPE_COUNT = 2;//type的总个数

    //要显示的用户编号
    private int userId;
    //当前显示的用户
    private MemberHisInfo showMember;

    /**
     * Built lazily on the first showPopupWindow call and reused for every later one.
     */
    private PopupWindow operationPopupWindow;
    private MyListItemAdapter operationAdapter;
    /**
     * Read once in initContentView and used for the count spans in the three update*NumView
     * methods.
     */
    private int redColor;
    /**
     * Anchor view for the popup, which is shown at the bottom of its window.
     */
    private RelativeLayout mainLayout;

    /**
     * Index where the red count span begins; this holds only while the label plus its following
     * space is exactly 3 characters long.
     */
    private int start = 3;//设置颜色的开始位置

    //碎片管理器
    private FragmentManager fragmentManager;
    /**
     * Each tab stays null until it is created or restored; hideAllFragment skips any null tab.
     */
    private Fragment actionFragment;
    private Fragment feelingFragment;
    private Fragment momentFragment;
    private Fragment messageFragment;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_member_show_new;
    }

    @Override
    public void initContentView() {
        // Resolved once so the span builders do not look up the resource on every redraw.
        redColor = getResources().getColor(R.color.color_red);
        setTitleText(R.string.mine_title);
        // Falls back to -1 when the extra is missing; requestUserShowAgain then does nothing
        // because it needs a positive id.
        userId = getIntent().getIntExtra("user_id", -1);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        //加载各个内容碎片
        fragmentManager = getFragmentManager();
        // After a rotation or a restart Android has already restored the four tabs, the shown one
        // included; they are taken over instead of being added again.
        if (fragmentManager.findFragmentByTag("actionFragment") != null) {
            // The tags looked up here must match the tags passed to transaction.add below, or a
            // restored tab would be null and be added a second time later.
            actionFragment = fragmentManager.findFragmentByTag("actionFragment");
            feelingFragment = fragmentManager.findFragmentByTag("feelingFragment");
            momentFragment = fragmentManager.findFragmentByTag("momentFragment");
            messageFragment = fragmentManager.findFragmentByTag("messageFragment");
            // This branch registers too, because onDestroy unregisters in every case.
            EventBus.getDefault().register(this);
            showContentView();
            return;
        }
        // One Bundle serves as the arguments of all four tabs, and each of them receives the same
        // user_id.
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        actionFragment = new NewHisActionFragment();
        actionFragment.setArguments(args);

        feelingFragment = new NewFeelingFragment();
        feelingFragment.setArguments(args);

        momentFragment = new NewMomentFragment();
        momentFragment.setArguments(args);

        messageFragment = new NewHisMessageFragment();
        messageFragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // All four tabs share R.id.fragment_layout; they are hidden and then action is shown in
        // the same transaction, so only the action tab is ever visible.
        transaction.add(R.id.fragment_layout, messageFragment, "messageFragment");
        transaction.add(R.id.fragment_layout, momentFragment, "momentFragment");
        transaction.add(R.id.fragment_layout, feelingFragment, "feelingFragment");
        transaction.add(R.id.fragment_layout, actionFragment, "actionFragment");
        hideAllFragment(transaction);
        transaction.show(actionFragment);
        // The commit is scheduled rather than run at once, so the fragments are attached after
        // this method returns.
        transaction.commit();

        //注册事件监听
        EventBus.getDefault().register(this);
        showContentView();
    }

    @Override
    public void initContentData() {
    }

    @Override
    protected void onDestroy() {
        // Balances the register call made in either branch of initContentView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接受登录的事件广播
     */
    public void onEventMainThread(MemberLoginEvent memberLoginEvent) {
        // Fetches the member again now that login info is stored, so data that depends on the
        // viewer, such as the follow state, is reloaded.
        requestUserShowAgain();
    }

    /**
     * 切换到行动页面
     */
    @Override
    public void gotoActionFragment() {
        // Every tab switch follows one pattern: hide all tabs, then show the target tab, or create
        // and add it with the usual user_id argument and tag if it is still null.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);

        if (actionFragment == null) {
            actionFragment = new NewHisActionFragment();
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            actionFragment.setArguments(args);
            transaction.add(R.id.fragment_layout, actionFragment, "actionFragment");
        } else {
            transaction.show(actionFragment);
        }
        transaction.commit();
    }

    /**
     * 跳转心情页面
     */
    @Override
    public void gotoFeelingFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);

        if (feelingFragment == null) {
            feelingFragment = new NewFeelingFragment();
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            feelingFragment.setArguments(args);
            transaction.add(R.id.fragment_layout, feelingFragment, "feelingFragment");
        } else {
            transaction.show(feelingFragment);
        }
        transaction.commit();
    }

    /**
     * 跳转时刻页面
     */
    @Override
    public void gotoMomentFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);

        if (momentFragment == null) {
            momentFragment = new NewMomentFragment();
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            momentFragment.setArguments(args);
            transaction.add(R.id.fragment_layout, momentFragment, "momentFragment");
        } else {
            transaction.show(momentFragment);
        }
        transaction.commit();
    }

    /**
     * 跳转私信页面
     */
    @Override
    public void gotoMessageFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);

        if (messageFragment == null) {
            messageFragment = new NewHisMessageFragment();
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            messageFragment.setArguments(args);
            transaction.add(R.id.fragment_layout, messageFragment, "messageFragment");
        } else {
            transaction.show(messageFragment);
        }
        transaction.commit();
    }

    /**
     * Only queues hide operations on the given transaction; the caller must then show or add one
     * tab and commit.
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
    public void setShowMember(MemberInfo showMember) {
        // The argument must really be a MemberHisInfo, otherwise the cast throws
        // ClassCastException.
        this.showMember = (MemberHisInfo)showMember;
    }

    @Override
    public MemberInfo getShowMember() {
        return showMember;
    }

    @Override
    public void reduceActionNum() {
        // Changes only the local copy; the new number appears when updateActionNumView runs again.
        // Requires showMember to be non-null.
        showMember.setWelldoings(showMember.getWelldoings() - 1);
    }

    @Override
    public void reduceFeelingNum() {
        showMember.setFeelings(showMember.getFeelings() - 1);
    }

    @Override
    public void reduceMomentNum() {
        showMember.setMoments(showMember.getMoments() - 1);
    }

    /**
     * Builds "label count" with the count in red. For example, a count of 12 with a two-character
     * label gives a 5-character string, and the span covers indexes 3 to 5, which is exactly "12".
     */
    public void updateActionNumView(TextView actionBtn) {
        String welldoings = String.valueOf(showMember.getWelldoings());
        SpannableString welldoingsSpannableString = new SpannableString(getString(R.string.type_action) + " " + welldoings);
        welldoingsSpannableString.setSpan(new ForegroundColorSpan(redColor)
                , start, start + welldoings.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBtn.setText(welldoingsSpannableString, TextView.BufferType.SPANNABLE);
    }

    public void updateFeelingNumView(TextView feelingBtn) {
        String feelings = String.valueOf(showMember.getFeelings());
        SpannableString feelingsSpannableString = new SpannableString(getString(R.string.type_feeling) + " " + feelings);
        feelingsSpannableString.setSpan(new ForegroundColorSpan(redColor)
                , start, start + feelings.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feelingBtn.setText(feelingsSpannableString, TextView.BufferType.SPANNABLE);
    }

    public void updateMomentNumView(TextView momentBtn) {
        String moments = String.valueOf(showMember.getMoments());
        SpannableString momentsSpannableString = new SpannableString(getString(R.string.type_moment) + " " + moments);
        momentsSpannableString.setSpan(new ForegroundColorSpan(redColor)
                , start, start + moments.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        momentBtn.setText(momentsSpannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void updateHeaderView(MemberHeaderViewHolder memberHeaderViewHolder) {
        // Before the member has been fetched, showMember is null and the header is left unchanged.
        if (showMember != null) {
            ImageLoader.getInstance().displayImage(showMember.getAvatar()
                    , memberHeaderViewHolder.headerImage
                    , ImageOptionsFactory.getHeaderOptions());

            if (showMember.getNickname() != null) {
                memberHeaderViewHolder.nicknameText.setText(showMember.getNickname());
            } else {
                memberHeaderViewHolder.nicknameText.setText(R.string.nickname_empty);
            }

            // A gender of 1 selects the male icon; any other value, including 0 or unknown,
            // selects the female icon.
            if (showMember.getGender() == 1) {
                memberHeaderViewHolder.genderImage.setImageResource(R.mipmap.icon_gender_male);
            } else {
                memberHeaderViewHolder.genderImage.setImageResource(R.mipmap.icon_gender_female);
            }
            memberHeaderViewHolder.otherText.setText("关注 " + showMember.getFollows() + "  |  粉丝 " + showMember.getFans());
            updateActionNumView(memberHeaderViewHolder.actionBtn);
            updateFeelingNumView(memberHeaderViewHolder.feelingBtn);
            updateMomentNumView(memberHeaderViewHolder.momentBtn);

            // Some header holders have no follow button; in that case the whole follow-state block
            // is skipped.
            if (memberHeaderViewHolder.followImage != null) {
                MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
                //未登录
                if (memberInfo == null) {
                    // Logged-out viewers get the same icon as not-followed; followOperation sends
                    // them to login when it runs.
                    memberHeaderViewHolder.followImage.setVisibility(View.VISIBLE);
                    memberHeaderViewHolder.followImage.setImageResource(R.mipmap.icon_follow_true);
                }
                //已登录
                else {
                    //当前查看人与已经登陆人，不是同一个人
                    if (memberInfo.getUserId() != showMember.getUserId()) {
                        memberHeaderViewHolder.followImage.setVisibility(View.VISIBLE);
                        // The icon reflects the server's isFollowed flag, which the follow and
                        // unfollow callbacks flip locally on success.
                        if (showMember.isFollowed()) {
                            memberHeaderViewHolder.followImage.setImageResource(R.mipmap.icon_follow_false);
                        } else {
                            memberHeaderViewHolder.followImage.setImageResource(R.mipmap.icon_follow_true);
                        }
                    } else {
                        // The viewer is looking at their own profile, so no follow button is
                        // shown.
                        memberHeaderViewHolder.followImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Three cases: no stored login opens LoginActivity, an existing follow asks for confirmation
     * in the popup, otherwise the follow request is sent at once.
     */
    public void followOperation() {
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        if (memberInfo == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, Constants.LOGIN_RESULT);
        } else if (showMember.isFollowed()) {
            // Unfollowing is never immediate; it waits for the "确定" row in the popup.
            showPopupWindow(memberInfo);
        } else {
            requestFollowData(memberInfo);
        }
    }

    /**
     * 关注的请求
     *
     */
    private void requestFollowData(MemberInfo memberInfo) {
        // onBefore and onAfter bracket the request with the waiting dialog. On success the member
        // is marked followed and fans rises by one locally, then both events are posted so
        // listeners redraw without another fetch.
        FriendShipFollowRequest request = new FriendShipFollowRequest(new AbstractRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(NewHisMemberActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(NewHisMemberActivity.this, response.getMessage());
                    showMember.setFollowed(true);
                    showMember.setFans(showMember.getFans() + 1);
                    //通知头部信息和关注关系更新
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                    EventBus.getDefault().post(new FriendShipEvent());
                } else {
                    AppUtils.failureResponseUtils(response, NewHisMemberActivity.this);
                }
            }

            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // The target is the shown member; the viewer's identity comes from the memberInfo passed
        // to the request.
        request.setUserId(showMember.getUserId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 取消关注的请求
     *
     */
    private void requestUnFollowData(MemberInfo memberInfo) {
        // Mirror of requestFollowData: on success followed becomes false and fans drops by one,
        // followed by the same two events.
        FriendShipUnfollowRequest request = new FriendShipUnfollowRequest(new AbstractRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(NewHisMemberActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(NewHisMemberActivity.this, response.getMessage());
                    showMember.setFollowed(false);
                    showMember.setFans(showMember.getFans() - 1);
                    //通知头部信息和关注关系更新
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                    EventBus.getDefault().post(new FriendShipEvent());
                } else {
                    AppUtils.failureResponseUtils(response, NewHisMemberActivity.this);
                }
            }

            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        request.setUserId(showMember.getUserId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void showPopupWindow(final MemberInfo memberInfo) {
        ListView contentView;
        // The ListView and adapter are created only here; later calls take the existing content
        // view from the window.
        if (operationPopupWindow == null) {
            contentView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            operationPopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //设置动画效果
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // setOutsideTouchable has effect only when the window has a background, so an empty
            // bitmap drawable is set.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
            // Undoes the dimming applied just before showAtLocation, whether the popup closes by a
            // tap outside, by Cancel or by confirming.
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            operationAdapter = new MyListItemAdapter(this);
            // The click handler depends on this order: 0 is the question, 1 confirms, 2 is an
            // empty spacer that cannot be tapped, and 3 cancels.
            operationAdapter.setDataArray(new MineListData[] {
                    new MineListData(TYPE_TEXT, "确定不在关注此人?"),
                    new MineListData(TYPE_TEXT, "确定"),
                    new MineListData(TYPE_EMPTY),
                    new MineListData(TYPE_TEXT, "取消")
            });
            contentView.setAdapter(operationAdapter);
        } else {
            contentView = (ListView) operationPopupWindow.getContentView();
        }
        // Set again on every call so the listener uses the memberInfo of the current tap instead
        // of the one from the first call.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Position 0 is a TYPE_TEXT row, so it can be tapped, but it falls to default and
                // does nothing.
                switch (position) {
                    case 1:
                        operationPopupWindow.dismiss();
                        requestUnFollowData(memberInfo);
                        break;
                    case 3:
                        operationPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Dims the activity behind the popup; the dismiss listener restores alpha 1.0 and clears
        // the flag.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        operationPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A missing or non-positive user id skips the fetch entirely.
     */
    private void requestUserShowAgain() {
        if (userId > 0) {
            // May be null when nobody is logged in; it is passed to the request as is.
            final MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
            UserShowRequest request = new UserShowRequest(new AbstractRequestCallBack<MemberHisInfoWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(NewHisMemberActivity.this);
                }

                @Override
                public void onResponse(MemberHisInfoWrapper response) {
                    if (response.isSuccess()) {
                        //设置显示人物信息
                        showMember = response.getMemberInfo();

                        EventBus.getDefault().post(new MemberLoginFragmentEvent());
                    } else {
                        AppUtils.failureResponseUtils(response, NewHisMemberActivity.this);
                    }
                }

                @Override
                public void onAfter() {
                    waitingDismiss();
                }

                @Override
                public void onBefore() {
                    waitingShow();
                }
            }, memberInfo);
            //设置请求的查看的会员编号
            request.setUserId(userId);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * Backed by its own array instead of ArrayAdapter's list, so getCount and getItem are
     * overridden. The -1 resource is never inflated because getView always inflates its own
     * layouts.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {

        /**
         * Starts empty, so getCount returns 0 until setDataArray is called.
         */
        private MineListData[] dataArray = new MineListData[0];

        public MyListItemAdapter(Context context) {
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(int position) {
            return dataArray[position];
        }

        @Override
        public int getItemViewType(int position) {
            // Each row's type comes from its data and must be TYPE_TEXT or TYPE_EMPTY.
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Spacer rows cannot be clicked, so the click listener never receives position 2.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_TEXT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypeHeaderViewHolder typeHeaderViewHolder;
            final int type = getItemViewType(position);
            // Reusing convertView without checking its layout is sound because ListView hands back
            // only views of the same item type.
            switch (type) {
                case TYPE_EMPTY:
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        // The grey background is set only when the view is inflated; recycled
                        // spacer rows already have it.
                        convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
                case TYPE_TEXT:
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    // The colour is set on every bind because a recycled text row may come from
                    // another position: position 0 (the question) is grey, every other row is
                    // black.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Replaces the whole array and notifies the list so it redraws with the new rows.
         */
        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }
    }

    /**
     * Cached in the row's tag so rebinding a recycled text row skips findViewById.
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }
}
