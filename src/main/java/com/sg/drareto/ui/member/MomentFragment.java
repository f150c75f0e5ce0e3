/*
 * Shows one user's moments as a two-column grid, loaded eight per page from the server, with
 * further pages added by pulling up. The host activity must implement MemberHomeOperation: the
 * fragment sets the host's pull-to-refresh mode, reports refresh completion to it and lowers its
 * moment count, and the host calls onPullUpToRefresh to load the next page. After each load or
 * delete, a message posted with a 500 ms delay runs setViewHeight, which sizes the grid to its
 * taller column. Moment delete events arrive over EventBus while the fragment is registered.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.moment.MomentInfoRequest;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.moment.MomentDeleteEvent;
import com.sg.drareto.model.moment.MomentInfo;
import com.sg.drareto.model.moment.MomentInfoWrapper;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.moment.MomentDetailActivity;
import com.sg.drareto.ui.moment.MomentIndexGridAdapter;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.LogUtil;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MomentFragment extends MyBaseMemberFragment {

    /**
     * Taken from the "user_id" argument; it stays 0 when the fragment has no arguments.
     */
    private int userId;
    private TextView emptyView;
    /**
     * One-based page number. It is advanced before a load-more request and rolled back if that
     * request fails; a failed first page leaves it at 0.
     */
    private int startPage = 1;
    /**
     * Total page count from the last successful reply; it decides whether pulling up stays
     * enabled.
     */
    private int totalPages = 0;
    /**
     * Set on the first pull-up and never cleared here, so from then on requests end with
     * onRefreshComplete instead of the waiting dialog.
     */
    private boolean isScrolling = false;
    private MyHandler myHandler;
    private MultiColumnListView myMultiColumnListView;
    private MomentIndexGridAdapter myGridAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_moment;
    }

    @Override
    public void initContentView() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            userId = getArguments().getInt("user_id");
        }

        int screenWidth = AppUtils.getScreenWidth(getActivity());
        int padding10Dip = AppUtils.dip2px(getActivity(), 10);
        LogUtil.logError("screenWidth:" + screenWidth + ",padding10Dip:" + padding10Dip);
        // Column width is (screenWidth - padding10Dip / 4) / 2 in integer math; for example, a
        // 1080 px screen with 30 px of padding gives (1080 - 7) / 2 = 536.
        myGridAdapter = new MomentIndexGridAdapter(getActivity(), (screenWidth - (padding10Dip / 4)) / 2);

        emptyView = (TextView)findViewById(R.id.empty_text);
        myMultiColumnListView = (MultiColumnListView)findViewById(R.id.grid_view);
        myHandler = new MyHandler(MomentFragment.this);
        // A transparent selector stops the grid from drawing a press highlight on items.
        myMultiColumnListView.setSelector(new ColorDrawable(0));
        myMultiColumnListView.setAdapter(myGridAdapter);
        myMultiColumnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                MomentInfo momentInfo = myGridAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
                intent.putExtra("moment_info", momentInfo);
                startActivity(intent);
            }
        });

        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showContentView();
    }

    @Override
    public void initContentData() {
        requestMomentData();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in initContentView, so delete events stop
        // reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the adapter and
     * views can be changed directly.
     */
    public void onEventMainThread(MomentDeleteEvent deleteEvent) {
        myGridAdapter.deleteMomentInfo(deleteEvent.getPostId());
        ((MemberHomeOperation)getActivity()).reduceMomentNum();
        // The grid height is recomputed after the deleted item leaves the adapter; the message
        // code is ignored by MyHandler.
        myHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void requestMomentData() {
        // The request is sent with the member stored in preferences, not with userId, which only
        // selects whose moments are listed.
        final MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");

        MomentInfoRequest getMomentInfoRequest = new MomentInfoRequest(new AbstractRequestCallBack<MomentInfoWrapper>() {
            @Override
            public void onBefore() {
                // Only a request that is not a pull-up shows the waiting dialog; a pull-up relies
                // on the host's refresh indicator instead.
                if (!isScrolling) {
                    waitingShow();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A reply that comes after the fragment left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Rolls the page back so the next pull retries the same page; a failed page 1
                // goes back to 0, so the retry asks for page 1.
                if (startPage > 0) {
                    startPage--;
                }
                setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
                MyDialogUtils.showRequestFailure(getActivity());
            }

            @Override
            public void onResponse(MomentInfoWrapper wrapper) {
                if (getActivity() == null) {
                    return;
                }
                if (wrapper.isSuccess()) {
                    ListDataInfo<MomentInfo> dataInfo = wrapper.getData();
                    boolean clearStatus;
                    // Page 1 replaces the grid's contents and later pages are appended.
                    if(startPage==1){
                        clearStatus = true;
                    }else{
                        clearStatus = false;
                    }
                    myGridAdapter.setDataList(dataInfo.getItems(), clearStatus);
                    myHandler.sendEmptyMessageDelayed(1, 500);

                    totalPages = dataInfo.getTotalPages();
                    // With 3 total pages, loading page 2 keeps pull-up enabled, while page 3
                    // disables it because no pages remain.
                    if (startPage < totalPages) {
                        setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        setScrollViewMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    // The empty view is attached only when the adapter ends up with no items after
                    // a successful load.
                    if (myGridAdapter.getCount() == 0) {
                        myMultiColumnListView.setEmptyView(emptyView);
                    }
                } else {
                    // A server-side failure rolls the page back the same way as a network failure,
                    // so the next pull asks for the same page.
                    if (startPage > 0) {
                        startPage--;
                    }
                    myMultiColumnListView.setEmptyView(emptyView);
                    setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    AppUtils.failureResponseUtils(wrapper, MomentFragment.this.getActivity());
                }
            }

            @Override
            public void onAfter() {
                if (isScrolling) {
                    onRefreshComplete();
                } else {
                    waitingDismiss();
                }
            }
        }, memberInfo);

        // Paging is one-based with eight moments per page.
        getMomentInfoRequest.setPage(startPage);
        getMomentInfoRequest.setSize(8);
        getMomentInfoRequest.setRich(true);
        getMomentInfoRequest.setUserId(userId);
        OkHttpClientManager.getInstance().doRequest(getMomentInfoRequest);
    }

    /**
     * Refresh completion is reported only while the fragment is attached, since the host is
     * reached through getActivity().
     */
    private void onRefreshComplete() {
        if (getActivity() != null) {
            ((MemberHomeOperation)getActivity()).onRefreshComplete();
        }
    }

    private void setScrollViewMode(PullToRefreshBase.Mode mode) {
        ((MemberHomeOperation)getActivity()).setScrollViewMode(mode);
    }

    /**
     * The page is advanced before the request so that the request asks for the next page; both
     * failure paths step it back.
     */
    public void onPullUpToRefresh() {
        startPage++;
        isScrolling = true;
        requestMomentData();
    }

    /**
     * Recomputes the grid height by placing each item in the shorter column, with ties going to
     * the first column. For heights 300, 200 and 250, the first column gets 300, the second gets
     * 200 and then 250, so the grid is set to 450.
     */
    public void setViewHeight() {
        int firstColumnHeight = 0;
        int secondColumnHeight = 0;
        for (int i = 0; i < myGridAdapter.getCount(); i++) {
            // With no convertView, each call builds a new item view, and measure(0, 0) measures it
            // with both dimensions unspecified.
            View listItem = myGridAdapter.getView(i, null, myMultiColumnListView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            if (firstColumnHeight <= secondColumnHeight) {
                firstColumnHeight += itemHeight;
            } else {
                secondColumnHeight += itemHeight;
            }
        }

        int listHeight = 0;
        if (firstColumnHeight > secondColumnHeight) {
            listHeight = firstColumnHeight;
        } else {
            listHeight = secondColumnHeight;
        }

        // The cast requires the grid's parent to be a RelativeLayout; any other parent makes it
        // throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myMultiColumnListView.getLayoutParams();
        params.height = listHeight;
        myMultiColumnListView.setLayoutParams(params);
    }

    /**
     * Holding the fragment only weakly lets a pending delayed message run after the fragment is
     * collected without keeping it alive, in which case the message does nothing.
     */
    public static class MyHandler extends Handler {

        private WeakReference<MomentFragment> reference;

        public MyHandler(MomentFragment momentFragment) {
            reference = new WeakReference<MomentFragment>(momentFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MomentFragment momentFragment = reference.get();
            if (momentFragment != null) {
                momentFragment.setViewHeight();
            }
        }
    }
}
