/*
 * Shows a pull-to-refresh grid of feeling posts for one group, loaded ten per page from the
 * server. Users can pull down to reload, pull up for the next page, favor a post, switch group
 * from the title popup, and delete their own post through a bottom popup. Pull gestures, a login
 * return, a group pick and a FeelingAddEvent each set startPage, groupId and isScrolling, then
 * call requestFeelingData. That method captures those values, and its callback compares them with
 * the live fields so that stale replies are dropped. A long click stores deletePosition, which
 * requestFeelingDelete reads. The EventBus registration made in initContentView is undone in
 * onDestroy.
 */
package com.sg.drareto.ui.feeling;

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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.feeling.FeelingDeleteRequest;
import com.sg.drareto.internal.impl.feeling.FeelingFavorRequest;
import com.sg.drareto.internal.impl.feeling.FeelingInfoRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.feeling.FeelingAddEvent;
import com.sg.drareto.model.feeling.FeelingInfo;
import com.sg.drareto.model.feeling.FeelingInfoWrapper;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.CommonTypePopupWindow;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FeelingIndexActivity extends MyBaseActivity implements ZanViewOnClickListener, CommonTypePopupWindow.CommonTypeItemOnClickListener {
    /**
     * View types for the rows of the delete popup list. ListView needs every type to be below the
     * value that getViewTypeCount returns, so TYPE_TEXT and TYPE_EMPTY must stay in
     * 0..TYPE_COUNT-1.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_TEXT = 0;

    private PullToRefreshGridView myPullToRefreshGridView;

    /**
     * One-based page to request next. Pull-up increments it before the request, and a failed or
     * rejected reply for a later page steps it back.
     */
    private int startPage = 1;
    /**
     * True when a pull gesture started the request, so its reply closes the pull indicator; when
     * false, a waiting dialog is shown and dismissed instead.
     */
    private boolean isScrolling = false;

    private FeelingIndexGridAdapter myGridAdapter;

    private PopupWindow operationPopupWindow;
    private MyListItemAdapter operationAdapter;
    /**
     * Grid position of the post picked by the long click that opened the delete popup; set to -1
     * after a successful delete.
     */
    private int deletePosition;
    /**
     * Group sent with every list request; -1 when the intent carries no group_id extra, and
     * replaced when the user picks a group.
     */
    private int groupId;
    private CommonTypePopupWindow commonTypePopupWindow;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_feeling_index;
    }

    @Override
    public void initContentView() {
        Intent intent = getIntent();
        groupId = intent.getIntExtra("group_id", -1);
        String groupName = intent.getStringExtra("group_name");
        if (groupName != null) {
            setTitleText(groupName);
        } else {
            setTitleText(R.string.feeling_title);
        }
        // The down arrow and the clickable title together let the user open the group chooser.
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
                // A stored member_info object marks a logged-in user; without it, adding a post
                // first goes through login.
                MemberInfo memberInfo = PreferencesUtils.getObject(FeelingIndexActivity.this, "member_info");
                if (memberInfo != null) {
                    Intent intent = new Intent(FeelingIndexActivity.this, FeelingAddActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FeelingIndexActivity.this, LoginActivity.class);
                    // Login is started for a result so that onActivityResult can reload the list
                    // once resultCode equals LOGIN_RESULT.
                    startActivityForResult(intent, Constants.LOGIN_RESULT);
                }
            }
        });

        myPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.feeling_grid);

        myPullToRefreshGridView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {
            @Override
            public void onPullEvent(final PullToRefreshBase<GridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // The label is built from the current time at each pull event, so it shows when
                // the pull happened, not when data last arrived.
                String label = DateUtils.formatDateTime(FeelingIndexActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        myPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down reloads from page 1. isScrolling makes the callback close the pull
                // indicator rather than a dialog.
                startPage = 1;
                isScrolling = true;
                requestFeelingData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up asks for the following page; if that request fails, the callback
                // decrements startPage so the same page is asked for again next time.
                startPage++;
                isScrolling = true;
                requestFeelingData();
            }
        });
        // Only pull-down is allowed at first; the response turns on pull-up (BOTH) when more pages
        // remain.
        myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myPullToRefreshGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the logged-in author of a post, matched by user id, gets the delete popup.
                // Returning true consumes the long click in every case, so no item click follows
                // it.
                FeelingInfo feelingInfo = (FeelingInfo) parent.getItemAtPosition(position);
                if(feelingInfo != null){
                    MemberInfo memberInfo = PreferencesUtils.getObject(FeelingIndexActivity.this, "member_info");
                    if(memberInfo!=null && memberInfo.getUserId()==feelingInfo.getUserId()){
                        deletePosition = position;
                        showPopupWindow(memberInfo);
                    }
                }

                return true;
            }
        });
        myGridAdapter = new FeelingIndexGridAdapter(this);
        myGridAdapter.setZanViewOnClickListener(this);
        myPullToRefreshGridView.setAdapter(myGridAdapter);
        // Registers onEventMainThread to receive FeelingAddEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        showContentView();
    }

    @Override
    public void initContentData() {
        // The first load uses page 1 and isScrolling false, so the waiting dialog covers it.
        requestFeelingData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng's SSO handler for this requestCode gets the result first. The login reload is
        // considered only when no handler claims it, and it checks resultCode, not requestCode.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            // Reload the list after returning from a successful login
            if (Constants.LOGIN_RESULT == resultCode) {
                startPage = 1;
                isScrolling = false;
                requestFeelingData();
            }
        }
    }

    @Override
    public void zanViewOnClick(View zanView, TextView numView, int position) {
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        if (memberInfo != null) {
            // The post is looked up by its adapter position so that the favor request and the
            // local count update act on the same object.
            FeelingInfo feelingInfo = myGridAdapter.getItem(position);
            requestFeelingFavorData((Button) zanView, numView, memberInfo, feelingInfo);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, Constants.LOGIN_RESULT);
        }
    }

    @Override
    public void commonTypeItemOnClick(GroupInfo groupInfo) {
        // Switching group shows the new name, resets paging to page 1 and reloads with the waiting
        // dialog.
        setTitleText(groupInfo.getGroupName());
        groupId = groupInfo.getGroupId();
        startPage = 1;
        isScrolling = false;
        requestFeelingData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chooser popup is created lazily, so its event registration is released only if it
        // was ever opened.
        EventBus.getDefault().unregister(this);
        if (commonTypePopupWindow != null) {
            commonTypePopupWindow.unregisterEvent();
        }

    }

    /**
     * Each FeelingAddEvent delivered on the main thread reloads page 1 under the waiting dialog,
     * so the list reflects the new post.
     */
    public void onEventMainThread(FeelingAddEvent feelingAddEvent) {
        startPage = 1;
        isScrolling = false;
        requestFeelingData();
    }

    private void requestFeelingData() {
        // This request's own pull flag, page and group: a reset or group switch while it is in
        // flight changes the fields, and then its reply closes only its own indicator.
        final boolean scrolling = isScrolling;
        final int page = startPage, group = groupId;
        AbstractRequestCallBack<FeelingInfoWrapper> abstractRequestCallBack = new AbstractRequestCallBack<FeelingInfoWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // scrolling says whether the user's pull started this request. If so, the pull
                // indicator is closed; otherwise the waiting dialog opened in onBefore is.
                if (scrolling) {
                    myPullToRefreshGridView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }
                // Drops a stale reply after its own indicator is closed. Example: pull-up sends
                // page 3, then a pull-down sets startPage to 1; when page 3 fails, 3 != 1, so
                // startPage and the mode stay untouched.
                if (page != startPage || group != groupId) {
                    return;
                }

                // Rolls back the page increment. Example: page 3 fails, so startPage becomes 2 and
                // BOTH keeps pull-up open to retry page 3. On page 1 only pull-down stays.
                if (startPage > 1) {
                    startPage--;
                    myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                MyDialogUtils.showRequestFailure(FeelingIndexActivity.this);
            }

            @Override
            public void onResponse(FeelingInfoWrapper response) {
                if (scrolling) {
                    myPullToRefreshGridView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }
                if (page != startPage || group != groupId) {
                    return;
                }
                if (response.isSuccess()) {
                    ListDataInfo<FeelingInfo> feelingInfoList = response.getData();
                    // The flag is true only for page 1, telling the adapter this reply is the
                    // first page rather than an added one.
                    myGridAdapter.setDataList(feelingInfoList.getItems(), startPage == 1);
                    // Example: with totalPages 5, page 2 enables BOTH so page 3 can be pulled; on
                    // page 5, 5 < 5 is false and pull-up is turned off.
                    if (startPage < feelingInfoList.getTotalPages()) {
                        myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // A server-side rejection rolls back the page the same way as a network
                    // failure, then shows the server's failure through AppUtils.
                    if (startPage > 1) {
                        startPage--;
                        myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(response, FeelingIndexActivity.this);
                }
            }

            @Override
            public void onBefore() {
                if (!scrolling) {
                    waitingShow();
                }
            }
        };

        // The request reads the same fields just captured above, so the page and group sent match
        // those the callback compares against.
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        FeelingInfoRequest feelingInfoRequest = new FeelingInfoRequest(abstractRequestCallBack, memberInfo);

        feelingInfoRequest.setPage(startPage);
        // Ten posts per page; the page count used above comes from totalPages in the reply.
        feelingInfoRequest.setSize(10);
        feelingInfoRequest.setRich(true);
        feelingInfoRequest.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(feelingInfoRequest);
    }

    /**
     * Toggles the favor on one post, with the action chosen from its current favorited state. On
     * success it updates the post, the button and the count in place without reloading. Example: 7
     * favors, not favorited, sends action 1; success gives 8, a selected button and favorited
     * true.
     */
    private void requestFeelingFavorData(final Button zanBtn, final TextView zanNumText, MemberInfo memberInfo, final FeelingInfo feelingInfo) {
        AbstractRequestCallBack<EntityWrapper> abstractRequestCallBack = new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(FeelingIndexActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(FeelingIndexActivity.this, response.getMessage());
                    // The count is adjusted from the old favorited state before that flag is
                    // flipped below; reversing the order would move the count the wrong way.
                    int favors = feelingInfo.getFavors();
                    if (feelingInfo.isFavorited()) {
                        feelingInfo.setFavors(favors - 1);
                        zanBtn.setSelected(false);
                    } else {
                        feelingInfo.setFavors(favors + 1);
                        zanBtn.setSelected(true);
                    }
                    feelingInfo.setFavorited(!feelingInfo.isFavorited());
                    // Appending "" turns the int into text; passing the int alone to setText would
                    // be read as a string resource id.
                    zanNumText.setText(feelingInfo.getFavors() + "");
                } else {
                    AppUtils.failureResponseUtils(response, FeelingIndexActivity.this);
                }
            }

            @Override
            public void onBefore() {
                // The dialog is shown in onBefore and dismissed in onAfter, which brackets the
                // request on both success and failure.
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        };
        FeelingFavorRequest request = new FeelingFavorRequest(abstractRequestCallBack, memberInfo);
        // 0 removes the favor, 1 adds it
        if (feelingInfo.isFavorited()) {
            request.setAction(0);
        } else {
            request.setAction(1);
        }
        request.setTargetId(feelingInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void showCommonTypePopupWindow() {
        if (commonTypePopupWindow == null) {
            // Created once and reused on later title taps; onDestroy releases its event
            // registration.
            commonTypePopupWindow = new CommonTypePopupWindow(this, getString(R.string.feeling_title));
            commonTypePopupWindow.setCommonTypeItemOnClickListener(this);
        }
        commonTypePopupWindow.showWithAccess(titleText);
    }

    private void requestFeelingDelete(MemberInfo memberInfo) {
        AbstractRequestCallBack<EntityWrapper> abstractRequestCallBack = new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(FeelingIndexActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(FeelingIndexActivity.this, response.getMessage());
                    // Removes the row stored by the long click, then clears deletePosition to -1.
                    myGridAdapter.deleteFeelingInfo(deletePosition);
                    deletePosition = -1;
                } else {
                    AppUtils.failureResponseUtils(response, FeelingIndexActivity.this);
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
        };

        // The post is read at deletePosition when the request is built; its postId is the id sent
        // to the server.
        FeelingInfo feelingInfo = myGridAdapter.getItem(deletePosition);

        FeelingDeleteRequest request = new FeelingDeleteRequest(abstractRequestCallBack, memberInfo);
        request.setId(feelingInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void showPopupWindow(final MemberInfo memberInfo) {
        ListView myListView;
        // The popup and its list are built on the first delete only; later calls reuse the stored
        // content view.
        if (operationPopupWindow == null) {
            myListView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            // The final true makes the popup focusable, so it takes key and touch input while
            // shown.
            operationPopupWindow = new PopupWindow(myListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // A background drawable is set so the popup can be dismissed by touches outside it;
            // the null bitmap draws nothing.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            // Undoes the dimming applied before showAtLocation, whichever row or outside touch
            // dismissed the popup.
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    FeelingIndexActivity.this.getWindow().setAttributes(lp);
                    FeelingIndexActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });

            operationAdapter = new MyListItemAdapter(this);
            // Row order matters: prompt at 0, confirm at 1, spacer at 2, cancel at 3. The click
            // switch below acts on positions 1 and 3.
            operationAdapter.setDataArray(new MineListData[]{
                    new MineListData(TYPE_TEXT, "确定要删除该条感悟吗？此操作不可逆。"),
                    new MineListData(TYPE_TEXT, "确定"),
                    new MineListData(TYPE_EMPTY),
                    new MineListData(TYPE_TEXT, "取消")
            });
            myListView.setAdapter(operationAdapter);
        } else {
            myListView = (ListView) operationPopupWindow.getContentView();
        }

        // The listener is set again on every show so that it captures the memberInfo passed to
        // this call, not the one from the first show.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 and 2 fall to default. The spacer is disabled by isEnabled, and the
                // prompt row is enabled but does nothing.
                switch (position) {
                    case 1:
                        operationPopupWindow.dismiss();
                        requestFeelingDelete(memberInfo);
                        break;
                    case 3:
                        operationPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Dims the activity window to half opacity while the popup is up; the dismiss listener
        // restores alpha 1.0 and clears the flag.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        operationPopupWindow.showAtLocation(myPullToRefreshGridView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Caches the single TextView of a text row so recycled views skip findViewById.
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }

    /**
     * Serves rows from its own fixed array and ignores ArrayAdapter's internal list. The -1
     * resource is never used because getView inflates every row itself.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {
        /**
         * Starts as an empty array, so getCount is 0 until setDataArray is called.
         */
        private MineListData[] dataArray = {};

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
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only text rows can be tapped; the spacer row ignores touches.
            return getItemViewType(position) == TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);

            switch (viewType) {
                case TYPE_TEXT:
                    TypeHeaderViewHolder typeHeaderViewHolder;
                    // Reusing convertView is sound per type because getItemViewType keeps text and
                    // spacer rows in separate recycle pools.
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }

                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    // The first row is the prompt, shown in grey
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    }
                    break;
                case TYPE_EMPTY:
                    // Spacer rows hold no data; they are inflated and coloured once and then
                    // reused as they are.
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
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
