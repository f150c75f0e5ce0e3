/*
 * Shows one member's moments as a paged, two-column staggered grid under a member header, inside a
 * host activity that implements MemberMainOperation. Setup builds the grid and header, and it
 * registers for EventBus events. Loading sets the click handlers and asks for page 1. Each call to
 * requestMomentData sends the page held in startPage. The callbacks end the loading indicator,
 * fill or extend the adapter, and set the pull mode to allow another page or none. Deletions,
 * likes, login and header events arrive on the main thread; they change the adapter or refresh the
 * header, and login reloads from page 1.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.moment.MomentInfoRequest;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLoginFragmentEvent;
import com.sg.drareto.model.moment.MomentDeleteEvent;
import com.sg.drareto.model.moment.MomentInfo;
import com.sg.drareto.model.moment.MomentInfoWrapper;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.moment.MomentDetailActivity;
import com.sg.drareto.ui.moment.MomentIndexGridAdapter;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 新版本 用户日志
 * 
 */
public class NewMomentFragment extends MyBaseMemberFragment {
	/**
	 * Member whose moments are loaded; stays 0 when no arguments were given, and then
	 * requestMomentData sends nothing.
	 */
	private int userId;
	/**
	 * One-based page to request next; pull-up raises it, reloads reset it to 1, and a failed page
	 * lowers it again.
	 */
	private int startPage = 1;
	/**
	 * True when a pull gesture started the load. Such loads skip the blocking waiting dialog, and
	 * when answered they end the pull animation instead of dismissing the dialog.
	 */
	private boolean isScrolling = false;

	/**
	 * Holds the moment list; grid position p maps to adapter item p - 1 because the header comes
	 * first.
	 */
	private MomentIndexGridAdapter myGridAdapter;

	private PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

	private View headerView;

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_new_moment;
	}

	@Override
	public void initContentView() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			userId = this.getArguments().getInt("user_id");
		}

		// Column width is half the screen less a quarter of 10dp, using integer division: if the
		// screen is 1080 px and dip2px gives 30, then 30 / 4 = 7 and (1080 - 7) / 2 = 536.
		int windowsWidth = AppUtils.getScreenWidth(getActivity());
		int padding = AppUtils.dip2px(getActivity(), 10);
		windowsWidth = (windowsWidth - padding / 4) / 2;

		myGridAdapter = new MomentIndexGridAdapter(getActivity(), windowsWidth);
		pullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) this
				.findViewById(R.id.grid_view);

		headerView = myInflater.inflate(R.layout.view_member_his_header, null);
		pullToRefreshStaggeredGridView.getRefreshableView().addHeaderView(
				headerView);

		pullToRefreshStaggeredGridView.getRefreshableView().setAdapter(
				myGridAdapter);
		// Sets the pull header's last-updated label to the current date and time each time a pull
		// event fires.
		pullToRefreshStaggeredGridView
				.setOnPullEventListener(new OnPullEventListener<StaggeredGridView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<StaggeredGridView> refreshView,
							State state, Mode direction) {
						final String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});
		pullToRefreshStaggeredGridView
				.setOnRefreshListener(new OnRefreshListener2<StaggeredGridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-down starts over from page 1, so the reply replaces the list.
						startPage = 1;
						isScrolling = true;

						requestMomentData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-up asks for the next page; if the load fails, the callback moves
						// startPage back.
						startPage++;
						isScrolling = true;

						requestMomentData();
					}
				});
		// Pulling stays off until a successful reply shows that more pages exist.
		pullToRefreshStaggeredGridView.setMode(Mode.DISABLED);

		pullToRefreshStaggeredGridView.getRefreshableView()
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// position 0 is the header view
						if (position >= 1) {
							MomentInfo momentInfo = myGridAdapter
									.getItem(position - 1);
							Intent intent = new Intent(getActivity(),
									MomentDetailActivity.class);
							intent.putExtra("moment_info", momentInfo);
							startActivity(intent);
						}
					}
				});
		MemberHeaderViewHolder memberHeaderViewHolder = new MemberHeaderViewHolder();
		memberHeaderViewHolder.headerImage = (ImageView) headerView
				.findViewById(R.id.header_img);
		memberHeaderViewHolder.nicknameText = (TextView) headerView
				.findViewById(R.id.nickname_text);
		memberHeaderViewHolder.genderImage = (ImageView) headerView
				.findViewById(R.id.gender_img);
		memberHeaderViewHolder.otherText = (TextView) headerView
				.findViewById(R.id.other_text);
		memberHeaderViewHolder.followImage = (ImageView) headerView
				.findViewById(R.id.follow_img);
		memberHeaderViewHolder.actionBtn = (TextView) headerView
				.findViewById(R.id.action_btn);
		memberHeaderViewHolder.feelingBtn = (TextView) headerView
				.findViewById(R.id.feeling_btn);
		memberHeaderViewHolder.momentBtn = (TextView) headerView
				.findViewById(R.id.moment_btn);
		memberHeaderViewHolder.messageBtn = (TextView) headerView
				.findViewById(R.id.message_btn);
		memberHeaderViewHolder.emptyText = (TextView) headerView
				.findViewById(R.id.empty_text);

		// The holder is kept as the header's tag so that event handlers and callbacks can reach
		// the header views without looking them up again.
		headerView.setTag(memberHeaderViewHolder);

		// The host activity must implement MemberMainOperation, or this cast throws.
		memberHeaderViewHolder.momentBtn.setSelected(true);
		((MemberMainOperation) getActivity())
				.updateHeaderView((MemberHeaderViewHolder) headerView.getTag());

		// EventBus rejects a second registration of the same subscriber, so the check lets this
		// setup run more than once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		this.showContentView();
	}

	@Override
	public void initContentData() {
		// Runs after initContentView, which stored the holder as the header tag.
		MemberHeaderViewHolder holder = (MemberHeaderViewHolder) headerView
				.getTag();
		holder.actionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MemberMainOperation) getActivity()).gotoActionFragment();
			}
		});
		holder.feelingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MemberMainOperation) getActivity()).gotoFeelingFragment();
			}
		});
		holder.messageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MemberMainOperation) getActivity()).gotoMessageFragment();
			}
		});
		if (holder.followImage != null) {
			// Casts the host to NewHisMemberActivity, so a layout with a follow image needs that
			// activity as host.
			holder.followImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((NewHisMemberActivity) getActivity()).followOperation();
				}
			});
		}

		requestMomentData();
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops events from reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Removes the deleted moment and lowers the host's moment count. It then posts a header
	 * update, which this fragment also receives and uses to redraw the header.
	 */
	public void onEventMainThread(MomentDeleteEvent momentDeleteEvent) {
		myGridAdapter.deleteMomentInfo(momentDeleteEvent.getPostId());

		((MemberMainOperation) getActivity()).reduceMomentNum();
		EventBus.getDefault().post(new MemberHeaderUpdateEvent());

		MemberHeaderViewHolder headerViewHolder = (MemberHeaderViewHolder) headerView
				.getTag();
		// Once the last moment is removed, the empty-state text appears inside the header.
		if (myGridAdapter.getCount() == 0) {
			headerViewHolder.emptyText.setVisibility(View.VISIBLE);
		} else {
			headerViewHolder.emptyText.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(MemberHeaderUpdateEvent memberHeaderEvent) {
		((MemberMainOperation) getActivity())
				.updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
	}

	/**
	 * Runs when a member-login event arrives: it redraws the header and reloads the list.
	 */
	public void onEventMainThread(MemberLoginFragmentEvent memberLoginEvent) {
		// Marks the load as a gesture load so no waiting dialog appears. The reload starts
		// again from page 1.
		startPage = 1;
		isScrolling = true;
		((MemberMainOperation) getActivity())
				.updateHeaderView((MemberHeaderViewHolder) headerView.getTag());

		requestMomentData();
	}

	/**
	 * Passes the moment id and whether the like was added or removed, so the adapter can update
	 * that item.
	 */
	public void onEventMainThread(ZanActionEvent zanActionEvent) {
		myGridAdapter.zanMomentInfo(zanActionEvent.getPostId(),
				zanActionEvent.isAdd());
	}

	private void requestMomentData() {
		if (userId > 0) {
			// The saved member info is passed along with the request.
			MemberInfo memberInfo = PreferencesUtils.getObject(
					getActivity(), "member_info");
			MomentInfoRequest request = new MomentInfoRequest(
					new AbstractRequestCallBack<MomentInfoWrapper>() {
						@Override
						public void onResponse(MomentInfoWrapper response) {
							// A reply that comes after the fragment left its activity is dropped.
							if (getActivity() == null) {
								return;
							}
							// The way the load ends must match how it began in onBefore: a gesture
							// load ends its pull animation, and any other load closes its dialog.
							if (isScrolling) {
								pullToRefreshStaggeredGridView.onRefreshComplete();
							} else {
								waitingDismiss();
							}
							if (response.isSuccess()) {
								ListDataInfo<MomentInfo> myMomentData = response
										.getData();
								// Only page 1 clears the list; any later page is added to it.
								boolean isClear = startPage == 1;
								myGridAdapter.setDataList(
										myMomentData.getItems(), isClear);

								// Paging stays on while pages remain: with 3 pages in total, page
								// 2 allows a pull from the end and page 3 turns pulling off.
								if (startPage < myMomentData.getTotalPages()) {
									pullToRefreshStaggeredGridView
											.setMode(Mode.PULL_FROM_END);
								} else {
									pullToRefreshStaggeredGridView
											.setMode(Mode.DISABLED);
								}

								MemberHeaderViewHolder headerViewHolder = (MemberHeaderViewHolder) headerView
										.getTag();
								if (myGridAdapter.getCount() == 0) {
									headerViewHolder.emptyText
											.setVisibility(View.VISIBLE);
								} else {
									headerViewHolder.emptyText
											.setVisibility(View.GONE);
								}
							} else {
								MemberHeaderViewHolder headerViewHolder = (MemberHeaderViewHolder) headerView
										.getTag();
								// On a later page, the step back to the previous page means the
								// next pull-up asks for the same page again. For example, if page
								// 3 fails, startPage goes back to 2 and the next pull-up asks for
								// 3 again.
								if (startPage > 1) {
									headerViewHolder.emptyText
											.setVisibility(View.GONE);
									startPage--;
									pullToRefreshStaggeredGridView
											.setMode(Mode.PULL_FROM_END);
								} else {
									// When page 1 fails, nothing is listed, so the empty text
									// shows and pulling is turned off.
									headerViewHolder.emptyText
											.setVisibility(View.VISIBLE);
									pullToRefreshStaggeredGridView
											.setMode(Mode.DISABLED);
								}

								AppUtils.failureResponseUtils(response,
										getActivity());
							}
						}

						@Override
						public void onBefore() {
							if (!isScrolling) {
								waitingShow();
							}
						}

						// Network failure uses the same page rollback as an unsuccessful reply,
						// but shows no server message.
						@Override
						public void onFailure(Request request, IOException e) {
							if (isScrolling) {
								pullToRefreshStaggeredGridView
										.onRefreshComplete();
							} else {
								waitingDismiss();
							}

							MemberHeaderViewHolder headerViewHolder = (MemberHeaderViewHolder) headerView
									.getTag();
							if (startPage > 1) {
								headerViewHolder.emptyText
										.setVisibility(View.GONE);
								startPage--;
								pullToRefreshStaggeredGridView
										.setMode(Mode.PULL_FROM_END);
							} else {
								headerViewHolder.emptyText
										.setVisibility(View.VISIBLE);
								pullToRefreshStaggeredGridView
										.setMode(Mode.DISABLED);
							}
						}
					}, memberInfo);

			request.setPage(startPage);
			// Requests eight moments per page.
			request.setSize(8);
			request.setRich(true);
			request.setUserId(userId);

			OkHttpClientManager.getInstance().doRequest(request);
		}
	}
}
