/*
 * One pager page: a pull-to-refresh list of actions for one category id, loaded 20 items per page.
 * Every reload path (first load, login result, add event, refreshListView) resets to page 1 and
 * calls requestActionData, which reads the stored member and the host activity's group id.
 * startPage and isScrolling are shared between the trigger and the callbacks: one picks the next
 * page, the other decides whether a finished request closes the pull indicator or swaps the
 * loading view for content. Delete and like events from the bus update the adapter in place, and a
 * like tap sends a favor request that flips the row on success.
 */
package com.sg.drareto.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.events.PhotoViewShowListener;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionFavorRequest;
import com.sg.drareto.internal.impl.action.ActionInfoRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.action.ActionAddEvent;
import com.sg.drareto.model.action.ActionDeleteEvent;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseFragmentV4;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.PhotoPopupWindow;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class ActionIndexFragment extends MyBaseFragmentV4 implements PhotoViewShowListener,
        ZanViewOnClickListener {
    // 类型ID
    private int typeId;
    private PullToRefreshListView myPullToRefreshListView;
    // 列表样式
    private ActionListAdapter myListAdapter;
    //分页参数
    private int startPage = 1;
    // 拖动刷新，启用加载loading
    private boolean isScrolling = false;
    // 显示图片弹出窗口
    private PhotoPopupWindow photoPopupWindow;

    /**
     * The id goes into arguments rather than a field, so it survives the fragment being recreated.
     */
    public static ActionIndexFragment newInstance(int id) {
        ActionIndexFragment fragment = new ActionIndexFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy, so pages not on screen still receive
        // delete, like and add events.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_action_index;
    }

    @Override
    public void initContentView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeId = getArguments().getInt("type_id");
        }
        myPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // pullToRefresh设置
        myPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // 更新时间标签
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Each pull shows the current date and time as the last-updated label.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down always restarts from the first page.
                startPage = 1;
                isScrolling = true;
                requestActionData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; the callbacks step it back if the load fails.
                startPage++;
                isScrolling = true;
                requestActionData();
            }
        });
        // Starts with pull-down only; pull-up is enabled once a response shows more pages exist.
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 列表样式设置
        myListAdapter = new ActionListAdapter(getActivity());
        // 添加查看图片事件
        myListAdapter.setShowListener(this);
        myListAdapter.setZanViewOnClickListener(this);
        myPullToRefreshListView.setAdapter(myListAdapter);
        myPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole ActionInfo goes to the detail screen as a serializable extra.
                ActionInfo actionInfo = (ActionInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("actionInfo", actionInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initContentData() {
        // 初始化数据
        startPage = 1;
        isScrolling = false;
        requestActionData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code equal to LOGIN_RESULT triggers a fresh first-page load, now sent with the
        // stored member.
        if (Constants.LOGIN_RESULT == resultCode) {
            startPage = 1;
            isScrolling = false;
            requestActionData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 删除行动
     *
     * @param actionDeleteEvent
     */
    public void onEventMainThread(ActionDeleteEvent actionDeleteEvent) {
        // The removed post is found by its post id in the adapter.
        myListAdapter.deleteActionInfo(actionDeleteEvent.getPostId());
    }

    /**
     * 赞行动
     *
     * @param actionZanEvent
     */
    public void onEventMainThread(ZanActionEvent actionZanEvent) {
        // Updates the liked post's state in the adapter using the event's post id and add flag.
        myListAdapter.zanActionInfo(actionZanEvent.getPostId(), actionZanEvent.isAdd());
    }

    /**
     * 添加行动
     *
     * @param actionAddEvent
     */
    public void onEventMainThread(ActionAddEvent actionAddEvent) {
        // Only the page whose category id is 0 reloads after an add; other categories keep their
        // lists.
        if (typeId == 0) {
            startPage = 1;
            isScrolling = false;
            requestActionData();
        }
    }

    /**
     * 实现PhotoViewShowListener接口 用以显示图片
     *
     * @param photosList
     * @param position
     */
    @Override
    public void showPhotoWithPosition(List<String> photosList, int position) {
        // Created with the first photo list it is given; clearing it on dismiss makes the next tap
        // build a popup with that tap's list.
        if (photoPopupWindow == null) {
            photoPopupWindow = new PhotoPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.getWindowDisplayHeight(getActivity()), getActivity(), photosList);
            photoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    photoPopupWindow = null;
                }
            });
        }
        photoPopupWindow.showWithCustom(myPullToRefreshListView, position);
    }

    @Override
    public void zanViewOnClick(View zanView, TextView numView, int position) {
        // 用户登录验证
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        if (memberInfo != null) {
            // position is used directly as the adapter index.
            ActionInfo actionInfo = myListAdapter.getItem(position);
            // The tapped view is cast to ImageView, so the adapter must pass an ImageView here.
            requestActionFavorData((ImageView) zanView, numView, memberInfo, actionInfo);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, Constants.LOGIN_RESULT);
        }
    }

    /**
     * 根据类型刷新数据列表
     */
    public void refreshListView() {
        // 初始化数据
        startPage = 1;
        isScrolling = false;
        requestActionData();
    }

    /**
     * Builds and sends the list request from startPage, typeId and the host's group id; the
     * callbacks then settle the refresh UI, adapter data and pull mode.
     */
    private void requestActionData() {
        // 获取用户信息
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        ActionInfoRequest actionInfoRequest = new ActionInfoRequest(new AbstractRequestCallBack<ActionInfoWrapper>() {
            @Override
            public void onFailure(Request request, IOException exception) {
                // A pull request closes its indicator; any other request leaves the loading view
                // instead.
                if (isScrolling) {
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    showContentView();
                }
                // A failed load-more rolls back; e.g. pulling from page 2 to 3 fails, startPage
                // returns to 2 and pull-up stays enabled for a retry.
                if (startPage > 1) {
                    startPage--;
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                MyDialogUtils.showRequestFailure(getActivity());
            }

            @Override
            public void onResponse(ActionInfoWrapper actionInfoWrapper) {
                if (isScrolling) {
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    showContentView();
                }
                if (actionInfoWrapper.isSuccess()) {
                    ListDataInfo<ActionInfo> listDataInfo = actionInfoWrapper.getData();
                    // The second argument is true only for page 1, the reset case.
                    myListAdapter.setDataList(listDataInfo.getItems(), (startPage == 1));
                    // More pages remain only while startPage is below the total; with 3 pages,
                    // page 2 enables pull-up and page 3 disables it.
                    if (startPage < listDataInfo.getTotalPages()) {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // A server-reported failure rolls back the page number the same way a network
                    // failure does.
                    if (startPage > 1) {
                        startPage--;
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(actionInfoWrapper, getActivity());
                }
            }
        }, memberInfo);
        actionInfoRequest.setPage(startPage);
        actionInfoRequest.setSize(20);
        actionInfoRequest.setRich(true);
        actionInfoRequest.setActionId(typeId);
        // The cast requires this fragment to be hosted by ActionIndexActivity.
        int groupId = ((ActionIndexActivity) getActivity()).getGroupId();
        actionInfoRequest.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(actionInfoRequest);
    }


    private void requestActionFavorData(final ImageView zanImg, final TextView zanNumText,
                                        final MemberInfo memberInfo, final ActionInfo actionInfo) {
        // 赞及取消赞
        ActionFavorRequest favorRequest = new ActionFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException exception) {
                MyDialogUtils.showRequestFailure(getActivity());
            }

            @Override
            public void onResponse(EntityWrapper entityWrapper) {
                // Count and icon change from the state held before the request; e.g. 5 favors
                // while favorited becomes 4 with the normal icon.
                if (entityWrapper.isSuccess()) {
                    MyDialogUtils.showToast(getActivity(), entityWrapper.getMessage());
                    int favorNum = actionInfo.getFavors();
                    if (actionInfo.isFavorited()) {
                        actionInfo.setFavors(favorNum - 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_normal);
                    } else {
                        actionInfo.setFavors(favorNum + 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_selected);
                    }
                    // Flipped after the count change, because the branch above had to read the old
                    // state.
                    actionInfo.setFavorited(!actionInfo.isFavorited());
                    zanNumText.setText("" + actionInfo.getFavors());
                } else {
                    AppUtils.failureResponseUtils(entityWrapper, getActivity());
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
        // Sends 0 to remove an existing favor and 1 to add one, based on the row's current state.
        if (actionInfo.isFavorited()) {
            favorRequest.setAction(0);
        } else {
            favorRequest.setAction(1);
        }
        favorRequest.setTargetId(actionInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(favorRequest);
    }

}
