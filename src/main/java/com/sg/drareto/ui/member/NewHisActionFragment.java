/*
 * Shows one member's posted actions in a pull-to-refresh list, with a profile header inflated on
 * top of it. initContentView builds the list, the header holder and the listeners and registers
 * with EventBus; initContentData wires the header buttons and calls requestUserShow. When that
 * succeeds, it hands the member to the host activity, posts a header update and then fetches the
 * first page through requestActionData. The fields startPage and isScrolling are shared by the
 * pull-up listener, the login event and the request callbacks, which use them to decide which page
 * to ask for and whether to close the pull indicator or the waiting dialog. Favor taps go from the
 * adapter to zanViewOnClick and then requestActionFavorData, which flips the item's favored state
 * and count in place.
 */
package com.sg.drareto.ui.member;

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
import com.sg.drareto.internal.impl.member.UserShowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.action.ActionDeleteEvent;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberHisInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLoginFragmentEvent;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.ActionDetailActivity;
import com.sg.drareto.ui.action.ActionListAdapter;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.PhotoPopupWindow;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * The host activity must implement MemberMainOperation, because the header buttons and event
 * handlers cast getActivity() to it. The follow button further needs the host to be a
 * NewHisMemberActivity.
 */
public class NewHisActionFragment extends MyBaseMemberFragment implements PhotoViewShowListener, ZanViewOnClickListener {

    private ActionListAdapter myListAdapter;

    private PullToRefreshListView myPullToRefreshListView;

    private PhotoPopupWindow photoPopupWindow;

    private View headerView;

    /**
     * One-based page number sent with the next action request. Pull-up raises it before asking,
     * and a failed request on a later page lowers it again, so the next pull asks for the same
     * page.
     */
    private int startPage = 1;

    /**
     * Tells the action callbacks how the request was started: true for pull-up or the login event,
     * where the pull indicator must be closed; false for the first load, where the waiting dialog
     * from requestUserShow is still open.
     */
    private boolean isScrolling = false;

    /**
     * Member whose actions are shown. It stays 0 when no arguments or no "user_id" key are given,
     * and then requestUserShow sends nothing.
     */
    private int userId;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_his_action;
    }

    @Override
    public void initContentView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = getArguments().getInt("user_id");
        }
        myListAdapter = new ActionListAdapter(getActivity());
        myListAdapter.setShowListener(this);
        myListAdapter.setZanViewOnClickListener(this);
        myListAdapter.setIsMemberMain(true);
        myPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        headerView = myInflater.inflate(R.layout.view_member_his_header, null);
        // The header is added before the adapter is set, since older ListView versions reject
        // header views added after setAdapter.
        myPullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        myPullToRefreshListView.setAdapter(myListAdapter);
        // Refreshes the "last updated" label with the current date and time on each pull state
        // change.
        myPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pull-down does nothing here; only pull-from-end paging is ever enabled.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before requesting. On failure the callbacks step back,
                // for example from page 3 back to 2.
                startPage++;
                isScrolling = true;
                requestActionData();
            }
        });
        // The header's views are looked up once and kept in a holder stored as the header's tag.
        // Later handlers fetch them with getTag() instead of searching again.
        MemberHeaderViewHolder memberHeaderViewHolder = new MemberHeaderViewHolder();
        memberHeaderViewHolder.headerImage = (ImageView) headerView.findViewById(R.id.header_img);
        memberHeaderViewHolder.nicknameText = (TextView) headerView.findViewById(R.id.nickname_text);
        memberHeaderViewHolder.genderImage = (ImageView) headerView.findViewById(R.id.gender_img);
        memberHeaderViewHolder.otherText = (TextView) headerView.findViewById(R.id.other_text);
        memberHeaderViewHolder.followImage = (ImageView) headerView.findViewById(R.id.follow_img);
        memberHeaderViewHolder.actionBtn = (TextView) headerView.findViewById(R.id.action_btn);
        memberHeaderViewHolder.feelingBtn = (TextView) headerView.findViewById(R.id.feeling_btn);
        memberHeaderViewHolder.momentBtn = (TextView) headerView.findViewById(R.id.moment_btn);
        memberHeaderViewHolder.messageBtn = (TextView) headerView.findViewById(R.id.message_btn);
        memberHeaderViewHolder.emptyText = (TextView) headerView.findViewById(R.id.empty_text);
        headerView.setTag(memberHeaderViewHolder);
        // Marks the actions tab as the current one in the header.
        memberHeaderViewHolder.actionBtn.setSelected(true);
        // Paging stays off until a successful response reports more pages than the current one.
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        myPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows before position 2 are not actions, the member header among them, so taps on
                // them open nothing.
                if (position >= 2) {
                    // Reading through the parent lets the list's own adapter account for the
                    // header rows when mapping the position to an ActionInfo.
                    ActionInfo actionInfo = (ActionInfo) parent.getItemAtPosition(position);
                    if (actionInfo != null) {
                        Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("actionInfo", actionInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        // Guards against registering twice, which EventBus would reject if initContentView ran
        // again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showContentView();
    }

    @Override
    public void initContentData() {
        // Relies on initContentView having already set the header tag.
        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
        memberHeaderViewHolder.feelingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation) getActivity()).gotoFeelingFragment();
            }
        });
        memberHeaderViewHolder.momentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation) getActivity()).gotoMomentFragment();
            }
        });
        memberHeaderViewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation) getActivity()).gotoMessageFragment();
            }
        });
        // The follow button is optional in the header layout, so it is wired only when present.
        if (memberHeaderViewHolder.followImage != null) {
            memberHeaderViewHolder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewHisMemberActivity) getActivity()).followOperation();
                }
            });
        }
        // Starts the load chain: profile first, then the first page of actions.
        requestUserShow();
    }

    @Override
    public void showPhotoWithPosition(List<String> photosList, int position) {
        // A popup that is still showing is reused as is, and the new photo list is ignored. After
        // dismissal the field is cleared, so the next call builds a popup with the list it is
        // given.
        if (photoPopupWindow == null) {
            photoPopupWindow = new PhotoPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getWindowDisplayHeight(getActivity()), getActivity(), photosList);
            photoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    photoPopupWindow = null;
                }
            });
        }
        photoPopupWindow.showWithCustom(contentView, position);
    }

    @Override
    public void zanViewOnClick(View zanView, TextView numView, int position) {
        // A stored member object counts as logged in. Without it the favor request is not sent and
        // the login screen opens instead.
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        if (memberInfo != null) {
            // Here position is the adapter index passed by the adapter, not the list row, so no
            // header offset applies.
            ActionInfo actionInfo = myListAdapter.getItem(position);
            requestActionFavorData((ImageView) zanView, numView, memberInfo, actionInfo);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * After a deleted post is removed, the host's action count is lowered and a header update is
     * posted. This fragment also receives that update below. The empty hint then follows the
     * remaining item count.
     */
    public void onEventMainThread(ActionDeleteEvent actionDeleteEvent) {
        myListAdapter.deleteActionInfo(actionDeleteEvent.getPostId());
        ((MemberMainOperation) getActivity()).reduceActionNum();
        EventBus.getDefault().post(new MemberHeaderUpdateEvent());
        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
        if (myListAdapter.getCount() == 0) {
            memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
        } else {
            memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host fill the header from its stored member, including the count changed by a
     * deletion.
     */
    public void onEventMainThread(MemberHeaderUpdateEvent memberHeaderUpdateEvent) {
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
    }

    /**
     * Runs after a login, so favored states in the list can reflect the new member.
     */
    public void onEventMainThread(MemberLoginFragmentEvent memberLoginEvent) {
        // No waiting dialog is open for this reload, so the callback must close the pull indicator
        // instead. The list reloads from its first page.
        startPage = 1;
        isScrolling = true;
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
        requestActionData();
    }

    /**
     * Updates the favor state of the post with the given id inside the adapter, so changes made on
     * other screens show here.
     */
    public void onEventMainThread(ZanActionEvent zanActionEvent) {
        myListAdapter.zanActionInfo(zanActionEvent.getPostId(), zanActionEvent.isAdd());
    }

    private void requestUserShow() {
        // Only a positive id triggers the profile request; otherwise neither the header nor the
        // list is loaded.
        if (userId > 0) {
            MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
            UserShowRequest request = new UserShowRequest(new AbstractRequestCallBack<MemberHisInfoWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A reply that comes after the fragment left its activity is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    waitingDismiss();
                    MyDialogUtils.showRequestFailure(getActivity());
                }

                @Override
                public void onResponse(MemberHisInfoWrapper response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // On success the waiting dialog is left open on purpose. requestActionData
                        // has no onBefore, and its callback closes this dialog because isScrolling
                        // is still false on the first load.
                        if (NewHisActionFragment.this != null && NewHisActionFragment.this.getActivity() != null) {
                            ((MemberMainOperation) getActivity()).setShowMember(response.getMemberInfo());
                            EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                            requestActionData();
                        }
                    } else {
                        // On a failed reply the action list is never requested, so the dialog must
                        // be closed here.
                        waitingDismiss();
                        AppUtils.failureResponseUtils(response, getActivity());
                    }
                }

                @Override
                public void onBefore() {
                    waitingShow();
                }
            }, memberInfo);
            request.setUserId(userId);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    private void requestActionData() {
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        // No onBefore here, so this request opens no dialog of its own; it reuses the profile
        // dialog or the pull indicator.
        ActionInfoRequest request = new ActionInfoRequest(new AbstractRequestCallBack<ActionInfoWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                // Closes whichever progress display belongs to how this request was started.
                if (isScrolling) {
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }
                MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
                // A failed later page keeps the loaded items and paging enabled and rolls the page
                // back, so a retry asks for the same page. A failed first page shows the empty
                // hint and turns paging off.
                if (startPage > 1) {
                    memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                    startPage--;
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                MyDialogUtils.showRequestFailure(getActivity());
            }

            @Override
            public void onResponse(ActionInfoWrapper response) {
                if (getActivity() == null) {
                    return;
                }
                if (isScrolling) {
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }
                if (response.isSuccess()) {
                    ListDataInfo<ActionInfo> dataInfo = response.getData();
                    // The flag is true only for page 1, which tells the adapter whether this batch
                    // starts the list or follows earlier pages.
                    myListAdapter.setDataList(dataInfo.getItems(), startPage == 1);
                    // For example, with 3 total pages, pages 1 and 2 leave pull-up on and page 3
                    // turns it off. A reply with 0 or 1 total pages turns it off at once.
                    if (startPage < dataInfo.getTotalPages()) {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
                    // The empty hint depends on the adapter's total count, not on the size of this
                    // page.
                    if (myListAdapter.getCount() == 0) {
                        memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                    }
                } else {
                    MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
                    // A rejected reply is rolled back the same way as a network failure, before
                    // the server's message is shown.
                    if (startPage > 1) {
                        memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                        startPage--;
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    AppUtils.failureResponseUtils(response, getActivity());
                }
            }
        }, memberInfo);
        request.setPage(startPage);
        // Pages hold up to 10 actions each.
        request.setSize(10);
        request.setRich(true);
        request.setUserId(userId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Toggles the favor on one action. The request direction and the local update both come from
     * the item's favored flag at the time of the tap.
     */
    private void requestActionFavorData(final ImageView zanImg, final TextView zanNumText, MemberInfo memberInfo, final ActionInfo actionInfo) {
        ActionFavorRequest request = new ActionFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                MyDialogUtils.showRequestFailure(getActivity());
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (getActivity() == null) {
                    return;
                }
                // The local count and icon change only after the server accepts, so a failed
                // request leaves them as they were.
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(getActivity(), response.getMessage());
                    // Example: favors 5 and favored becomes 4 with the normal icon; favors 5 and
                    // not favored becomes 6 with the selected icon. The flag is inverted after the
                    // count is set.
                    int favors = actionInfo.getFavors();
                    if (actionInfo.isFavorited()) {
                        actionInfo.setFavors(favors - 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_normal);
                    } else {
                        actionInfo.setFavors(favors + 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_selected);
                    }
                    actionInfo.setFavorited(!actionInfo.isFavorited());
                    // The count text is rewritten on the tapped row's view directly, so the list
                    // is not redrawn.
                    zanNumText.setText(String.valueOf(actionInfo.getFavors()));
                } else {
                    AppUtils.failureResponseUtils(response, getActivity());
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
        // Sends 0 to remove an existing favor and 1 to add one.
        if (actionInfo.isFavorited()) {
            request.setAction(0);
        } else {
            request.setAction(1);
        }
        request.setTargetId(actionInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }
}
