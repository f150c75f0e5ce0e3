/*
 * Shows a paged list of fans, either the signed-in member's or another user's when a positive
 * user_id extra is given, and lets the member unfollow one after confirming in a bottom popup.
 * initContentView wires the pull-to-refresh list, then initContentData loads page 1. Pulls reset
 * or advance startPage and call requestMineFansData, whose callback fills the adapter and picks
 * the pull mode from the server's page count. Tapping a row's follow image reaches
 * unFollowOnClick, which opens the reused popup; its confirm row sends the unfollow request and
 * updates that row's data and image. startPage and isScrolling are shared between the pull
 * listeners and the request callbacks.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.friendship.FriendShipFansRequest;
import com.sg.drareto.internal.impl.friendship.FriendShipUnfollowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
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

import java.io.IOException;

public class FansMineActivity extends MyBaseActivity implements FansListAdapter.FollowOnClickListener {

    /**
     * Whose fans to list; -1 when the intent carries no user_id, which titles the screen as the
     * member's own fans. The value is passed unchanged to the fans request.
     */
    private int userId;
    private FansListAdapter fansListAdapter;
    /**
     * 1-based page of the latest request; a failed load-more request steps it back so the same
     * page is asked for again.
     */
    private int startPage = 1;
    private PullToRefreshListView myPullToRefreshListView;
    /**
     * False until the first pull, and it stays true for every later load once a pull sets it; it
     * chooses between the blocking waiting dialog and the list's own refresh indicator around a
     * request.
     */
    private boolean isScrolling = false;
    /**
     * Row types of the popup adapter: TYPE_TEXT rows are clickable text and TYPE_EMPTY is a
     * spacer. TYPE_COUNT must equal the number of types for view recycling to work.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Built on the first unfollow tap and reused on later taps, together with operationAdapter.
     */
    private PopupWindow operationPopupWindow;
    private MyListItemAdapter operationAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_fans_mine;
    }

    @Override
    public void initContentView() {
        this.userId = getIntent().getIntExtra("user_id", -1);

        if (this.userId > 0) {
            setTitleText(R.string.his_fans_title);
        } else {
            setTitleText(R.string.my_fans_title);
        }

        fansListAdapter = new FansListAdapter(this);
        fansListAdapter.setFollowOnClickListener(this);

        myPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        myPullToRefreshListView.setAdapter(fansListAdapter);
        // Sets the "last updated" label to the current date and time on each pull event, so it
        // shows when the pull began.
        myPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(FansMineActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down reloads from page 1, which makes the response replace the list instead
                // of appending to it.
                startPage = 1;
                isScrolling = true;
                requestMineFansData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull up asks for the next page; onFailure and an unsuccessful response both undo
                // this increment.
                startPage++;
                isScrolling = true;
                requestMineFansData();
            }
        });

        // Only pull-down at first; load-more is turned on by a response once more pages exist.
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares the row's user with the stored member: the member's own row opens their
                // own profile, and any other row opens that user's profile with its id.
                final FriendShipInfo friendShipInfo = (FriendShipInfo) parent.getItemAtPosition(position);
                // 查看是不是自己
                final MemberInfo memberInfo = PreferencesUtils.getObject(FansMineActivity.this, "member_info");
                if (memberInfo != null && memberInfo.getUserId() == friendShipInfo.getUserId()) {
                    // 是自己
                    Intent intent = new Intent(FansMineActivity.this, NewMemberActivity.class);
                    startActivity(intent);
                } else {
                    // 不是自己
                    Intent intent = new Intent(FansMineActivity.this, NewHisMemberActivity.class);
                    intent.putExtra("user_id", friendShipInfo.getUserId());
                    startActivity(intent);
                }
            }
        });

        TextView emptyView = (TextView) findViewById(R.id.empty_text);
        // The empty text shows only while the adapter has no rows.
        myPullToRefreshListView.setEmptyView(emptyView);

        showContentView();
    }

    @Override
    public void initContentData() {
        // The first load runs with isScrolling still false, so it shows the waiting dialog.
        requestMineFansData();
    }

    @Override
    public void unFollowOnClick(FriendShipInfo friendShipInfo, final ImageView followImage) {

        // The follow image is passed along so a successful unfollow can change its icon directly.
        showPopupWindow(friendShipInfo, followImage);
    }

    /**
     * 请求粉丝列表
     */
    private void requestMineFansData() {
        final MemberInfo memberInfo = PreferencesUtils.getObject(FansMineActivity.this, "member_info");
        FriendShipFansRequest request = new FriendShipFansRequest(new AbstractRequestCallBack<FriendShipWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 请求失败
                // 加载更多，请求失败，页数减一
                if (startPage > 1) {
                    // A load-more failure goes back to the last page that loaded and keeps pull-up
                    // open for a retry; on page 1 only pull-down stays. For example, pulling up
                    // from page 2 makes startPage 3, and a failure sets it back to 2.
                    startPage--;
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                MyDialogUtils.showRequestFailure(FansMineActivity.this);
            }

            @Override
            public void onResponse(FriendShipWrapper response) {
                if (response.isSuccess()) {
                    // 请求成功
                    ListDataInfo<FriendShipInfo> dataInfo = response.getData();
                    // Page 1 clears the adapter's list first; later pages are appended.
                    fansListAdapter.setDataList(startPage == 1, dataInfo.getItems());

                    // 判断刷新模式
                    if (startPage < dataInfo.getTotalPages()) {
                        // Pull-up stays available only while pages remain: with 3 total pages,
                        // page 2 gives BOTH and page 3 gives PULL_FROM_START.
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // 请求返回结果不成功
                    // 加载更多，请求返回结果失败
                    // 加载更多，请求失败，页数减一
                    if (startPage > 1) {
                        // Same rollback as in onFailure; the error in the response is then
                        // reported.
                        startPage--;
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(response, FansMineActivity.this);
                }
            }

            @Override
            public void onBefore() {
                // 请求开始前
                if (!isScrolling) {
                    // The initial load blocks with the waiting dialog; pull-triggered loads use
                    // the list's own indicator instead.
                    waitingShow();
                }
            }

            @Override
            public void onAfter() {
                // 请求结束后
                if (isScrolling) {
                    // Closes whichever indicator onBefore opened; otherwise the list would stay in
                    // its refreshing state.
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }
            }
        }, memberInfo);

        request.setPage(startPage);
        request.setSize(20);
        request.setUserId(userId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 请求取消关注
     *
     * @param friendShipInfo
     * @param followImage
     */
    private void requestUnFollowData(final FriendShipInfo friendShipInfo, final ImageView followImage) {
        MemberInfo memberInfo = PreferencesUtils.getObject(FansMineActivity.this, "member_info");
        FriendShipUnfollowRequest request = new FriendShipUnfollowRequest(new AbstractRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 请求失败
                MyDialogUtils.showRequestFailure(FansMineActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    // 请求返回结果成功
                    MyDialogUtils.showToast(FansMineActivity.this, response.getMessage());
                    // Updates the row's data and image in place instead of reloading the list;
                    // icon_follow_ok is the image shown for a user who is not followed.
                    friendShipInfo.setFollowed(false);
                    followImage.setImageResource(R.mipmap.icon_follow_ok);
                } else {
                    // 请求返回结果失败
                    AppUtils.failureResponseUtils(response, FansMineActivity.this);
                }
            }

            @Override
            public void onBefore() {
                // 请求开始前
                waitingShow();
            }

            @Override
            public void onAfter() {
                // 请求结束后
                waitingDismiss();
            }
        }, memberInfo);
        // The user to unfollow is the row's user, not the screen's userId.
        request.setUserId(friendShipInfo.getUserId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 显示popupWindow
     */
    private void showPopupWindow(final FriendShipInfo friendShipInfo, final ImageView followImage) {
        ListView contentView;
        // The window, its content list and its adapter are created once; later calls reuse the
        // same content view.
        if (operationPopupWindow == null) {
            contentView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            operationPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // A background drawable, even an empty one, lets the window close on outside touches
            // and the back key on older platform versions.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Undoes the dimming applied before showAtLocation, whichever way the popup closes.
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });

            // 设置adapter
            operationAdapter = new MyListItemAdapter(this);
            // The click listener below depends on these positions: 0 is the prompt, 1 confirms, 2
            // is a spacer that cannot be clicked, and 3 cancels.
            operationAdapter.setDataArray(new MineListData[]{
                    new MineListData(TYPE_TEXT, "确定不在关注此人?"),
                    new MineListData(TYPE_TEXT, "确定"),
                    new MineListData(TYPE_EMPTY),
                    new MineListData(TYPE_TEXT, "取消")
            });
            contentView.setAdapter(operationAdapter);
        } else {
            contentView = (ListView) operationPopupWindow.getContentView();
        }

        // Set again on every call because it captures the row data and image of the current tap;
        // it replaces the listener from the previous call.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is enabled but falls to default, so tapping the prompt does nothing;
                // the spacer at 2 is disabled by isEnabled.
                switch (position) {
                    case 1:
                        // Dismissed before the request starts, which clears the dim before the
                        // waiting dialog appears.
                        operationPopupWindow.dismiss();

                        // 取消关注
                        requestUnFollowData(friendShipInfo, followImage);
                        break;
                    case 3:
                        operationPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Dims the activity window to half opacity behind the popup; onDismiss restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        operationPopupWindow.showAtLocation(myPullToRefreshListView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Holds the title view of a recycled text row so it is not looked up again.
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }

    /**
     * Feeds the popup list from a fixed array of typed rows instead of the ArrayAdapter's own
     * storage, which stays empty.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {

        /**
         * Empty until setDataArray is called, so the adapter reports no rows before then.
         */
        private MineListData[] dataArray = new MineListData[0];

        public MyListItemAdapter(Context context) {
            // The -1 resource is never inflated because getView is overridden.
            super(context, -1);
        }

        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(int position) {
            return this.dataArray[position];
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from each MineListData, so it must be 0 or 1 to stay below
            // getViewTypeCount.
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only text rows react to taps; spacer rows are disabled.
            return getItemViewType(position) == TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_EMPTY:
                    if (convertView == null) {
                        // The spacer's background is set only at inflation; recycled spacer views
                        // already carry it.
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
                case TYPE_TEXT:
                    TypeHeaderViewHolder typeHeaderViewHolder;
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    // Both colours are set on every bind because a recycled view may have been the
                    // grey prompt row.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    }
                default:
                    break;
            }
            return convertView;
        }

        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }

    }
}
