/*
 * Shows a member's action posts under a profile header in a pull-to-refresh list, loaded from the
 * server ten per page. initContentData wires the header tabs to the hosting activity and calls
 * requestIsOnline, which runs only when a member_info is stored; it refreshes that profile and, on
 * success, chains into requestActionData for page 1. Later pages come from pull-up, which raises
 * startPage. The request callbacks and the EventBus handlers (delete, like, header update) share
 * startPage, isScrolling and the header's view holder, kept as headerView's tag. Liking goes
 * through requestActionFavorData and flips the tapped item in place once the server confirms it.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.sg.drareto.internal.impl.member.UserProfileRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.action.ActionDeleteEvent;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;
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
 * 类描述:      用户 动态界面
 */
public class NewMineActionFragment extends MyBaseMemberFragment implements PhotoViewShowListener, ZanViewOnClickListener {

    private PullToRefreshListView myPullToRefreshListView;
    private View headerView;

    /**
     * Created lazily by showPhotoWithPosition and set back to null when dismissed, so a non-null
     * value means a popup is open or was just built.
     */
    private PhotoPopupWindow photoPopupWindow;//展示多图片的 对话框窗体

    /**
     * Page number sent with the next request, starting at 1. Pull-up raises it before requesting,
     * and a failed page above 1 lowers it again so the next pull asks for the same page.
     */
    private int startPage = 1;
    /**
     * Decides which indicator a finished request closes: the list's pull-up footer when true, the
     * waiting dialog when false.
     */
    private boolean isScrolling = false;    //是否处于上拉加载状态

    private ActionListAdapter myListAdapter;

    /**
     * Sent as the user id of every action request. It stays 0 when the fragment has no arguments.
     */
    private int userId;//用户ID

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_his_action;
    }

    @Override
    public void initContentView() {
        // The user id comes from the "user_id" argument. getInt returns 0 when the key is absent.
        Bundle bundle = getArguments();
        if(bundle != null) {
            userId = getArguments().getInt("user_id");
        }

        myListAdapter = new ActionListAdapter(getActivity());
        myListAdapter.setShowListener(this);
        myListAdapter.setZanViewOnClickListener(this);
        myListAdapter.setIsMemberMain(true);

        myPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.list_view);
        // One header layout holds the profile summary and the tab buttons. It is added before
        // setAdapter so it sits above the action rows.
        headerView = myInflater.inflate(R.layout.view_member_his_header, null);
        myPullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        myPullToRefreshListView.setAdapter(myListAdapter);

        myPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent
                    (PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Every pull event stamps the refresh header with the current date and time as its
                // last-updated label.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });

        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raise the page first so requestActionData asks for the next page. isScrolling
                // makes the callbacks close the pull footer rather than the waiting dialog.
                startPage++;
                isScrolling = true;
                requestActionData();
            }
        });

        // The holder is built once and stored as headerView's tag. initContentData, the event
        // handlers and the request callbacks all read it back through getTag.
        final MemberHeaderViewHolder memberHeaderViewHolder = new MemberHeaderViewHolder();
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
        // Marks the action tab as the current one among the four header buttons.
        memberHeaderViewHolder.actionBtn.setSelected(true);

        //默认不可从上拉进行刷新
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        myPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 2 are header rows (headerView is one of them). From position 2
                // on, getItemAtPosition goes through the header-wrapping adapter and returns the
                // ActionInfo shown in that row.
                if (position >= 2) {
                    ActionInfo actionInfo = (ActionInfo) parent.getItemAtPosition(position);
                    if (actionInfo != null) {
                        Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        // The detail screen gets the whole ActionInfo as a Serializable extra
                        // under "actionInfo".
                        mBundle.putSerializable("actionInfo", actionInfo);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // The isRegistered check stops a second register call for this subscriber when the view is
        // initialised again. EventBus rejects duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        showContentView();
    }

    @Override
    public void initContentData() {
        // The tab buttons all hand navigation to the hosting activity, which must implement
        // MemberMainOperation for these casts to succeed.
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

        // Tapping the follow icon is passed to the hosting activity cast as NewHisMemberActivity.
        if (memberHeaderViewHolder.followImage != null) {
            memberHeaderViewHolder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewHisMemberActivity) getActivity()).followOperation();
                }
            });
        }

        // The action list is never loaded directly from here. requestIsOnline starts
        // requestActionData only after the profile refresh succeeds.
        requestIsOnline();
    }

    @Override
    public void showPhotoWithPosition(List<String> photosList, int position) {
        // While a popup exists, later calls reuse it with the photo list it was built with.
        // photosList only takes effect when a new popup is created.
        if (photoPopupWindow == null) {
            photoPopupWindow = new PhotoPopupWindow(LayoutParams.MATCH_PARENT,
                    AppUtils.getWindowDisplayHeight(getActivity()), getActivity(), photosList);
            photoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field on dismiss makes the next tap build a fresh popup for
                    // that tap's photos.
                    photoPopupWindow = null;
                }
            });
        }
        photoPopupWindow.showWithCustom(contentView, position);
    }

    @Override
    public void zanViewOnClick(View zanView, TextView numView, int position) {
        // Liking needs a stored login. Without member_info the user is sent to the login screen
        // and no request is made.
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        if (memberInfo != null) {
            // The position comes from the adapter's listener, so it indexes myListAdapter
            // directly.
            ActionInfo actionInfo = myListAdapter.getItem(position);
            requestActionFavorData((ImageView) zanView, numView, memberInfo, actionInfo);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initContentView so a destroyed fragment no longer
        // receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread when an action is deleted elsewhere. It removes the post by id,
     * lowers the activity's action count and posts a header update so every registered header
     * redraws the new count.
     */
    public void onEventMainThread(final ActionDeleteEvent actionDeleteEvent) {
        myListAdapter.deleteActionInfo(actionDeleteEvent.getPostId());
        ((MemberMainOperation) getActivity()).reduceActionNum();
        EventBus.getDefault().post(new MemberHeaderUpdateEvent());

        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
        // The empty notice shows once the last row is gone, for example after deleting the only
        // remaining post.
        if (myListAdapter.getCount() == 0) {
            memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
        } else {
            memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Any MemberHeaderUpdateEvent, including the ones this class posts, makes the activity refill
     * this fragment's header from its holder.
     */
    public void onEventMainThread(final MemberHeaderUpdateEvent memberHeaderUpdateEvent) {
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
    }

    /**
     * Applies a like or unlike made on another screen to the matching post id in the adapter.
     */
    public void onEventMainThread(final ZanActionEvent zanActionEvent) {
        myListAdapter.zanActionInfo(zanActionEvent.getPostId(), zanActionEvent.isAdd());
    }

    /**
     * 是否在线
     */
    private void requestIsOnline() {
        // Nothing is requested when no member is stored, so the action list then stays empty.
        final MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
        if (memberInfo != null) {
            UserProfileRequest request = new UserProfileRequest(new AbstractRequestCallBack<MemberInfoWrapper>() {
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
                public void onResponse(MemberInfoWrapper response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // The fresh profile is given the stored token before it replaces
                        // member_info, so later requests built from the saved object still carry
                        // the token.
                        response.getMemberInfo().setToken(memberInfo.getToken());
                        PreferencesUtils.saveObject(getActivity(), "member_info", response.getMemberInfo());
                        ((MemberMainOperation) getActivity()).setShowMember(response.getMemberInfo());
                        EventBus.getDefault().post(new MemberHeaderUpdateEvent());

                        // The waiting dialog opened in onBefore stays up until this chained
                        // request finishes. With isScrolling false, requestActionData's callbacks
                        // dismiss it.
                        requestActionData();
                    } else {
                        waitingDismiss();

                        MyDialogUtils.showToast(getActivity(), response.getMessage());

                        // A not-logged-in reply clears the stored login and replaces this activity
                        // with the login screen. The "isGoMemberCenter" extra is set on that
                        // intent.
                        if (response.isNotLogin()) {
                            /**
                             * 清除用户登录信息
                             */
                            PreferencesUtils.remove(getActivity(), "member_info");

                            //跳转到登录界面
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("isGoMemberCenter", true);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onBefore() {
                    waitingShow();
                }
            }, memberInfo);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * 获取查看用户动态数据
     */
    private void requestActionData() {
        // The stored member is passed to the request as the caller; the user whose actions are
        // listed is set by setUserId below.
        MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");

        ActionInfoRequest request = new ActionInfoRequest(new AbstractRequestCallBack<ActionInfoWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                if (isScrolling) {
                    myPullToRefreshListView.onRefreshComplete();
                } else {
                    waitingDismiss();
                }

                MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
                // Page-1 failure means nothing was shown, so the empty notice appears and paging
                // stays off. A later page keeps the rows already loaded, steps startPage back and
                // re-enables pull-up so the user can retry.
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
                    // The second argument is true only for page 1, which tells the adapter whether
                    // this is the first page or a later one.
                    myListAdapter.setDataList(dataInfo.getItems(), startPage == 1);
                    // Pull-up stays on while pages remain. For example, with 3 total pages, pages
                    // 1 and 2 enable it and page 3 disables it; a total of 0 also disables it.
                    if (startPage < dataInfo.getTotalPages()) {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
                    // The count is checked after setDataList, so it reflects every row loaded so
                    // far.
                    if (myListAdapter.getCount() == 0) {// 判断是否存在数据
                        memberHeaderViewHolder.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        memberHeaderViewHolder.emptyText.setVisibility(View.GONE);
                    }
                } else {
                    MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
                    // An unsuccessful reply rolls back the page the same way as a network failure
                    // before the shared failure handler reports it.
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
        // Pages hold 10 items each. Page numbers start at 1, matching the startPage == 1 check
        // above.
        request.setPage(startPage);
        request.setSize(10);
        request.setRich(true);
        request.setUserId(userId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 动态点赞操作
     */
    private void requestActionFavorData(final ImageView zanImg, final TextView zanNumText,
                                        final MemberInfo memberInfo, final ActionInfo actionInfo) {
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
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(getActivity(), response.getMessage());
                    // The tap was only confirmed now, so favorited still holds the old state. For
                    // example, with 5 favors and favorited true the count becomes 4, the icon
                    // turns normal and the flag flips to false.
                    int favors = actionInfo.getFavors();
                    if (actionInfo.isFavorited()) {
                        actionInfo.setFavors(favors - 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_normal);
                    } else {
                        actionInfo.setFavors(favors + 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_selected);
                    }
                    actionInfo.setFavorited(!actionInfo.isFavorited());
                    zanNumText.setText(String.valueOf(actionInfo.getFavors()));
                } else {
                    AppUtils.failureResponseUtils(response, getActivity());
                }
            }

            @Override
            public void onBefore() {
                // onBefore and onAfter bracket the request with the waiting dialog, so it closes
                // on success and on failure alike.
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // 0 取消点赞, 1 点赞
        if (actionInfo.isFavorited()) {
            // The action sent is the opposite of the current state, so the same tap both likes and
            // unlikes.
            request.setAction(0);
        } else {
            request.setAction(1);
        }
        request.setTargetId(actionInfo.getPostId());

        OkHttpClientManager.getInstance().doRequest(request);
    }
}
