/*
 * Shows a strip of category buttons above a ViewPager with one list page per category, plus a
 * title popup that switches the group. initContentData requests the category list; a successful
 * response builds both the pager pages and the buttons from that one list, so button index, page
 * index and list index match. Tapping a button or swiping a page keeps exactly one button selected
 * and scrolls it toward the screen centre. The group id lives here and each page reads it when it
 * builds its request; picking a group reloads only the visible page.
 */
package com.sg.drareto.ui.action;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionTypeRequest;
import com.sg.drareto.model.action.ActionAddEvent;
import com.sg.drareto.model.action.ActionTypeInfo;
import com.sg.drareto.model.action.ActionTypeWrapper;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseFragmentActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.CommonTypePopupWindowMain;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionIndexActivity extends MyBaseFragmentActivity implements CommonTypePopupWindowMain.CommonTypeItemOnClickListener {
    // 页面顶部按钮布局
    private HorizontalScrollView typeScrollLayout;
    /**
     * Its children are the category buttons, added in list order, so child N belongs to page N.
     */
    private LinearLayout typeLayout;
    /**
     * Stays null until the category request succeeds; the add button ignores taps until then.
     */
    private List<ActionTypeInfo> actionTypeInfoList;
    /**
     * Target x position for centring a button, computed once from the screen width.
     */
    private int halfScreenWidth;
    /**
     * The button currently drawn as selected; set to the first button in updateTypeLayout, and
     * both page and button handlers dereference it.
     */
    private Button currentTypeButton;
    // ViewPager
    private ViewPager actionViewPager;
    private ActionIndexFragmentPagerAdapter fragmentPagerAdapter;
    // 分类弹出窗口
    private CommonTypePopupWindowMain commonTypePopupWindow;
    // 当前群组ID 默认为-1公共部分
    private int groupId;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_action_viewpager;
    }

    @Override
    public void initContentView() {
        // 获取群组ID
        Intent intent = getIntent();
        // Falls back to -1 when the caller passes no group.
        groupId = intent.getIntExtra("group_id",-1);
        String groupName = intent.getStringExtra("group_name");
        // 获取屏幕宽度
        halfScreenWidth = AppUtils.getScreenWidth(this) / 2;
        // 设置标题
        if (groupName != null) {
            // A passed group name replaces the default title string.
            setTitleText(groupName);
        } else {
            setTitleText(R.string.action_title);
        }
        findViewById(R.id.down_icon_img).setVisibility(View.VISIBLE);
        // Caps the title width, because group names set later through the popup can be long.
        titleText.setMaxEms(Constants.GROUP_TITLE_MAX_EMS);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonTypePopupWindow();
            }
        });
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        Drawable addDrawable = getResources().getDrawable(R.mipmap.icon_add);
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, addDrawable, null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the categories have arrived.
                if (actionTypeInfoList != null) {
                    // A stored member decides between opening the add screen and opening login.
                    MemberInfo memberInfo = PreferencesUtils.getObject(ActionIndexActivity.this, "member_info");
                    if (memberInfo != null) {
                        Intent intent = new Intent(ActionIndexActivity.this, ActionAddActivity.class);
                        List<ActionTypeInfo> subList = new ArrayList<>();
                        int size = actionTypeInfoList.size();
                        // Starts at 1, so the first category is left out; for categories [A, B, C]
                        // the add screen gets [B, C].
                        for (int i = 1; i < size; i++) {
                            subList.add(actionTypeInfoList.get(i));
                        }
                        // The cast selects the Serializable overload of putExtra; the ArrayList
                        // built above is serializable.
                        intent.putExtra("action_type", (Serializable) subList);
                        startActivity(intent);
                    } else {
                        // 登录
                        Intent loginIntent = new Intent(ActionIndexActivity.this, LoginActivity.class);
                        startActivityForResult(loginIntent, Constants.LOGIN_RESULT);
                    }
                }
            }
        });
        // 设置滚动按钮布局
        typeScrollLayout = (HorizontalScrollView) findViewById(R.id.type_scroll_view);
        typeLayout = (LinearLayout) findViewById(R.id.type_layout);
        // 设置ViewPager
        fragmentPagerAdapter = new ActionIndexFragmentPagerAdapter(getSupportFragmentManager());
        actionViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter has no pages until updateTypeLayout fills it.
        actionViewPager.setAdapter(fragmentPagerAdapter);
        // 添加页面滚动事件
        actionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page position indexes the button directly, because both were built from the same
                // list in the same order.
                Button typeButton = (Button) typeLayout.getChildAt(position);
                if (currentTypeButton != typeButton) {
                    // 让按钮滚动到中间位置
                    int halfButtonWidth = typeButton.getWidth() / 2;
                    // Scrolls only when the button centre lies right of screen centre; e.g. half
                    // screen 540, left 900, width 200 gives centre 1000 and scroll x 460, putting
                    // that centre at 540.
                    if (halfScreenWidth < (typeButton.getLeft() + halfButtonWidth)) {
                        typeScrollLayout.smoothScrollTo(typeButton.getLeft() + halfButtonWidth - halfScreenWidth, 0);
                    }
                    // Safe to dereference only because pages exist after updateTypeLayout has set
                    // the first button.
                    currentTypeButton.setSelected(false);
                    typeButton.setSelected(true);
                    currentTypeButton = typeButton;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 注册EventBus
        EventBus.getDefault().register(this);
        // 显示内容
        showContentView();
    }

    @Override
    public void initContentData() {
        // 获取分类信息
        requestActionTypeData();
    }

    @Override
    public void commonTypeItemOnClick(GroupInfo groupInfo) {
        // 设置标题
        setTitleText(groupInfo.getGroupName());
        // 设置groupId
        groupId = groupInfo.getGroupId();
        // 根据类型刷新行动数据
        ActionIndexFragment fragment = fragmentPagerAdapter.getItem(actionViewPager.getCurrentItem());
        fragment.refreshListView();
    }

    @Override
    protected void onDestroy() {
        // The popup is created lazily, so it only has events to release if it was ever shown.
        if (commonTypePopupWindow != null) {
            commonTypePopupWindow.unregisterEvent();
        }
        // 取消注册EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 添加行动
     *
     * @param actionAddEvent
     */
    public void onEventMainThread(ActionAddEvent actionAddEvent) {
        // After an add, jumps to the first page; the fragment with category id 0 reloads itself on
        // the same event.
        actionViewPager.setCurrentItem(0);
    }

    private void requestActionTypeData() {
        // The waiting dialog is dismissed in both the failure and the response callbacks.
        waitingShow();
        ActionTypeRequest typeRequest = new ActionTypeRequest(new AbstractRequestCallBack<ActionTypeWrapper>() {
            @Override
            public void onFailure(Request request, IOException exception) {
                waitingDismiss();
                MyDialogUtils.showRequestFailure(ActionIndexActivity.this);
            }

            @Override
            public void onResponse(ActionTypeWrapper actionTypeWrapper) {
                waitingDismiss();
                // A response can still report failure; only success stores the list and builds the
                // layout.
                if (actionTypeWrapper.isSuccess()) {
                    actionTypeInfoList = actionTypeWrapper.getTypeList();
                    updateTypeLayout();
                } else {
                    AppUtils.failureResponseUtils(actionTypeWrapper, ActionIndexActivity.this);
                }
            }
        });
        OkHttpClientManager.getInstance().doRequest(typeRequest);
    }

    public void updateTypeLayout() {
        // Pages are built before the buttons so that every button index already has a page to
        // select.
        fragmentPagerAdapter.refreshSourceList(actionTypeInfoList);
        int i = 0;
        for (final ActionTypeInfo actionTypeInfo : actionTypeInfoList) {
            // Captured as final so each click listener keeps its own page index.
            final int index = i;
            // Inflated against typeLayout for its layout params but not attached yet; addView
            // below attaches it.
            final Button typeButton = (Button) myInflater.inflate(R.layout.view_type_button_item, typeLayout, false);
            if (i == 0) {
                // 设置默认值为选中
                typeButton.setSelected(true);
                currentTypeButton = typeButton;
            }
            typeButton.setText(actionTypeInfo.getActionName());
            typeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTypeButton != typeButton) {
                        // 让按钮滚动到中间位置
                        int halfButtonWidth = typeButton.getWidth() / 2;
                        if (halfScreenWidth < (typeButton.getLeft() + halfButtonWidth)) {
                            typeScrollLayout.smoothScrollTo(typeButton.getLeft() + halfButtonWidth - halfScreenWidth, 0);
                        }
                        currentTypeButton.setSelected(false);
                        typeButton.setSelected(true);
                        currentTypeButton = typeButton;
                        // Moving the pager triggers onPageSelected, which then finds
                        // currentTypeButton already equal to this button and does nothing more.
                        actionViewPager.setCurrentItem(index, true);
                    }
                }
            });
            typeLayout.addView(typeButton);
            i++;
        }
    }

    // =============================分类选择================================================
    public int getGroupId() {
        // Each page calls this when building its request, so the value in effect at request time
        // is used.
        return groupId;
    }

    private void showCommonTypePopupWindow() {
        // Built once and reused; this activity is the listener, so a chosen group arrives in
        // commonTypeItemOnClick.
        if (commonTypePopupWindow == null) {
            commonTypePopupWindow = new CommonTypePopupWindowMain(ActionIndexActivity.this, getString(R.string.action_title));
            commonTypePopupWindow.setCommonTypeItemOnClickListener(ActionIndexActivity.this);
        }
        // The popup is anchored to the title text that opened it.
        commonTypePopupWindow.showWithAccess(titleText);
    }

}
