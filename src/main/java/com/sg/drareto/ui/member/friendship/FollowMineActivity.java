/*
 * Shows a paged, pull-to-refresh list of the accounts a member follows: the signed-in member's own
 * list, or another user's when a positive user_id extra is given. Pull-down, pull-up and
 * FriendShipEvent posts each reset or advance startPage and then call requestMineFollowerData. Its
 * callback fills FollowListAdapter and switches the list mode so that pull-up is offered only
 * while more pages remain. Tapping a row's unfollow control calls back into unFollowOnClick, which
 * shows a dimmed bottom popup; confirming there sends an unfollow request and removes the row on
 * success. startPage and isScrolling are shared by the pull listeners, the event handler and the
 * request callbacks, and the EventBus registration in initContentView is paired with the
 * unregistration in onDestroy.
 */
package com.sg.drareto.ui.member.friendship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.friendship.FriendShipFollowerRequest;
import com.sg.drareto.internal.impl.friendship.FriendShipUnfollowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.friendship.FriendShipEvent;
import com.sg.drareto.model.friendship.FriendShipInfo;
import com.sg.drareto.model.friendship.FriendShipWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FollowMineActivity extends MyBaseActivity implements FollowListAdapter.FollowOnClickListener {

    /**
     * View types for the popup's option rows: text rows can be tapped, and empty rows are grey
     * spacers. TYPE_COUNT must cover every type value MyListItemAdapter can return.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_COUNT = 2;
    private FollowListAdapter followListAdapter;
    /**
     * The 1-based page of the follow list last requested. Pull-up increments it before the
     * request, and failed requests step it back.
     */
    private int startPage = 1;
    /**
     * Set to true by pull gestures and friendship events. The request callbacks then end the pull
     * indicator instead of showing or dismissing the waiting dialog.
     */
    private boolean isScrolling = false;
    private PullToRefreshListView myPullToRefreshListView;
    /**
     * Whose follows are loaded. It is -1 when the intent carries no user_id, and that value is
     * still sent with the request as it is.
     */
    private int userId;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_fans_mine;
    }

    @Override
    public void initContentView() {
        // 获取用户ID
        userId = getIntent().getIntExtra("user_id", -1);
        // 设置页面标题
        if (userId > 0){
            // Any positive id counts as another user's list: 42 gets the "his" title, while -1
            // from a missing extra gets the member's own title.
            setTitleText(R.string.his_follow_ttile);
        }else {
            setTitleText(R.string.my_follow_ttile);
        }
        // 右侧添加按钮
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        // Puts the add icon on the title bar's right button; tapping it opens member search to
        // find people to follow.
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_add), null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowMineActivity.this, MemberSearchActivity.class);
                startActivity(intent);
            }
        });
        // 关注列表适配器
        followListAdapter = new FollowListAdapter(this);
        // The adapter calls unFollowOnClick with the row's FriendShipInfo and position when that
        // row's unfollow control is tapped.
        followListAdapter.setFollowOnClickListener(this);
        // 适配关注列表数据
        myPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        myPullToRefreshListView.setAdapter(followListAdapter);
        // On every pull state change, the pull header's last-updated label is set to the current
        // date and time.
        myPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                String label = DateUtils.formatDateTime(FollowMineActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        // Both directions set isScrolling so that onAfter ends the pull animation. Pull-down
        // restarts at page 1; pull-up asks for the next page and relies on the failure paths to
        // undo the increment.
        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 重置加载页码
                startPage = 1;
                isScrolling = true;
                requestMineFollowerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 递增加载页码
                startPage++;
                isScrolling = true;
                requestMineFollowerData();
            }
        });
        // 默认只支持下拉刷新
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 列表点击事件
        myPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendShipInfo friendShipInfo = (FriendShipInfo) parent.getItemAtPosition(position);
                // 判断成员是否是自己
                MemberInfo memberInfo = PreferencesUtils.getObject(FollowMineActivity.this, "member_info");
                // Tapping one's own entry opens the member's own page with no extra. Any other
                // entry, or a missing stored member_info, opens that user's page with their
                // user_id.
                if (memberInfo != null && memberInfo.getUserId() == friendShipInfo.getUserId()) {
                    Intent intent = new Intent(FollowMineActivity.this, NewMemberActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FollowMineActivity.this, NewHisMemberActivity.class);
                    intent.putExtra("user_id", friendShipInfo.getUserId());
                    startActivity(intent);
                }
            }
        });
        // 空白显示的View对象
        TextView emptyView = (TextView) findViewById(R.id.empty_text);
        // The empty_text view is shown in place of the list while the adapter has no rows.
        myPullToRefreshListView.setEmptyView(emptyView);
        // 注册EventBus消息监听
        EventBus.getDefault().register(this);
        // 默认展示页面
        showContentView();
    }

    @Override
    public void initContentData() {
        // 请求关注数据
        requestMineFollowerData();
    }

    @Override
    protected void onDestroy() {
        // 注销EventBus消息监听
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 回调方法必须以onEventMainThread命名否则出错
    public void onEventMainThread(FriendShipEvent friendShipEvent) {
        // 重新请求网络数据, from the first page
        startPage = 1;
        // Any FriendShipEvent reloads starting at page 1 through the pull-indicator path.
        isScrolling = true;
        requestMineFollowerData();
    }

    @Override
    public void unFollowOnClick(FriendShipInfo friendShipInfo, int position) {
        // The row position is carried through the popup so the row can be removed once the server
        // confirms the unfollow.
        showPopupWindow(friendShipInfo, position);
    }

    /**
     * Loads page startPage (20 entries per page) of userId's follows, sending the stored
     * member_info with the request. Every outcome resets the list mode, so pull-up stays available
     * only when another page can be fetched or retried.
     */
    private void requestMineFollowerData() {
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        FriendShipFollowerRequest request = new FriendShipFollowerRequest(new AbstractRequestCallBack<FriendShipWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed page after the first is stepped back so the next pull-up retries it: if
                // startPage is 3 and it fails, it becomes 2 and pull-up stays on. A failed first
                // page leaves only pull-down.
                if (startPage > 1) {
                        --startPage;
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                MyDialogUtils.showRequestFailure(FollowMineActivity.this);
            }

            @Override
            public void onResponse(FriendShipWrapper response) {
                if (response.isSuccess()) {
                    ListDataInfo<FriendShipInfo> dataInfo = response.getData();
                    // The boolean is true only when page 1 was requested.
                    followListAdapter.setDataList(startPage == 1, dataInfo.getItems());
                    // 判断总页数
                    if (startPage < dataInfo.getTotalPages()) {
                        // With totalPages 3, pull-up stays enabled after page 1 or 2. After page
                        // 3, or when totalPages is 0, only pull-down remains.
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // A failure reported by the server undoes the page step the same way a network
                    // failure does, and then the server's error is shown.
                    if (startPage > 1) {
                        // 回退加载页码
                        --startPage;
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(response, FollowMineActivity.this);
                }
            }

            @Override
            public void onBefore() {
                // The first load from initContentData shows the blocking waiting dialog; loads
                // from pulls and events use the pull indicator instead.
                if (!isScrolling) {
                    waitingShow();
                }
            }

            @Override
            public void onAfter() {
                if (isScrolling) {
                    // onRefreshComplete ends the pull-to-refresh animation that the gesture
                    // started.
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }
            }

        }, memberInfo);
        // Page, size and target user must be set before doRequest sends the request.
        request.setPage(startPage);
        request.setSize(20);
        request.setUserId(userId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    // 弹出窗口
    private PopupWindow operationPopupWindow;
    // 弹出窗口操作项适配器
    private MyListItemAdapter operationAdapter;

    /**
     * The confirm popup is built once and then reused. Only the item click listener is replaced on
     * each call, because it captures the friendShipInfo and row position of the entry being
     * unfollowed.
     */
    private void showPopupWindow(final FriendShipInfo friendShipInfo, final int deletePosition) {
        ListView contentView;
        if (operationPopupWindow == null) {
            contentView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            // The final true makes the popup focusable, so it takes touches and key events away
            // from the activity while it is open.
            operationPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // PopupWindow only responds to outside touches and dismisses when it has a background
            // drawable, so an empty one is set here.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming applied in showPopupWindow whenever the popup closes,
                    // whether through an option, an outside touch or the back key.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            operationAdapter = new MyListItemAdapter(this);
            // Row order matters: the click handler below treats index 1 as confirm and index 3 as
            // cancel. Row 0 is the prompt and row 2 is a spacer.
            operationAdapter.setDataArray(new MineListData[]{
                    new MineListData(TYPE_TEXT, "确定不在关注此人?"),
                    new MineListData(TYPE_TEXT, "确定"),
                    new MineListData(TYPE_EMPTY),
                    new MineListData(TYPE_TEXT, "取消"),
            });
            contentView.setAdapter(operationAdapter);
        } else {
            contentView = (ListView) operationPopupWindow.getContentView();
        }
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0, the prompt, is enabled too but does nothing here; row 2 is disabled by
                // isEnabled.
                switch (position) {
                    case 1:
                        operationPopupWindow.dismiss();
                        requestUnFollowData(friendShipInfo, deletePosition);
                        break;
                    case 3:
                        operationPopupWindow.dismiss();
                        break;
                }
            }
        });
        // 添加背景颜色
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the activity window to half alpha while the popup is showing; the dismiss listener
        // sets it back to 1.
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Gravity.BOTTOM with zero offsets places the popup along the bottom edge of the list's
        // window.
        operationPopupWindow.showAtLocation(myPullToRefreshListView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends an unfollow for the entry's user while the waiting dialog is up. On success it shows
     * the server's message and removes the row at the position captured when the popup opened.
     */
    private void requestUnFollowData(final FriendShipInfo friendShipInfo, final int position) {
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        FriendShipUnfollowRequest request = new FriendShipUnfollowRequest(new AbstractRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(FollowMineActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(FollowMineActivity.this, response.getMessage());
                    followListAdapter.removePosition(position);
                } else {
                    AppUtils.failureResponseUtils(response, FollowMineActivity.this);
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
        request.setUserId(friendShipInfo.getUserId());
        OkHttpClientManager.getInstance().doRequest(request);
    }


    /**
     * 列表ViewHolder对象
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }

    /**
     * 列表数据适配器对象
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {
        /**
         * Starts empty, so getCount is 0 until setDataArray supplies rows; the array given is then
         * used directly.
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
            // Row types double as view types, so each row's type must be below getViewTypeCount.
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Spacer rows are neither clickable nor highlighted; text rows, including the prompt,
            // are both.
            return getItemViewType(position) == TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView only hands back a recycled view of the same view type, so the tag cast in
            // the text branch always meets the holder set when that view was inflated.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_TEXT: {
                    TypeHeaderViewHolder typeHeaderViewHolder;
                    if (null == convertView) {
                        convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    // Content is converted with toString, so text rows need non-null content.
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    // The prompt in row 0 is grey, and the option rows are black.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    }
                    break;
                }
                case TYPE_EMPTY: {
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        // The spacer is tinted grey when first inflated; a recycled spacer is
                        // returned unchanged, since nothing is bound to it.
                        convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
                }
            }
            return convertView;
        }

        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            // Refreshes the popup list once the new array is in place.
            notifyDataSetChanged();
        }
    }
}
