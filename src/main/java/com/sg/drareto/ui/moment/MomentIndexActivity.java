/*
 * Shows a paged, pull-to-refresh staggered grid of moments for one group and keeps it in step with
 * moment events. initContentView reads the group from the intent, wires up the grid, the title
 * popup and the add button, and registers on the EventBus; initContentData then loads page 1.
 * Every reload goes through requestMomentData, which reads the shared startPage, isScrolling and
 * groupId fields, so callers set those first. The request callbacks end either the pull animation
 * or the waiting dialog, roll startPage back after a failed later page, and decide whether pull-up
 * paging stays enabled.
 */
package com.sg.drareto.ui.moment;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.moment.MomentInfoRequest;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.moment.MomentAddEvent;
import com.sg.drareto.model.moment.MomentDeleteEvent;
import com.sg.drareto.model.moment.MomentInfo;
import com.sg.drareto.model.moment.MomentInfoWrapper;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.CommonTypePopupWindow;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表
 */
public class MomentIndexActivity extends MyBaseActivity implements CommonTypePopupWindow.CommonTypeItemOnClickListener{

    private PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
    private MomentIndexGridAdapter myGridAdapter;
    /**
     * Group whose moments are requested; it is -1 when the intent carries no group_id, and it is
     * replaced when a group is picked from the popup.
     */
    private int groupId;
    private CommonTypePopupWindow commonTypePopupWindow;
    /**
     * 1-based page index sent with each request; it goes up before a pull-up load and is stepped
     * back if that load fails.
     */
    private int startPage = 1;
    /**
     * True when a pull gesture started the current load, so its end must call onRefreshComplete;
     * false means a waiting dialog is shown and then dismissed instead.
     */
    private boolean isScrolling = false;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_moment_index;
    }

    @Override
    public void initContentView() {
        Intent intent = getIntent();
        groupId = intent.getIntExtra("group_id", -1);
        String groupName = intent.getStringExtra("group_name");
        if(groupName != null){
            setTitleText(groupName);
        }
        else{
            setTitleText(R.string.moment_title);
        }
        // The grid starts with 20 default-constructed MomentInfo items; the first successful
        // page-1 response clears them because setDataList is then told to clear.
        List<MomentInfo> dataList = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            dataList.add(new MomentInfo());
        }
        // The column width passed to the adapter is half the screen minus a quarter of the
        // padding: for a 1080px screen and a 30px padding, 30/4 is 7 by integer division, giving
        // (1080 - 7) / 2 = 536.
        int screenWidth = AppUtils.getScreenWidth(this);
        int padding10Dip = AppUtils.dip2px(this, 10);

        //设置GridView
        myGridAdapter = new MomentIndexGridAdapter(this, (screenWidth - padding10Dip/4) / 2);
        myGridAdapter.setDataList(dataList, true);
        pullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.grid_view);
        pullToRefreshStaggeredGridView.getRefreshableView().setAdapter(myGridAdapter);

        // Each pull event stamps the header's last-updated label with the current date and time.
        pullToRefreshStaggeredGridView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<StaggeredGridView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<StaggeredGridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(MomentIndexActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // Pull-down restarts from page 1, and that response replaces the whole list.
                startPage = 1;
                isScrolling = true;
                requestMomentData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // Pull-up asks for the next page, which is appended to the list; the callbacks
                // undo this increment if the load fails.
                startPage++;
                isScrolling = true;
                requestMomentData();
            }
        });
        // Only pull-down is allowed until a response reports more pages, which switches the mode
        // to BOTH.
        pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshStaggeredGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MomentInfo momentInfo = (MomentInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MomentIndexActivity.this, MomentDetailActivity.class);
                intent.putExtra("moment_info", momentInfo);
                startActivity(intent);
            }
        });

        findViewById(R.id.down_icon_img).setVisibility(View.VISIBLE);
        titleText.setMaxEms(Constants.GROUP_TITLE_MAX_EMS);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonTypePopupWindow();
            }
        });

        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_add), null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a moment needs a stored member; without one, the login screen is opened
                // for a result under Constants.LOGIN_RESULT.
                MemberInfo memberInfo = PreferencesUtils.getObject(MomentIndexActivity.this, "member_info");
                if(memberInfo != null){
                    Intent intent = new Intent(MomentIndexActivity.this, MomentAlbumSelectActivity.class);
                    MomentIndexActivity.this.startActivity(intent);
                }
                else{
                    Intent intent = new Intent(MomentIndexActivity.this, LoginActivity.class);
                    MomentIndexActivity.this.startActivityForResult(intent, Constants.LOGIN_RESULT);
                }
            }
        });

        // Registration here pairs with the unregister in onDestroy; EventBus delivers the
        // onEventMainThread handlers below on the main thread.
        EventBus.getDefault().register(this);
        showContentView();
    }

    @Override
    public void initContentData() {
        // The first load runs with isScrolling false, so it shows the waiting dialog.
        requestMomentData();
    }

    /**
     * Switching group resets to page 1 and uses the waiting dialog rather than the pull animation,
     * since no gesture started this load.
     */
    @Override
    public void commonTypeItemOnClick(GroupInfo groupInfo) {
        setTitleText(groupInfo.getGroupName());
        groupId = groupInfo.getGroupId();
        startPage = 1;
        isScrolling = false;
        requestMomentData();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The popup exists only after the title has been tapped once, hence the null check.
        if(commonTypePopupWindow != null){
            commonTypePopupWindow.unregisterEvent();
        }
        super.onDestroy();
    }

    /**
     * Deletions and zan changes update the loaded items in place without a new request.
     */
    public void onEventMainThread(MomentDeleteEvent momentDeleteEvent){
        myGridAdapter.deleteMomentInfo(momentDeleteEvent.getPostId());
    }

    public void onEventMainThread(ZanActionEvent zanActionEvent){
        myGridAdapter.zanMomentInfo(zanActionEvent.getPostId(), zanActionEvent.isAdd());
    }

    /**
     * A newly added moment triggers a full reload of page 1.
     */
    public void onEventMainThread(MomentAddEvent momentAddEvent){
        startPage = 1;
        isScrolling = false;
        requestMomentData();
    }

    private void showCommonTypePopupWindow(){
        // The popup is built once and reused; this activity receives the chosen group through
        // commonTypeItemOnClick.
        if(commonTypePopupWindow == null){
            commonTypePopupWindow = new CommonTypePopupWindow(this, getString(R.string.moment_title));
            commonTypePopupWindow.setCommonTypeItemOnClickListener(this);
        }
        commonTypePopupWindow.showWithAccess(titleText);
    }

    private void requestMomentData(){
        // The stored member, which may be null, is handed to the request along with the page, a
        // page size of 8, the rich flag and the current group.
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        MomentInfoRequest request = new MomentInfoRequest(new AbstractRequestCallBack<MomentInfoWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(isScrolling){
                    pullToRefreshStaggeredGridView.onRefreshComplete();
                }
                else{
                    waitingDismiss();
                }
                // A failed later page steps startPage back, so the next pull-up asks for the same
                // page again, and pull-up stays enabled; on page 1 only pull-down remains.
                if(startPage > 1){
                    startPage--;
                    pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                else{
                    pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                MyDialogUtils.showRequestFailure(MomentIndexActivity.this);
            }

            @Override
            public void onResponse(MomentInfoWrapper response) {
                if(isScrolling){
                    pullToRefreshStaggeredGridView.onRefreshComplete();
                }
                else{
                    waitingDismiss();
                }
                if(response.isSuccess()) {
                    ListDataInfo<MomentInfo> dataInfo = response.getData();
                    // Page 1 replaces the list and later pages append to it. With 3 total pages, a
                    // response for page 2 leaves mode BOTH on, while a response for page 3 allows
                    // only pull-down.
                    myGridAdapter.setDataList(dataInfo.getItems(), startPage == 1);
                    if(startPage < dataInfo.getTotalPages()){
                        pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else{
                        pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                else{
                    // A response that is not a success is rolled back the same way as a network
                    // failure before the error is reported.
                    if(startPage > 1){
                        startPage--;
                        pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else{
                        pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(response, MomentIndexActivity.this);
                }
            }

            @Override
            public void onBefore() {
                // onBefore runs before the request is sent; pull-triggered loads already show the
                // refresh header, so the dialog is skipped for them.
                if(!isScrolling){
                    waitingShow();
                }
            }
        }, memberInfo);
        request.setPage(startPage);
        request.setSize(8);
        request.setRich(true);
        request.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(request);
    }
}
