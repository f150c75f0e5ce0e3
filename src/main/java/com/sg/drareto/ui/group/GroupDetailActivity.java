/*
 * Shows one group's details, fetched from the server for the "group_id" intent extra, and sends
 * taps on its rows to related screens. requestGroupDetail fills the list adapter and stores the
 * group name, master and description, which the row handlers and popups read later. EventBus
 * events trigger a re-fetch, mark the user as joined, or close the screen. A bottom popup lets the
 * master dismiss the group or lets another member quit it, and a centred popup shows the master's
 * profile, which requestUserShow fetches once and keeps. Both popups dim the activity window while
 * shown and restore it when dismissed.
 */
package com.sg.drareto.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupDetailRequest;
import com.sg.drareto.internal.impl.group.GroupQuitRequest;
import com.sg.drareto.internal.impl.member.UserShowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupApplyEvent;
import com.sg.drareto.model.group.GroupDetailInfo;
import com.sg.drareto.model.group.GroupDetailWrapper;
import com.sg.drareto.model.group.GroupDismissEvent;
import com.sg.drareto.model.group.GroupPersonInfo;
import com.sg.drareto.model.group.GroupUpdateEvent;
import com.sg.drareto.model.member.MemberHisInfo;
import com.sg.drareto.model.member.MemberHisInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.ActionIndexActivity;
import com.sg.drareto.ui.feeling.FeelingIndexActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.moment.MomentIndexActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.MyDialogTwoButton;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The content layout and list are set up in initContentView before initContentData starts the
 * first detail request, so the adapter exists by the time the response arrives.
 */
public class GroupDetailActivity extends MyBaseActivity {
    private ListView listView;
    private GroupDetailAdapter groupDetailAdapter;
    private GroupDetailInfo groupDetailInfo;
    /**
     * Created on the first tap of the title bar's right button and reused after that, so its menu
     * labels are fixed by the master check made the first time it opens.
     */
    private PopupWindow operationPopupWindow;
    private MyListItemAdapter operationAdapter;
    /**
     * Built once on the first successful profile fetch; its texts and images are filled only then
     * and are not refreshed on later openings.
     */
    private PopupWindow masterPopupWindow;

    private RelativeLayout mainLayout;
    /**
     * Holds -1 when the intent carries no "group_id" extra; that value is still sent with every
     * request and compared against incoming events.
     */
    private int groupId;
    private String groupName;
    /**
     * Null until the first successful detail response; the row handler and popup code compare its
     * user id with the logged-in member's to decide what the user is allowed to do.
     */
    private GroupPersonInfo master;
    private String description;
    /**
     * Cache for the master's profile: once set by requestUserShow, later taps on the master row
     * reopen the popup without a network call.
     */
    private MemberHisInfo masterMemberInfo;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.group_detail_title);

        // -1 is the fallback when the caller passes no id.
        groupId = getIntent().getIntExtra("group_id", -1);

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        listView = (ListView) findViewById(R.id.list_view);
        groupDetailAdapter = new GroupDetailAdapter(this);
        listView.setAdapter(groupDetailAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases are fixed list positions, so they must be kept in step with the row order
                // that GroupDetailAdapter renders; inserting a row there shifts every number here.
                switch (position) {
                    case 8:
                        // Reads master, which stays null until a detail response has arrived.
                        requestUserShow(master.getUserId());
                        break;
                    case 9:
                        MemberInfo memberInfo = PreferencesUtils.getObject(GroupDetailActivity.this,
                                "member_info");
                        Intent intent = new Intent(GroupDetailActivity.this, GroupPersonActivity.class);
                        intent.putExtra("group_id", groupId);
                        // The flag is true only when both the stored member and the master are
                        // known and their user ids match; if either is missing it falls back to
                        // false rather than failing.
                        if (null != memberInfo && null != master) {
                            intent.putExtra("is_master", memberInfo.getUserId() == master.getUserId() ? true : false);
                        } else {
                            intent.putExtra("is_master", false);
                        }
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(GroupDetailActivity.this, GroupDescriptionActivity.class);
                        intent.putExtra("content", description);
                        startActivity(intent);
                        break;
                    case 6:
                        // The QR screen needs the group's name and avatar, so without a loaded
                        // detail a one-button dialog is shown instead of opening it.
                        if (null != groupDetailInfo) {
                            intent = new Intent(GroupDetailActivity.this, GroupQrcodeActivity.class);
                            intent.putExtra("group_id", groupId);
                            intent.putExtra("group_name", groupDetailInfo.getGroupName());
                            intent.putExtra("avatar", groupDetailInfo.getAvatar());
                            startActivity(intent);
                        } else {
                            MyDialogUtils.showDialogWithOneButton(GroupDetailActivity.this, null, "尚未取得群资料",
                                    null).show();
                        }
                        break;
                    case 11:
                        intent = new Intent(GroupDetailActivity.this, ActionIndexActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("group_name", groupName);
                        startActivity(intent);
                        break;
                    case 12:
                        intent = new Intent(GroupDetailActivity.this, FeelingIndexActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("group_name", groupName);
                        startActivity(intent);
                        break;
                    case 13:
                        intent = new Intent(GroupDetailActivity.this, MomentIndexActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("group_name", groupName);
                        startActivity(intent);
                        break;
                    case 15:
                        // 转到资料编辑
                        intent = new Intent(GroupDetailActivity.this, GroupCreateOrUpdateActivity.class);
                        intent.putExtra("group_id", groupId);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // Registration here, paired with the unregister in onDestroy, limits event delivery to
        // this activity's lifetime; EventBus calls the onEventMainThread methods below on the main
        // thread.
        EventBus.getDefault().register(this);

        showContentView();
    }

    @Override
    public void initContentData() {
        requestGroupDetail();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only tapping OK closes this screen. Cancelling the dialog some other way leaves the screen
     * open. Events for other groups are ignored.
     */
    public void onEventMainThread(GroupDismissEvent groupDismissEvent) {
        if (groupDismissEvent.getGroupId() != groupId) {
            return;
        }
        final Dialog dialog = MyDialogUtils.showDialogWithOneButton(this, null, "群组已经解散", null);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Any update event re-fetches this screen's details, whatever group it concerns, so edits made
     * in GroupCreateOrUpdateActivity appear on return.
     */
    public void onEventMainThread(GroupUpdateEvent groupUpdateEvent) {
        requestGroupDetail();
    }

    // 群资料申请成功，显示已经加入群
    public void onEventMainThread(GroupApplyEvent groupApplyEvent) {
        // Does nothing if the details haven't loaded yet; otherwise it marks the cached info as
        // joined (value 1) and pushes it back into the adapter so the list re-renders without a
        // new request.
        if (groupDetailInfo != null) {
            MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
            groupDetailInfo.setJoined(1);
            groupDetailAdapter.setGroupDetailInfo(groupDetailInfo, memberInfo);
        }
    }

    private void requestGroupDetail() {
        // Captured as final so the right-button listener created in onResponse compares against
        // the same member used for this request.
        final MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        GroupDetailRequest request = new GroupDetailRequest(
                new AbstractRequestCallBack<GroupDetailWrapper>() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(GroupDetailActivity.this);
                    }

                    @Override
                    public void onResponse(GroupDetailWrapper response) {
                        // On success every cached field is overwritten from the new response, so a
                        // re-fetch after an update event refreshes the name, master and
                        // description used by the row handlers.
                        if (response.isSuccess()) {
                            groupDetailInfo = response.getData();

                            groupName = groupDetailInfo.getGroupName();

                            master = groupDetailInfo.getMaster();

                            description = groupDetailInfo.getDescription();

                            // The more button is shown and wired only when getJoined() returns 2;
                            // for other values it is not touched here, so it keeps whatever state
                            // it already had.
                            if (groupDetailInfo.getJoined() == 2) {
                                Button rightBtn = (Button) findViewById(R.id.right_btn);
                                rightBtn.setVisibility(View.VISIBLE);
                                rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_more), null);
                                rightBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Guards showPopupWindow, which compares both user ids and
                                        // would fail on a null master or member.
                                        if (null != master && null != memberInfo) {
                                            showPopupWindow();
                                        }
                                    }
                                });
                            }

                            // The adapter receives the member too, so it can lay out rows
                            // according to who is viewing.
                            groupDetailAdapter.setGroupDetailInfo(groupDetailInfo, memberInfo);
                        } else {
                            // A server-side refusal is not recoverable on this screen, so tapping
                            // OK both closes the dialog and finishes the activity.
                            final Dialog dialog = MyDialogUtils.showDialogWithOneButton(
                                    GroupDetailActivity.this, null, response.getMessage(), null);
                            Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }

                    @Override
                    public void onBefore() {
                        // onBefore and onAfter bracket the request with the shared waiting
                        // indicator.
                        waitingShow();
                    }

                    @Override
                    public void onAfter() {
                        waitingDismiss();
                    }
                }, memberInfo);
        request.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Reads the stored member again on each call, so the click handler below checks the current
     * login even when the popup itself is reused.
     */
    private void showPopupWindow() {
        final MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        ListView operationListView;
        // First call: inflate the list, build the popup and pick the menu labels. Later calls
        // reuse the same ListView taken back from the popup's content view.
        if (operationPopupWindow == null) {
            operationListView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            operationPopupWindow = new PopupWindow(operationListView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // A background drawable, even one wrapping a null bitmap, is set so that outside
            // touches and the back key can dismiss the PopupWindow on older platform versions.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Undoes the 0.5 alpha applied just before showing, so the activity returns to full
            // opacity however the popup is closed.
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });

            operationAdapter = new MyListItemAdapter(this);
            // The master gets the dismiss option and everyone else the quit option; row 1 is a
            // disabled spacer and row 2 cancels, which matches the positions handled in the click
            // switch below.
            if (memberInfo.getUserId() == master.getUserId()) {
                operationAdapter.setDataArray(new MineListData[]{
                        new MineListData(TYPE_TEXT, "解散该群组"),
                        new MineListData(TYPE_EMPTY),
                        new MineListData(TYPE_TEXT, "取消")});
            } else {
                operationAdapter.setDataArray(new MineListData[]{
                        new MineListData(TYPE_TEXT, "退出该群组"),
                        new MineListData(TYPE_EMPTY),
                        new MineListData(TYPE_TEXT, "取消")});
            }
            operationListView.setAdapter(operationAdapter);
        } else {
            operationListView = (ListView) operationPopupWindow.getContentView();
        }
        // The listener is re-attached on every opening so that it captures this call's memberInfo;
        // only rows 0 and 2 act, because row 1 is the disabled spacer.
        operationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        operationPopupWindow.dismiss();
                        // This re-checks the ids at click time. The master is sent to the dismiss
                        // screen, and others get a confirm dialog whose OK button starts the quit
                        // request.
                        if (memberInfo.getUserId() == master.getUserId()) {
                            // 当前登录用户是群主，转到解散界面
                            Intent intent = new Intent(GroupDetailActivity.this, GroupDismissActivity.class);
                            intent.putExtra("group_id", groupId);
                            startActivity(intent);
                        } else {
                            final MyDialogTwoButton dialogTwoButton = new MyDialogTwoButton(GroupDetailActivity.this,
                                    "退出群组", "您将退出群组\"" + groupName + "\"，退群组通知仅群主可见。");
                            dialogTwoButton.setOkBtnText("退出");
                            dialogTwoButton.setOkOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogTwoButton.cancel();
                                    requestGroupQuit();
                                }
                            });
                            dialogTwoButton.show();
                        }
                        break;
                    case 2:
                        operationPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Halves the activity window's alpha to dim it behind the popup; the dismiss listener sets
        // it back to 1.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored to mainLayout and shown at the bottom, full width.
        operationPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    private void showMasterPopupWindow() {
        // The view, its listeners and its profile content are created only once, so a changed
        // master profile would not appear until the activity is recreated.
        if (null == masterPopupWindow) {
            View view = myInflater.inflate(R.layout.view_member_popup, null);
            masterPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            masterPopupWindow.setTouchable(true);
            masterPopupWindow.setOutsideTouchable(true);
            masterPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            masterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });

            ImageView headerImage = (ImageView) view.findViewById(R.id.header_img);
            TextView nicknameText = (TextView) view.findViewById(R.id.member_name_text);
            ImageView genderImage = (ImageView) view.findViewById(R.id.gender_img);

            TextView otherText = (TextView) view.findViewById(R.id.other_text);
            Button goHomeBtn = (Button) view.findViewById(R.id.gohome_btn);
            goHomeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    masterPopupWindow.dismiss();
                    Intent intent = new Intent(GroupDetailActivity.this,
                            NewHisMemberActivity.class);
                    // Reads the cached profile at click time; it is set before this popup is ever
                    // built, because only requestUserShow's success path or its cached branch
                    // calls this method.
                    intent.putExtra("user_id", masterMemberInfo.getUserId());
                    startActivity(intent);
                }
            });

            ImageView closeImage = (ImageView) view.findViewById(R.id.close_img);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    masterPopupWindow.dismiss();
                }
            });

            ImageLoader.getInstance().displayImage(masterMemberInfo.getAvatar(), headerImage, ImageOptionsFactory.getHeaderOptions());
            nicknameText.setText(masterMemberInfo.getNickname());
            // Gender 1 shows the male icon; every other value, including unset ones, shows the
            // female icon.
            if (masterMemberInfo.getGender() == 1) {
                genderImage.setImageResource(R.mipmap.icon_gender_male);
            } else {
                genderImage.setImageResource(R.mipmap.icon_gender_female);
            }
            // Joins the three activity counts into one line, for example 3, 5 and 0 give "行动 3 |
            // 感悟 5 | 瞬间 0".
            otherText.setText("行动 " + masterMemberInfo.getWelldoings() + " | 感悟 " + masterMemberInfo.getFeelings() + " | 瞬间 " + masterMemberInfo.getMoments());
        }

        // Same dimming as the operation popup, but this one is centred on screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        masterPopupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends the quit request for this group on behalf of the stored member; the user reaches it
     * only by confirming the dialog opened from the operation popup.
     */
    private void requestGroupQuit() {
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        GroupQuitRequest request = new GroupQuitRequest(
                new AbstractRequestCallBack<EntityWrapper>() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(GroupDetailActivity.this);
                    }

                    @Override
                    public void onResponse(EntityWrapper response) {
                        if (response.isSuccess()) {
                            // Posts the same dismiss event used for disbanded groups, carrying
                            // this group's id, so other subscribers react to the user leaving, and
                            // then this screen closes.
                            EventBus.getDefault().post(new GroupDismissEvent(groupId));
                            MyDialogUtils.showToast(GroupDetailActivity.this,
                                    response.getMessage());
                            finish();
                        } else {
                            // Non-success responses are passed to the shared failure handler, and
                            // the screen stays open.
                            AppUtils.failureResponseUtils(response,
                                    GroupDetailActivity.this);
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
        request.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * userId is used only when no profile is cached yet; once masterMemberInfo is set, every call
     * goes straight to the popup.
     */
    private void requestUserShow(final int userId) {
        if (null == masterMemberInfo) {
            UserShowRequest request = new UserShowRequest(new AbstractRequestCallBack<MemberHisInfoWrapper>() {

                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(GroupDetailActivity.this);
                }

                @Override
                public void onResponse(MemberHisInfoWrapper response) {
                    if (response.isSuccess()) {
                        masterMemberInfo = response.getMemberInfo();
                        showMasterPopupWindow();
                    } else {
                        AppUtils.failureResponseUtils(response,
                                GroupDetailActivity.this);
                    }
                }

                // Unlike the other requests, this one only calls the base hooks and shows no
                // waiting indicator.
                @Override
                public void onBefore() {
                    super.onBefore();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                }
            }, null);
            request.setUserId(userId);
            OkHttpClientManager.getInstance().doRequest(request);
        } else {
            showMasterPopupWindow();
        }

    }

    /**
     * View types for popup rows. TYPE_TEXT is a tappable label and TYPE_EMPTY is a spacer; both
     * must stay below TYPE_COUNT, because ListView indexes its recycled views by type.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_EMPTY = 1;

    /**
     * Caches the title TextView on a recycled text row so getView skips findViewById on reuse.
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }

    private static final int TYPE_COUNT = 2;

    /**
     * Backs the operation popup with a plain array in place of ArrayAdapter's own list;
     * setDataArray replaces the array and triggers a redraw.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {
        private MineListData[] dataArray = {};

        public MyListItemAdapter(Context context) {
            // -1 is passed as the layout resource, which is never used because getView inflates
            // its own layouts.
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(int position) {
            // Indexes the array directly; positions outside its range throw.
            return dataArray[position];
        }

        /**
         * A row's view type is the type stored in its MineListData, which lets getView and
         * isEnabled branch per row.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Only text rows are clickable, so the spacer at position 1 never reaches the popup's
         * click switch.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Since getViewTypeCount returns 2, ListView only hands back a convertView inflated
            // for this same type, so the tag cast and layout reuse below are consistent.
            int type = getItemViewType(position);
            TypeHeaderViewHolder typeHeaderViewHolder;

            switch (type) {
                case TYPE_TEXT:
                    if (null == convertView) {
                        convertView = myInflater.inflate(
                                R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView
                                .findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    // Position 0 is always the dismiss or quit action and is drawn red; other text
                    // rows, such as cancel, are black. The colour is set on every bind because
                    // recycled views may carry the other colour.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.RED);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    }
                    break;
                case TYPE_EMPTY:
                    // The spacer has no dynamic content, so a recycled view is returned unchanged
                    // and its grey background is set only once, when it is inflated.
                    if (null == convertView) {
                        convertView = myInflater.inflate(
                                R.layout.view_member_info_empty_item, parent,
                                false);
                        convertView.setBackgroundColor(getResources().getColor(
                                R.color.color_grey_text));
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Replaces the whole array rather than copying it, and calls notifyDataSetChanged so an
         * attached ListView redraws.
         */
        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            this.notifyDataSetChanged();
        }
    }
}
