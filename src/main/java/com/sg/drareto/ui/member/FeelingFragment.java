/*
 * Shows one member's feeling posts in a paged grid, lets a logged-in user favor or unfavor each
 * post, and opens a share popup on tap that can share, go home or delete the user's own post.
 * Paging state (startPage, totalPages, isScrolling) is shared by requestFeelingData,
 * onPullUpToRefresh and refreshScrollViewMode. The host activity is cast to MemberHomeOperation
 * and owns the pull-to-refresh view, so this fragment only tells it which pull mode to use and
 * when a refresh ends. deletePosition links an item tap to the later delete request.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.feeling.FeelingIndexGridAdapter;
import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.utils.ShareUtils;
import com.sg.drareto.views.SharePopupWindow;
import com.squareup.okhttp.Request;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.IOException;

public class FeelingFragment extends MyBaseMemberFragment implements ZanViewOnClickListener, SharePopupWindow.ShareButtonOnClickListener {
	/**
	 * Id of the member whose posts are listed, sent with every page request; it stays 0 when the
	 * fragment has no arguments.
	 */
	private int userId;
	private GridView myGridView;
	private TextView emptyView;
	private FeelingIndexGridAdapter myGridAdapter;
	private SharePopupWindow sharePopupWindow;
	/**
	 * Grid position of the last tapped item, set on tap and read when delete is chosen in the
	 * popup; reset to -1 after a successful delete.
	 */
	private int deletePosition;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	//分页请求的默认页码
	private int startPage = 1;
	/**
	 * Page count from the last successful response; it is 0 until the first page arrives, so
	 * refreshScrollViewMode disables pulling before any data.
	 */
	private int totalPages = 0;
	/**
	 * Set by onPullUpToRefresh; while true, loads end the host's refresh indicator instead of
	 * showing and dismissing the waiting dialog.
	 */
	private boolean isScrolling = false;
	@Override
	public int getContentLayoutId()
	{
		return R.layout.fragment_feeling;
	}

	@Override
	public void initContentView()
	{
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt gives 0 when the bundle has no "user_id" key.
			userId = getArguments().getInt("user_id");
		}
		//配置需要分享的相关平台  
		ShareUtils.configPlatforms(mController,getActivity());
		//初始化与gridView绑定的适配器
		myGridAdapter = new FeelingIndexGridAdapter(getActivity());
		myGridAdapter.setZanViewOnClickListener(this);
		//显示数据的gridView
		myGridView = (GridView)findViewById(R.id.grid_view);
		myGridView.setAdapter(myGridAdapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept so that choosing delete in the popup removes this same item.
				deletePosition = position;
				showSharePopupWindow(myGridAdapter.getItem(position));
			}
		});
		emptyView = (TextView)findViewById(R.id.empty_text);

		showContentView();
	}

	@Override
	public void initContentData() {
		requestFeelingData();
	}

	@Override
    public void zanViewOnClick(View zanView, TextView numView, int position) {
		// Favoring needs a stored member; without one the user is sent to login and no request is
		// made.
		MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
		if(memberInfo != null) {
			FeelingInfo feelingInfo = myGridAdapter.getItem(position);
			requestFeelingFavorData((Button) zanView, numView, memberInfo, feelingInfo);
		} else {
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}
    }

	/**
     * 根据点击的按钮分享到对应平台、删除或返回首页</br>
     */
	@Override
	public void shareButtonOnClick(int viewId) {
		// Ids 0 to 5 pick a share platform, 6 deletes the tapped post and 7 goes to the main
		// screen; any other id does nothing.
		String targetUrl = null;
		String shareTitle = getString(R.string.app_name)+"-感悟";
		String shareContent = "";
		switch (viewId)
		{
			case 0:
				ShareUtils.shareWeiBo(mController, getActivity(), shareTitle, shareContent, targetUrl);
				break;
			case 1:
				ShareUtils.shareWeixin(mController, getActivity(), shareTitle, shareContent, targetUrl);
				break;
			case 2:
				ShareUtils.shareWeixinCircle(mController, getActivity(), shareTitle, shareContent, targetUrl);
				break;
			case 3:
				ShareUtils.shareQQ(mController, getActivity(), shareTitle, shareContent, targetUrl);
				break;
			case 4:
				ShareUtils.shareQzone(mController, getActivity(), shareTitle, shareContent, targetUrl);
				break;
			case 5:
				ShareUtils.shareQQWeibo(mController, getActivity(), shareTitle, shareContent, targetUrl);
				break;
			case 6:
				requestFeelingDelete();
				break;
			case 7:
				AppManager.getInstance().gotoActivity(MainActivity.class);
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//清空友盟分享的监听信息
		mController.getConfig().cleanListeners();
	}

	private void requestFeelingData() {
		MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
		FeelingInfoRequest request = new FeelingInfoRequest(new AbstractRequestCallBack<FeelingInfoWrapper>() {
			@Override
			public void onFailure(Request request, IOException e) {
				// A reply that comes after the fragment left its activity is dropped.
				if (getActivity() == null) {
					return;
				}
				// Undo the page step made in onPullUpToRefresh, so the next pull asks for the same
				// page again. A failed page 1 goes back to 0, so the retry asks for page 1.
				if(startPage > 0) {
					startPage--;
				}
				setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
				MyDialogUtils.showRequestFailure(getActivity());
			}

			@Override
			public void onResponse(FeelingInfoWrapper response) {
				if (getActivity() == null) {
					return;
				}
				// The list flag is true only when page 1 arrives, so the first page is handled
				// differently from pages added by pulling up.
				if (response.isSuccess()) {
					ListDataInfo<FeelingInfo> dataInfo = response.getData();
					myGridAdapter.setDataList(dataInfo.getItems(), startPage == 1 ? true : false);
					totalPages = dataInfo.getTotalPages();
					// With totalPages 3, pulling stays enabled after page 2 and is disabled once
					// page 3 is shown.
					if(startPage < totalPages) {
						setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						setScrollViewMode(PullToRefreshBase.Mode.DISABLED);
					}
					// The empty text is attached only when the adapter holds no items after this
					// page.
					if(myGridAdapter.getCount() == 0) {
						myGridView.setEmptyView(emptyView);
					}
				} else {
					myGridView.setEmptyView(emptyView);
					// A rejected page is rolled back the same way as a network failure, so the
					// next pull asks for it again.
					if(startPage > 0) {
						startPage--;
					}
					setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
					AppUtils.failureResponseUtils(response, getActivity());
				}
			}

			@Override
			public void onBefore() {
				// Only the first load shows the blocking waiting dialog; pull-up loads rely on the
				// host's refresh indicator.
				if(!isScrolling) {
					waitingShow();
				}
			}

			@Override
			public void onAfter() {
				if(isScrolling) {
					onRefreshComplete();
				} else {
					waitingDismiss();
				}
			}
		}, memberInfo);
		// Ten posts per page, so page 2 asks for posts 11 to 20.
		request.setPage(startPage);
		request.setSize(10);
		request.setRich(true);
		request.setUserId(userId);
		OkHttpClientManager.getInstance().doRequest(request);
	}

	private void requestFeelingFavorData(final Button zanBtn,final TextView zanNumText,MemberInfo memberInfo,final FeelingInfo feelingInfo) {
		FeelingFavorRequest request = new FeelingFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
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
					int favors = feelingInfo.getFavors();
					// Count and button follow the state before the toggle, which is flipped just
					// after. Example: 5 favors, not favorited, becomes 6, selected and favorited.
					if(feelingInfo.isFavorited()) {
						feelingInfo.setFavors(favors-1);
						zanBtn.setSelected(false);
					} else {
						feelingInfo.setFavors(favors+1);
						zanBtn.setSelected(true);
					}
					feelingInfo.setFavorited(feelingInfo.isFavorited()?false:true);
					zanNumText.setText(""+feelingInfo.getFavors());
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
		// Action 0 removes a favor and 1 adds one, chosen from the current local state; that state
		// changes only after the server accepts.
		if(feelingInfo.isFavorited()) {
			request.setAction(0);
		} else {
			request.setAction(1);
		}
		request.setTargetId(feelingInfo.getPostId());
		OkHttpClientManager.getInstance().doRequest(request);
	}

	private void requestFeelingDelete() {
		MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
		// The item is read when delete is chosen, so it is the one last tapped.
		FeelingInfo feelingInfo = myGridAdapter.getItem(deletePosition);
		FeelingDeleteRequest request = new FeelingDeleteRequest(new AbstractRequestCallBack<EntityWrapper>() {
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
					// The adapter entry is removed only after the server confirms, and the host's
					// post count is then lowered by one.
					myGridAdapter.deleteFeelingInfo(deletePosition);
					deletePosition = -1;
					//成功删除后将总数减一
					((MemberHomeOperation) getActivity()).reduceFeelingNum();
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
		request.setId(feelingInfo.getPostId());
		OkHttpClientManager.getInstance().doRequest(request);
	}

	public void showSharePopupWindow(FeelingInfo feelingInfo) {
		if (sharePopupWindow == null) {
			sharePopupWindow = new SharePopupWindow(getActivity());
			sharePopupWindow.setShareButtonOnClickListener(this);
		}
		MemberInfo memberInfo = PreferencesUtils.getObject(getActivity(), "member_info");
		// The delete button is shown only when the logged-in member owns the tapped post.
		if(memberInfo != null && memberInfo.getUserId() == feelingInfo.getUserId()) {
			sharePopupWindow.showDeleteBtn();
		} else {
			sharePopupWindow.hiddenDeleteBtn();
		}

		sharePopupWindow.showWithCustom(myGridView);
	}

	/**
	 * The host may already be gone when a reply arrives, so the call is skipped without an
	 * activity.
	 */
	private void onRefreshComplete() {
		if (getActivity() != null) {
			((MemberHomeOperation)getActivity()).onRefreshComplete();
		}
	}

	/**
	 * The host activity must implement MemberHomeOperation, or this cast throws.
	 */
	private void setScrollViewMode(PullToRefreshBase.Mode mode) {
		((MemberHomeOperation)getActivity()).setScrollViewMode(mode);
	}

	/**
	 * Public entry for the host to set the pull mode again by the same rule used after a
	 * successful page load.
	 */
	public void refreshScrollViewMode() {
		if(startPage < totalPages) {
			setScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			setScrollViewMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * The page number is advanced before the request; failed or rejected loads step it back.
	 */
	public void onPullUpToRefresh() {
		startPage+=1;
		isScrolling = true;
		requestFeelingData();
	}
}
