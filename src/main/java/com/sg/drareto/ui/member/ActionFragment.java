/*
 * Shows one member's posts as a paged list inside a host activity, which is cast to
 * MemberHomeOperation and owns the pull mode, refresh completion and post count. The host calls
 * onPullUpToRefresh to fetch the next page and refreshScrollViewMode to reapply the pull mode from
 * the saved paging state. Each load runs through requestActionData, whose callback fills the
 * adapter, sets the pull mode and, half a second later, has MyHandler call setViewHeight so the
 * list is tall enough for every row. Tapping a post opens its detail screen, and tapping a like
 * view toggles the like on the server and then locally. An ActionDeleteEvent from EventBus removes
 * a post and lowers the host's count.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sg.drareto.events.PhotoViewShowListener;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionFavorRequest;
import com.sg.drareto.internal.impl.action.ActionInfoRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.action.ActionDeleteEvent;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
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
import java.lang.ref.WeakReference;
import java.util.List;

public class ActionFragment extends MyBaseMemberFragment implements
		PhotoViewShowListener, ZanViewOnClickListener {

	/**
	 * Pages start at 1. A page 1 response replaces the adapter data and later pages are appended.
	 * On failure the page is stepped back, so the next pull asks for the same page again (a failed
	 * page 1 steps back to 0).
	 */
	private int startPage = 1;
	/**
	 * Page count from the last successful response. It is 0 until then, so refreshScrollViewMode
	 * called before any load disables pull-up, because 1 < 0 fails.
	 */
	private int totalPages = 0;

	private ActionListAdapter myListAdapter;
	private ListView listView;

	private TextView emptyView;
	/**
	 * Runs the delayed height recalculation after each response.
	 */
	private MyHandler myHandler;

	// 照片显示
	private PhotoPopupWindow photoPopupWindow;

	// 标识是否上拉加载
	private boolean isScrolling = false;

	/**
	 * Whose posts are requested. It is read from the "user_id" argument and stays 0 when the
	 * fragment has no arguments.
	 */
	private int userId;

	@Override
	public int getContentLayoutId() {

		return R.layout.fragment_action;
	}

	@Override
	public void initContentView() {

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			userId = this.getArguments().getInt("user_id");
		}
		myListAdapter = new ActionListAdapter(this.getActivity());
		myListAdapter.setShowListener(this);
		// The adapter calls back into this fragment for photo taps and like taps.
		myListAdapter.setZanViewOnClickListener(ActionFragment.this);

		listView = (ListView) this.findViewById(R.id.list_view);
		listView.setAdapter(myListAdapter);

		emptyView = (TextView) this.findViewById(R.id.empty_text);

		// 动态列表点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's ActionInfo goes to the detail activity as a Serializable under
				// "actionInfo".
				ActionInfo actionInfo = (ActionInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("actionInfo", actionInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// EventBus refuses a second registration of the same subscriber, so registration is
		// checked first. The matching unregister is in onDestroy.
		myHandler = new MyHandler(this);
		// 注册事件
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// 显示内容
		this.showContentView();
	}

	@Override
	public void initContentData() {

		this.requestActionData();
	}

	@Override
	public void showPhotoWithPosition(List<String> photosList, int position) {

		// The popup keeps the photo list it was built with until it is dismissed. The dismiss
		// listener clears it, so the next tap builds a new popup with that tap's photos.
		if (photoPopupWindow == null) {
			photoPopupWindow = new PhotoPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtils.getWindowDisplayHeight(this.getActivity()),
					this.getActivity(), photosList);
			photoPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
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

		// 获取Member信息
		MemberInfo memberInfo = PreferencesUtils.getObject(this
				.getActivity(), "member_info");
		// A saved member means the user is logged in. Without one, the login screen opens and no
		// like request is sent.
		if (memberInfo != null) {
			ActionInfo actionInfo = myListAdapter.getItem(position);
			this.requestActionFavorData((ImageView) zanView, numView,
					memberInfo, actionInfo);
		} else {
			Intent intent = new Intent(this.getActivity(), LoginActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {

		// 注销事件
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread when a post is deleted. The post is removed from the
	 * adapter by its id, and the host is asked to lower its post count.
	 */
	public void onEventMainThread(ActionDeleteEvent actionDeleteEvent) {

		myListAdapter.deleteActionInfo(actionDeleteEvent.getPostId());
		((MemberHomeOperation) this.getActivity()).reduceActionNum();
	}

	// 加载会员动态数据
	private void requestActionData() {

		// 获取Member信息
		MemberInfo memberInfo = PreferencesUtils.getObject(this
				.getActivity(), "member_info");
		// Asks for page startPage, ten posts per page, for userId. It sends the saved member,
		// which is null when the user is logged out.
		ActionInfoRequest infoRequest = new ActionInfoRequest(
				new AbstractRequestCallBack<ActionInfoWrapper>() {
					@Override
					public void onFailure(Request request, IOException e) {
						// A reply that comes after the fragment left its activity is dropped.
						if (ActionFragment.this.getActivity() == null) {
							return;
						}
						// Undoes the increment from onPullUpToRefresh so a retry loads the same
						// page. A failed page 1 goes back to 0, so the retry asks for page 1.
						if (startPage > 0) {
							startPage--;
						}
						// 上拉加载模式
						ActionFragment.this.setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
						// 对话框显示
						MyDialogUtils.showRequestFailure(ActionFragment.this.getActivity());
					}

					@Override
					public void onResponse(ActionInfoWrapper response) {
						if (ActionFragment.this.getActivity() == null) {
							return;
						}
						if (response.isSuccess()) {
							ListDataInfo<ActionInfo> listDataInfo = response.getData();
							// Page 1 replaces the rows and later pages are appended. For example,
							// after two pull-ups, page 3's ten items join the twenty already
							// shown.
							boolean isSet = startPage == 1;
							myListAdapter.setDataList(listDataInfo.getItems(), isSet);
							// 分页处理
							totalPages = listDataInfo.getTotalPages();
							// Pull-up stays on only while more pages remain. With totalPages 3,
							// pages 1 and 2 set PULL_FROM_END and page 3 sets DISABLED.
							if (startPage < totalPages) {
								ActionFragment.this.setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
							} else {
								ActionFragment.this.setScrollViewMode(PullToRefreshBase.Mode.DISABLED);
							}

							// The empty view is attached only when the adapter holds no rows at
							// all.
							if (myListAdapter.getCount() == 0) {
								listView.setEmptyView(emptyView);
							}

						} else {
							// On a server-side error the page steps back just as in onFailure, and
							// pull-up is re-enabled for a retry.
							listView.setEmptyView(emptyView);
							if (startPage > 0) {
								startPage--;
							}
							// 上拉加载模式
							ActionFragment.this.setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
							// Response失败处理
							AppUtils.failureResponseUtils(response, ActionFragment.this.getActivity());
						}
						// 延迟重新计算列表高度
						myHandler.sendEmptyMessageDelayed(1, 500);
					}

					@Override
					public void onBefore() {
						// A pull-up load shows the pull view's own indicator instead of the
						// waiting dialog. onAfter ends whichever of the two was started.
						if (!isScrolling) {
							ActionFragment.this.waitingShow();
						}
					}

					@Override
					public void onAfter() {

						if (isScrolling) {
							ActionFragment.this.onRefreshComplete();
						} else {
							ActionFragment.this.waitingDismiss();
						}
					}
				}, memberInfo);
		// 请求参数
		infoRequest.setPage(startPage);
		infoRequest.setSize(10);
		infoRequest.setRich(true);
		infoRequest.setUserId(userId);
		// 异步调用
		OkHttpClientManager.getInstance().doRequest(infoRequest);
	}

	/**
	 * 会员动态列表点赞
	 * 
	 * @param zanImg
	 */
	private void requestActionFavorData(final ImageView zanImg,
			final TextView zanNumText, MemberInfo memberInfo,
			final ActionInfo actionInfo) {

		ActionFavorRequest favorRequest = new ActionFavorRequest(
				new AbstractRequestCallBack<EntityWrapper>() {
					@Override
					public void onFailure(Request request, IOException e) {
						if (ActionFragment.this.getActivity() == null) {
							return;
						}
						// 对话框显示
						MyDialogUtils.showRequestFailure(ActionFragment.this.getActivity());
					}

					@Override
					public void onResponse(EntityWrapper response) {
						if (ActionFragment.this.getActivity() == null) {
							return;
						}
						if (response.isSuccess()) {
							// 如果成功
							MyDialogUtils.showToast(ActionFragment.this.getActivity(), response.getMessage());

							// 改变点赞数和小图标
							int favors = actionInfo.getFavors();
							// The count and icon change only after the server accepts. For
							// example, a liked post with 5 likes becomes unliked with 4. The flag
							// is read here before it is flipped below.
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
							// Response失败处理
							AppUtils.failureResponseUtils(response, ActionFragment.this.getActivity());
						}
					}

					@Override
					public void onBefore() {
						ActionFragment.this.waitingShow();
					}

					@Override
					public void onAfter() {
						ActionFragment.this.waitingDismiss();
					}
				}, memberInfo);
		// The action comes from the state before the request: 0 when the post is already liked, 1
		// when it is not.
		if (actionInfo.isFavorited()) {
			favorRequest.setAction(0);
		} else {
			favorRequest.setAction(1);
		}
		favorRequest.setTargetId(actionInfo.getPostId());
		// 异步调用
		OkHttpClientManager.getInstance().doRequest(favorRequest);
	}

	// 上拉加载完成
	private void onRefreshComplete() {

		// Skipped when the fragment is detached, because the host cast needs an activity.
		if (this.getActivity() != null) {
			((MemberHomeOperation) this.getActivity()).onRefreshComplete();
		}
	}

	// 设置加载模式
	private void setScrollViewMode(PullToRefreshBase.Mode mode) {

		((MemberHomeOperation) this.getActivity()).setScrollViewMode(mode);
	}

	// 刷新模式
	public void refreshScrollViewMode() {
		// Uses the same rule as after a response, but reapplied from the saved paging state
		// without making a request.
		if (startPage < totalPages) {
			this.setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			this.setScrollViewMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	// 上拉加载刷新
	public void onPullUpToRefresh() {
		// The page moves forward before the request, and both failure paths step it back.
		// isScrolling switches onBefore and onAfter to the pull indicator.
		startPage++;
		isScrolling = true;
		this.requestActionData();
	}

	public void setViewHeight() {
		// Makes the list exactly tall enough for all rows. Each row is built fresh through getView
		// with no recycled view, measured unconstrained, and the dividers between rows are added.
		// For example, three 200 px rows with a 2 px divider give 604 px. The cast needs the
		// list's parent to be a RelativeLayout.
		int totalHeight = 0;
		for (int i = 0; i < myListAdapter.getCount(); i++) {
			View listItem = myListAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public static class MyHandler extends Handler {

		/**
		 * A weak reference, so a queued message doesn't keep a destroyed fragment alive. Once the
		 * fragment is collected, a message does nothing.
		 */
		private WeakReference<ActionFragment> reference;

		public MyHandler(ActionFragment actionFragment) {
			reference = new WeakReference<>(actionFragment);
		}

		@Override
		public void handleMessage(Message msg) {

			ActionFragment fragment = reference.get();
			if (fragment != null) {
				fragment.setViewHeight();
			}
		}

	}
}
