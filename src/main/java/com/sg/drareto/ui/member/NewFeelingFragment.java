/*
 * Shows one member's posted feelings in a paged grid under a profile header, with a long-press
 * delete for the owner and a favor toggle for any logged-in user. initContentView builds the grid,
 * header and listeners and registers with EventBus, and initContentData then wires the header
 * buttons and loads page 1. requestFeelingData fetches pages of ten for userId, and startPage and
 * isScrolling are shared between the pull-up listener, the login event and the request callbacks.
 * A long press stores deletePosition and opens a bottom popup whose confirm row calls
 * requestFeelingDelete.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.feeling.FeelingDeleteRequest;
import com.sg.drareto.internal.impl.feeling.FeelingFavorRequest;
import com.sg.drareto.internal.impl.feeling.FeelingInfoRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.feeling.FeelingInfo;
import com.sg.drareto.model.feeling.FeelingInfoWrapper;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLoginFragmentEvent;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.feeling.FeelingIndexGridAdapter;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The host activity is cast to MemberMainOperation throughout, and to NewHisMemberActivity for the
 * follow button, so it must implement or be those types.
 */
public class NewFeelingFragment extends MyBaseMemberFragment implements ZanViewOnClickListener {
    /**
     * The popup adapter uses only the two view types 0 and 1, and ListView needs every type to lie
     * in 0..TYPE_COUNT-1.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_TEXT = 0;
    /**
     * Index into myGridAdapter, not a grid position, because the grid also holds header cells. It
     * is set on a qualifying long press and reset to -1 after a successful delete.
     */
    private int deletePosition;
    private FeelingIndexGridAdapter myGridAdapter;
    private PullToRefreshHeaderGridView myPullToRefreshGridView;
    private PopupWindow operationPopupWindow;
    private MyListItemAdapter operationAdapter;

    /**
     * When true, requestFeelingData skips the blocking waiting dialog and ends with
     * onRefreshComplete instead. Nothing in this class sets it back to false.
     */
    private boolean isScrolling;
    /**
     * Page number of the most recent request, starting at 1. Callbacks roll it back by one when a
     * later page fails, so the next pull-up asks for the same page again.
     */
    private int startPage;
    private int userId;
    private View headerView;

    /**
     * Adapter for the delete-confirmation popup list, with text rows and one blank spacer row.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {
        private MineListData[] dataArray;

        public MyListItemAdapter(Context context) {
            // The layout id is never used because getView inflates every row itself. The array
            // starts empty, so getCount is 0 until setDataArray runs.
            super(context, -1);
            this.dataArray = new MineListData[0];
        }

        public int getCount() {
            return this.dataArray.length;
        }

        public MineListData getItem(int position) {
            return this.dataArray[position];
        }

        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Only text rows can be clicked, so the spacer row ignores taps. The prompt row is text
         * and stays clickable, but the popup's click handler does nothing for it.
         */
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_TEXT;
        }

        /**
         * Each row type inflates its own layout once and then reuses the recycled view for that
         * type.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeHeaderViewHolder typeHeaderViewHolder;
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_TEXT:
                    if (convertView == null) {
                        convertView = NewFeelingFragment.this.myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    typeHeaderViewHolder.titleText.setText(this.dataArray[position].getContent().toString());
                    // The text colour is set on every bind because rows are recycled. Position 0,
                    // the prompt, is grey and other text rows are black.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
                        break;
                    }
                    typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    break;
                // The spacer shows no data, so a recycled view is returned unchanged and the
                // background colour is set only when the view is first inflated.
                case TYPE_EMPTY:
                    if (convertView == null) {
                        convertView = NewFeelingFragment.this.myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        convertView.setBackgroundColor(NewFeelingFragment.this.getResources().getColor(R.color.color_grey_text));
                        break;
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Swaps in the whole array and redraws the list. The popup passes four rows, so positions
         * 0 to 3 line up with the click switch in showPopupWindow.
         */
        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }
    }

    static class TypeHeaderViewHolder {
        TextView titleText;

        TypeHeaderViewHolder() {
        }
    }

    public NewFeelingFragment() {
        this.startPage = 1;
        this.isScrolling = false;
    }

    public int getContentLayoutId() {
        return R.layout.fragment_his_feeling;
    }

    /**
     * Runs before initContentData. userId stays 0 when no arguments are given, and
     * requestFeelingData then sends nothing.
     */
    public void initContentView() {
        Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            this.userId = getArguments().getInt("user_id");
        }
        this.myGridAdapter = new FeelingIndexGridAdapter(getActivity());
        this.myGridAdapter.setZanViewOnClickListener(this);
        this.myGridAdapter.setIsMemberMain(true);
        this.myPullToRefreshGridView = (PullToRefreshHeaderGridView) findViewById(R.id.grid_view);
        // The header's views are stored in a MemberHeaderViewHolder set as the header's tag. Later
        // callbacks and event handlers read them back through getTag, so the tag must be set
        // before any request starts.
        this.headerView = this.myInflater.inflate(R.layout.view_member_his_header, null);
        // The header is added before setAdapter so it is in place when the grid attaches its
        // adapter.
        this.myPullToRefreshGridView.getRefreshableView().addHeaderView(this.headerView);
        this.myPullToRefreshGridView.setAdapter(this.myGridAdapter);
        this.myPullToRefreshGridView.setOnPullEventListener(new OnPullEventListener<HeaderGridView>() {
            public void onPullEvent(PullToRefreshBase<HeaderGridView> refreshView, State state, Mode direction) {
                // The flags give an abbreviated date and time.
                String label = DateUtils.formatDateTime(NewFeelingFragment.this.getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        // Pull-down does nothing. Only pull-from-end loads the next page.
        this.myPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<HeaderGridView>() {
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
            }

            // Example: after page 1 of 3 has loaded, a pull-up sets startPage to 2 and fetches it
            // without the blocking dialog.
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                NewFeelingFragment.this.startPage = NewFeelingFragment.this.startPage + 1;
                NewFeelingFragment.this.isScrolling = true;
                NewFeelingFragment.this.requestFeelingData();
            }
        });
        MemberHeaderViewHolder memberHeaderViewHolder = new MemberHeaderViewHolder();
        memberHeaderViewHolder.headerImage = (ImageView) this.headerView.findViewById(R.id.header_img);
        memberHeaderViewHolder.nicknameText = (TextView) this.headerView.findViewById(R.id.nickname_text);
        memberHeaderViewHolder.genderImage = (ImageView) this.headerView.findViewById(R.id.gender_img);
        memberHeaderViewHolder.otherText = (TextView) this.headerView.findViewById(R.id.other_text);
        memberHeaderViewHolder.followImage = (ImageView) this.headerView.findViewById(R.id.follow_img);
        memberHeaderViewHolder.actionBtn = (TextView) this.headerView.findViewById(R.id.action_btn);
        memberHeaderViewHolder.feelingBtn = (TextView) this.headerView.findViewById(R.id.feeling_btn);
        memberHeaderViewHolder.momentBtn = (TextView) this.headerView.findViewById(R.id.moment_btn);
        memberHeaderViewHolder.messageBtn = (TextView) this.headerView.findViewById(R.id.message_btn);
        memberHeaderViewHolder.emptyText = (TextView) this.headerView.findViewById(R.id.empty_text);
        this.headerView.setTag(memberHeaderViewHolder);
        memberHeaderViewHolder.feelingBtn.setSelected(true);
        // Pull-up stays off until a response reports more pages than startPage.
        this.myPullToRefreshGridView.setMode(Mode.DISABLED);
        this.myPullToRefreshGridView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FeelingInfo feelingInfo = (FeelingInfo) parent.getItemAtPosition(position);
                if (feelingInfo != null) {
                    MemberInfo memberInfo = PreferencesUtils.getObject(NewFeelingFragment.this.getActivity(), "member_info");
                    // Only the logged-in member whose userId matches the post's author gets the
                    // delete popup. Guests and other members see nothing.
                    if (!(memberInfo == null || memberInfo.getUserId() != feelingInfo.getUserId())) {
                        // position includes the header cells, so look the item up in the grid adapter
                        for (int i = 0; i < NewFeelingFragment.this.myGridAdapter.getCount(); i++) {
                            // The item is matched by reference, so it must be the same object the
                            // adapter holds.
                            if (NewFeelingFragment.this.myGridAdapter.getItem(i) == feelingInfo) {
                                NewFeelingFragment.this.deletePosition = i;
                                break;
                            }
                        }
                        NewFeelingFragment.this.showPopupWindow();
                    }
                }
                // Returning true consumes the long press for every item, even when no popup opens.
                return true;
            }
        });
        ((MemberMainOperation) getActivity()).updateHeaderView(memberHeaderViewHolder);
        // Paired with the unregister in onDestroy. initContentView runs again for each new view of
        // this retained fragment (after a rotation), so it registers only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showContentView();
    }

    /**
     * Wires the header buttons to the activity's navigation methods and then starts the first
     * load, page 1 with the waiting dialog.
     */
    public void initContentData() {
        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) this.headerView.getTag();
        memberHeaderViewHolder.actionBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((MemberMainOperation) NewFeelingFragment.this.getActivity()).gotoActionFragment();
            }
        });
        memberHeaderViewHolder.momentBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((MemberMainOperation) NewFeelingFragment.this.getActivity()).gotoMomentFragment();
            }
        });
        memberHeaderViewHolder.messageBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((MemberMainOperation) NewFeelingFragment.this.getActivity()).gotoMessageFragment();
            }
        });
        // The follow image can be absent from the header layout, so it is wired only when found.
        if (memberHeaderViewHolder.followImage != null) {
            memberHeaderViewHolder.followImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ((NewHisMemberActivity) NewFeelingFragment.this.getActivity()).followOperation();
                }
            });
        }
        requestFeelingData();
    }

    /**
     * Called by the grid adapter for a favor tap. position indexes myGridAdapter directly, and
     * zanView must be a Button. Without a stored member_info it opens LoginActivity and sends no
     * request.
     */
    public void zanViewOnClick(View zanView, TextView numView, int position) {
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        if (memberInfo != null) {
            FeelingInfo feelingInfo = this.myGridAdapter.getItem(position);
            requestFeelingFavorData((Button) zanView, numView, memberInfo, feelingInfo);
            return;
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Unregisters so EventBus keeps no reference to a destroyed fragment.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. This fragment also receives
     * the MemberHeaderUpdateEvent it posts after its own deletes, which refreshes its header.
     */
    public void onEventMainThread(MemberHeaderUpdateEvent memberHeaderUpdateEvent) {
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) this.headerView.getTag());
    }

    /**
     * After a login the list is reloaded, because favor state and the owner check depend on the
     * member.
     */
    public void onEventMainThread(MemberLoginFragmentEvent memberLoginEvent) {
        // Setting isScrolling makes this reload skip the blocking waiting dialog and finish
        // through onRefreshComplete instead. The grid reloads from its first page.
        this.startPage = 1;
        this.isScrolling = true;
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) this.headerView.getTag());
        requestFeelingData();
    }

    /**
     * Builds one page request carrying the stored member, page startPage, size 10, the rich flag
     * and userId, and sends it through the shared OkHttpClientManager.
     */
    private void requestFeelingData() {
        if (this.userId > 0) {
            MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
            FeelingInfoRequest request = new FeelingInfoRequest(new AbstractRequestCallBack<FeelingInfoWrapper>() {
                public void onFailure(Request request, IOException e) {
                    if (NewFeelingFragment.this.isScrolling) {
                        NewFeelingFragment.this.myPullToRefreshGridView.onRefreshComplete();
                    } else {
                        NewFeelingFragment.this.waitingDismiss();
                    }
                    MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) NewFeelingFragment.this.headerView.getTag();
                    // A failed later page keeps the loaded items, hides the empty text and steps
                    // startPage back so pull-up retries it. Example: page 2 fails, startPage
                    // becomes 1, and the next pull asks for 2 again. A failed first page shows the
                    // empty text and turns pull-up off.
                    if (NewFeelingFragment.this.startPage > 1) {
                        memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                        NewFeelingFragment.this.startPage = NewFeelingFragment.this.startPage - 1;
                        NewFeelingFragment.this.myPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
                        return;
                    }
                    memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                    NewFeelingFragment.this.myPullToRefreshGridView.setMode(Mode.DISABLED);
                }

                // Runs for both the first load and pull-up pages, chosen by isScrolling.
                public void onResponse(FeelingInfoWrapper response) {
                    // A reply that comes after the fragment left its activity is dropped.
                    if (NewFeelingFragment.this.getActivity() == null) {
                        return;
                    }
                    // The flag passed to setDataList is true only for page 1 and false for every
                    // later page.
                    boolean clearStatus = true;
                    if (NewFeelingFragment.this.isScrolling) {
                        NewFeelingFragment.this.myPullToRefreshGridView.onRefreshComplete();
                    } else {
                        NewFeelingFragment.this.waitingDismiss();
                    }
                    if (response.isSuccess()) {
                        ListDataInfo<FeelingInfo> dataInfo = response.getData();
                        if (NewFeelingFragment.this.startPage != 1) {
                            clearStatus = false;
                        }
                        NewFeelingFragment.this.myGridAdapter.setDataList(dataInfo.getItems(), clearStatus);
                        // Example: 3 total pages leaves pull-up on after pages 1 and 2 and turns
                        // it off after page 3. With 0 or 1 total pages it is off after page 1.
                        if (NewFeelingFragment.this.startPage < dataInfo.getTotalPages()) {
                            NewFeelingFragment.this.myPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
                        } else {
                            NewFeelingFragment.this.myPullToRefreshGridView.setMode(Mode.DISABLED);
                        }
                        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) NewFeelingFragment.this.headerView.getTag();
                        // The empty text follows the adapter's item count after the merge, not the
                        // size of this page.
                        if (NewFeelingFragment.this.myGridAdapter.getCount() == 0) {
                            memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                        } else {
                            memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                        }
                    } else {
                        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) NewFeelingFragment.this.headerView.getTag();
                        // A rejected response is handled the same way as a network failure, and
                        // AppUtils then reports the server's reply.
                        if (NewFeelingFragment.this.startPage > 1) {
                            memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                            NewFeelingFragment.this.startPage = NewFeelingFragment.this.startPage - 1;
                            NewFeelingFragment.this.myPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
                        } else {
                            memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                            NewFeelingFragment.this.myPullToRefreshGridView.setMode(Mode.DISABLED);
                        }
                        AppUtils.failureResponseUtils(response, NewFeelingFragment.this.getActivity());
                    }
                }

                // Runs before the request, so only the first load and pull-down-free loads block
                // the screen with the dialog.
                public void onBefore() {
                    if (!NewFeelingFragment.this.isScrolling) {
                        NewFeelingFragment.this.waitingShow();
                    }
                }
            }, memberInfo);
            request.setPage(this.startPage);
            request.setSize(10);
            request.setRich(true);
            request.setUserId(this.userId);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * Toggles the favor on one post. The action sent comes from the local favorited flag, and on
     * success the count, button and flag are all flipped to match.
     */
    private void requestFeelingFavorData(final Button zanBtn, final TextView zanNumText, MemberInfo memberInfo, final FeelingInfo feelingInfo) {
        FeelingFavorRequest request = new FeelingFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
            public void onFailure(Request request, IOException e) {
                if (NewFeelingFragment.this.getActivity() == null) {
                    return;
                }
                MyDialogUtils.showRequestFailure(NewFeelingFragment.this.getActivity());
            }

            public void onResponse(EntityWrapper response) {
                if (NewFeelingFragment.this.getActivity() == null) {
                    return;
                }
                boolean favorited = true;
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(NewFeelingFragment.this.getActivity(), response.getMessage());
                    int favors = feelingInfo.getFavors();
                    // The branch uses the state from before the request. Example: 5 favors and not
                    // favorited gives 6 favors, a selected button and favorited true.
                    if (feelingInfo.isFavorited()) {
                        feelingInfo.setFavors(favors - 1);
                        zanBtn.setSelected(false);
                    } else {
                        feelingInfo.setFavors(favors + 1);
                        zanBtn.setSelected(true);
                    }
                    // Inverts the flag only after the count has been adjusted, because the count
                    // step reads the old value.
                    if (feelingInfo.isFavorited()) {
                        favorited = false;
                    }
                    feelingInfo.setFavorited(favorited);
                    zanNumText.setText(feelingInfo.getFavors() + "");
                    return;
                }
                AppUtils.failureResponseUtils(response, NewFeelingFragment.this.getActivity());
            }

            public void onBefore() {
                NewFeelingFragment.this.waitingShow();
            }

            public void onAfter() {
                NewFeelingFragment.this.waitingDismiss();
            }
        }, memberInfo);
        // Action 0 is sent for a post already favorited and 1 otherwise, so the request always
        // asks for the opposite state.
        if (feelingInfo.isFavorited()) {
            request.setAction(0);
        } else {
            request.setAction(1);
        }
        request.setTargetId(feelingInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Deletes the post at deletePosition, which was set by the long press just before the popup
     * opened.
     */
    private void requestFeelingDelete() {
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        // The item is read when the request is built, so the request uses the post id even if the
        // list changes before the reply.
        FeelingInfo feelingInfo = this.myGridAdapter.getItem(this.deletePosition);
        FeelingDeleteRequest request = new FeelingDeleteRequest(new AbstractRequestCallBack<EntityWrapper>() {
            public void onFailure(Request request, IOException e) {
                if (NewFeelingFragment.this.getActivity() == null) {
                    return;
                }
                MyDialogUtils.showRequestFailure(NewFeelingFragment.this.getActivity());
            }

            public void onResponse(EntityWrapper response) {
                if (NewFeelingFragment.this.getActivity() == null) {
                    return;
                }
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(NewFeelingFragment.this.getActivity(), response.getMessage());
                    // deletePosition is read again when the reply arrives and is then cleared to
                    // -1.
                    NewFeelingFragment.this.myGridAdapter.deleteFeelingInfo(NewFeelingFragment.this.deletePosition);
                    NewFeelingFragment.this.deletePosition = -1;
                    ((MemberMainOperation) NewFeelingFragment.this.getActivity()).reduceFeelingNum();
                    // The activity lowers its count first, and this event then makes the headers
                    // redraw with the new number.
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                    MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) NewFeelingFragment.this.headerView.getTag();
                    if (NewFeelingFragment.this.myGridAdapter.getCount() == 0) {
                        memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.failureResponseUtils(response, NewFeelingFragment.this.getActivity());
                }
            }

            public void onBefore() {
                NewFeelingFragment.this.waitingShow();
            }

            public void onAfter() {
                NewFeelingFragment.this.waitingDismiss();
            }
        }, memberInfo);
        request.setId(feelingInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Builds the popup on first use and reuses it afterwards. The window is dimmed while it shows.
     */
    private void showPopupWindow() {
        ListView contentView;
        // The popup is focusable, so it takes key and touch input until dismissed.
        if (this.operationPopupWindow == null) {
            contentView = (ListView) this.myInflater.inflate(R.layout.view_popup_listview, null);
            this.operationPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            this.operationPopupWindow.setTouchable(true);
            this.operationPopupWindow.setOutsideTouchable(true);
            // The empty bitmap background lets the popup be dismissed by outside touches and the
            // back key.
            this.operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Undoes the dimming from showPopupWindow. It runs on every dismiss, whether from a
            // row tap, an outside touch or the back key.
            this.operationPopupWindow.setOnDismissListener(new OnDismissListener() {
                public void onDismiss() {
                    LayoutParams lp = NewFeelingFragment.this.getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    NewFeelingFragment.this.getActivity().getWindow().setAttributes(lp);
                    NewFeelingFragment.this.getActivity().getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            this.operationAdapter = new MyListItemAdapter(getActivity());
            // Rows are the prompt, the confirm row, a spacer and the cancel row, in that order.
            this.operationAdapter.setDataArray(new MineListData[]{new MineListData(TYPE_TEXT, "确定要删除该条感悟吗？此操作不可逆。"), new MineListData(TYPE_TEXT, "确定"), new MineListData(TYPE_EMPTY), new MineListData(TYPE_TEXT, "取消")});
            contentView.setAdapter(this.operationAdapter);
        } else {
            contentView = (ListView) this.operationPopupWindow.getContentView();
        }
        // The click listener is set again on each show, though it reads only fields and keeps no
        // per-call state.
        contentView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 confirms and starts the delete, and position 3 only closes. The
                // prompt row falls through to the default branch, and the spacer row cannot be
                // clicked.
                switch (position) {
                    case 1:
                        NewFeelingFragment.this.operationPopupWindow.dismiss();
                        NewFeelingFragment.this.requestFeelingDelete();
                        return;
                    case 3:
                        NewFeelingFragment.this.operationPopupWindow.dismiss();
                        return;
                    default:
                        return;
                }
            }
        });
        // Half-dims the activity window behind the popup. The dismiss listener restores alpha to
        // 1.0 and clears the flag.
        LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getActivity().getWindow().setAttributes(layoutParams);
        getActivity().getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
        // The popup sits full width at the bottom of the screen.
        this.operationPopupWindow.showAtLocation(this.myPullToRefreshGridView, Gravity.BOTTOM, 0, 0);
    }
}
