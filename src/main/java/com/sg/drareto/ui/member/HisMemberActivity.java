/*
 * Shows another member's profile: a header with avatar, nickname, gender, follow and fan counts,
 * and a follow button, above tabbed fragments (actions, feelings, moments, messages) inside one
 * pull-to-refresh scroll view. initContentView binds the views and adds the actions tab, and
 * initContentData installs the tab listener and then requests the profile. A successful response
 * fills showMember, which the header, the tab counts and the follow and unfollow requests all
 * read. The fragments call back through MemberHomeOperation to set the pull mode, end a refresh or
 * lower a count. The follow button's listener is only set in updateHeaderView, so following can
 * only start once showMember exists.
 */
package com.sg.drareto.ui.member;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.friendship.FriendShipFollowRequest;
import com.sg.drareto.internal.impl.friendship.FriendShipUnfollowRequest;
import com.sg.drareto.internal.impl.member.UserShowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.friendship.FriendShipEvent;
import com.sg.drareto.model.member.MemberHisInfo;
import com.sg.drareto.model.member.MemberHisInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MemberActivity.MemberType;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HisMemberActivity extends MyBaseActivity implements MemberHomeOperation {

	// 数量在标签文字中的起始位置
	private int start = 3;
	
	/**
	 * The tab now showing; it decides which fragment gets pull-up events and is reset to ACTION on
	 * every creation.
	 */
	private MemberType memberType;
	/**
	 * Read from the "user_id" extra with -1 as the default; requestUserShow sends nothing unless
	 * it is positive.
	 */
	private int userId;
	private ImageView headerImage;
	private TextView nicknameText;
	private ImageView genderImage;
	private TextView otherText;
	private RadioGroup memberTypeGroup;
	private RadioButton actionRadio;
	private RadioButton feelingRadio;
	private RadioButton momentRadio;
	private ImageView followImage;
	private PopupWindow operationPopupWindow;
	private MyListItemAdapter operationAdapter;
	private PullToRefreshScrollView myScrollView;
	
	/**
	 * Stays null until a user-show request succeeds; the header code and the reduce and follow
	 * methods dereference it.
	 */
	private MemberHisInfo showMember;
	
	/**
	 * Each tab fragment is created on its first selection and added under a tag equal to its field
	 * name, which is how it is found again after a restore.
	 */
	private Fragment actionFragment;
	private Fragment feelingFragment;
	private Fragment momentFragment;
	private Fragment messageFragment;
	private FragmentManager fragmentManager;
	
	@Override
	public int getContentLayoutId() {
		return R.layout.activity_member_show;
	}

	@Override
	public void initContentView() {
		this.setTitleText(R.string.mine_title);
		
		this.userId = getIntent().getIntExtra("user_id", -1);
		
		myScrollView = (PullToRefreshScrollView) findViewById(R.id.my_scroll_view);
		// On every pull the loading header's "last updated" label is set to the current date and
		// time.
		myScrollView.setOnPullEventListener(new OnPullEventListener<ScrollView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
					State state, Mode direction) {
				String label = DateUtils.formatDateTime(HisMemberActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		
		// Pull-down does nothing; pull-up is forwarded to the fragment of the current tab so it
		// can load more. The message tab falls to the default case and gets no pull-up.
		myScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				switch (memberType) {
				case ACTION:
					((ActionFragment) actionFragment).onPullUpToRefresh();
					break;
				case FEELING:
					((FeelingFragment) feelingFragment).onPullUpToRefresh();
					break;
				case MOMENT:
					((MomentFragment) momentFragment).onPullUpToRefresh();
					break;
				default:
					break;
				}
			}
		});
		
		// Pulling starts disabled; fragments turn it on through setScrollViewMode once they have
		// content to page.
		myScrollView.setMode(Mode.DISABLED);
		headerImage = (ImageView) findViewById(R.id.header_img);
		nicknameText = (TextView) findViewById(R.id.nickname_text);
		genderImage = (ImageView) findViewById(R.id.gender_img);
		otherText = (TextView) findViewById(R.id.other_text);
		
		memberTypeGroup = (RadioGroup) findViewById(R.id.member_type_group);
		actionRadio = (RadioButton) findViewById(R.id.action_radio);
		feelingRadio = (RadioButton) findViewById(R.id.feeling_radio);
		momentRadio = (RadioButton) findViewById(R.id.moment_radio);
		
		followImage = (ImageView) findViewById(R.id.follow_img);
		
		fragmentManager = getFragmentManager();
		
		memberType = MemberType.ACTION;
		// After a rotation or a restart Android has already restored the tabs that were opened;
		// they are taken over instead of being added again.
		if(fragmentManager.findFragmentByTag("actionFragment") != null) {
			actionFragment = fragmentManager.findFragmentByTag("actionFragment");
			feelingFragment = fragmentManager.findFragmentByTag("feelingFragment");
			momentFragment = fragmentManager.findFragmentByTag("momentFragment");
			messageFragment = fragmentManager.findFragmentByTag("messageFragment");
			// The restored branch skips creating a fragment and skips the scroll to the top.
			showContentView();
			return;
		}
		// Only the actions tab is built here, because it is the default selection; the other tabs
		// are built in the checked-change listener.
		actionFragment = new ActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("user_id", userId);
		actionFragment.setArguments(bundle);
		
		// commit is asynchronous, so the fragment is attached on a later pass of the main thread.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment_layout, actionFragment, "actionFragment");
		transaction.commit();
		
		smoothScrollToTop();
		
		showContentView();
	}

	@Override
	public void initContentData() {
		memberTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs first disables pulling; only the actions tab is told to recompute
				// its mode here.
				myScrollView.setMode(Mode.DISABLED);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Every existing fragment is hidden in the same transaction, so exactly the
				// selected tab stays visible after commit.
				hideAllFragment(transaction);
				switch (checkedId) {
				case R.id.action_radio:
					memberType = MemberType.ACTION;
					// actionFragment always exists at this point, created or restored in
					// initContentView, so it is only shown, never added.
					transaction.show(actionFragment);
					((ActionFragment) actionFragment).refreshScrollViewMode();
					break;
				case R.id.feeling_radio:
					memberType = MemberType.FEELING;
					// The first selection adds the fragment, which makes it visible; later
					// selections only show the instance kept in the field.
					if(feelingFragment == null) {
						feelingFragment = new FeelingFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("user_id", userId);
						feelingFragment.setArguments(bundle);
						transaction.add(R.id.fragment_layout, feelingFragment, "feelingFragment");
					}else{
						transaction.show(feelingFragment);
					}
					break;
				case R.id.moment_radio:
					memberType = MemberType.MOMENT;
					if(momentFragment == null) {
						momentFragment = new MomentFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("user_id", userId);
						momentFragment.setArguments(bundle);
						transaction.add(R.id.fragment_layout, momentFragment, "momentFragment");
					}else{
						transaction.show(momentFragment);
					}
					break;
				case R.id.message_radio:
					memberType = MemberType.MESSAGE;
					if(messageFragment == null) {
						messageFragment = new HisMessageFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("user_id", userId);
						// Reads showMember, which only a successful user-show response assigns;
						// before that the count is 0. The group count is fixed into the arguments
						// the first time this tab opens and is not updated afterwards.
						bundle.putInt("group_num", showMember != null ? showMember.getGroups() : 0);
						messageFragment.setArguments(bundle);
						transaction.add(R.id.fragment_layout, messageFragment, "messageFragment");
					}else{
						transaction.show(messageFragment);
					}
					break;
				default:
					break;
				}
				transaction.commit();
				
				// Each tab change scrolls back to the top, so a new tab never opens halfway down
				// the previous tab's content.
				smoothScrollToTop();
			}
		});
		
		// Runs after the listener is installed, so the counts arrive while tabs can already be
		// switched.
		requestUserShow();
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the login screen with LOGIN_RESULT refetches the profile, now built with
		// the stored login info, so the follow state is redrawn for that user.
		if(Constants.LOGIN_RESULT == resultCode) {
			requestUserShow();
		}
	}
	
	@Override
	public void onRefreshComplete() {
		myScrollView.onRefreshComplete();
	}
	
	@Override
	public void setScrollViewMode(Mode mode) {
		myScrollView.setMode(mode);
	}

	/**
	 * Lowers the cached count by one and redraws only this tab's label, without a new request;
	 * showMember must already be loaded.
	 */
	@Override
	public void reduceActionNum() {
		showMember.setWelldoings(showMember.getWelldoings() - 1);
		updateActionNumView();
	}

	@Override
	public void reduceFeelingNum() {
		showMember.setFeelings(showMember.getFeelings() - 1);
		updateFeelingNumView();
	}

	@Override
	public void reduceMomentNum() {
		showMember.setMoments(showMember.getMoments() - 1);
		updateMomentNumView();
	}
	
	/**
	 * Builds "label count" and colors the count red; for 7 actions the span is [3, 4).
	 */
	private void updateActionNumView() {
		String welldoings = String.valueOf(showMember.getWelldoings());
		SpannableString welldoingsSpannableString = new SpannableString(getString(R.string.type_action) + " " + welldoings);
		welldoingsSpannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + welldoings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionRadio.setText(welldoingsSpannableString);
	}
	
	private void updateFeelingNumView() {
		String feelings = String.valueOf(showMember.getFeelings());
		SpannableString feelingsSpannableString = new SpannableString(getString(R.string.type_feeling) + " " + feelings);
		feelingsSpannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + feelings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		feelingRadio.setText(feelingsSpannableString);
	}
	
	private void updateMomentNumView() {
		String moments = String.valueOf(showMember.getMoments());
		SpannableString momentsSpannableString = new SpannableString(getString(R.string.type_moment) + " " + moments);
		momentsSpannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + moments.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		momentRadio.setText(momentsSpannableString);
	}

	private void smoothScrollToTop() {
		myScrollView.getRefreshableView().smoothScrollTo(0, 0);
	}
	
	/**
	 * Exposes the shared scroll view to code outside this activity.
	 */
	public PullToRefreshScrollView getMyScrollView() {
		return myScrollView;
	}

	/**
	 * Redraws the whole header from showMember and is called again after each follow or unfollow
	 * so the fan count and icon match the cached state.
	 */
	private void updateHeaderView() {
		// The avatar is loaded asynchronously by the shared image loader with the header display
		// options.
		ImageLoader.getInstance().displayImage(showMember.getAvatar(), headerImage, ImageOptionsFactory.getHeaderOptions());
		if(showMember.getNickname() != null) {
			nicknameText.setText(showMember.getNickname());
		}else{
			nicknameText.setText(R.string.nickname_empty);
		}
		// Gender 1 shows the male icon; any other value, including unset, shows the female icon.
		if(showMember.getGender() == 1) {
			genderImage.setImageResource(R.mipmap.icon_gender_male);
		}else{
			genderImage.setImageResource(R.mipmap.icon_gender_female);
		}
		otherText.setText("关注 " + showMember.getFollows() + "  |  " + "粉丝 " + showMember.getFans());
		updateActionNumView();
		updateFeelingNumView();
		updateMomentNumView();
		
		// With no stored member the button shows the follow icon and clicking it opens login; when
		// the stored member is the shown user, the button's visibility is left as the layout sets
		// it.
		MemberInfo memberInfo = PreferencesUtils.getObject(HisMemberActivity.this, "member_info");
		if(memberInfo == null) {
			followImage.setVisibility(View.VISIBLE);
			followImage.setImageResource(R.mipmap.icon_follow_true);
		}else{
			if(memberInfo.getUserId() != showMember.getUserId()) {
				followImage.setVisibility(View.VISIBLE);
				if(showMember.isFollowed()) {
					followImage.setImageResource(R.mipmap.icon_follow_false);
				}else{
					followImage.setImageResource(R.mipmap.icon_follow_true);
				}
			}
		}
		// A new listener replaces the old one on each redraw; they all do the same thing.
		followImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				followOperation();
			}
		});
	}
	
	/**
	 * Null checks are needed because tabs that were never opened have no fragment yet.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if(actionFragment != null){
			transaction.hide(actionFragment);
		}
		if(feelingFragment != null){
			transaction.hide(feelingFragment);
		}
		if(momentFragment != null){
			transaction.hide(momentFragment);
		}
		if(messageFragment != null){
			transaction.hide(messageFragment);
		}
	}
	
	/**
	 * The stored member info, possibly null when no one is logged in, is handed to the request
	 * together with the target user id.
	 */
	private void requestUserShow() {
		if(userId > 0) {
			MemberInfo memberInfo = PreferencesUtils.getObject(HisMemberActivity.this
					, "member_info");
			UserShowRequest request = new UserShowRequest(new AbstractRequestCallBack<MemberHisInfoWrapper>() {

				@Override
				public void onFailure(Request request, IOException e) {
					// A network failure only shows a failure dialog and leaves the page as it was.
					MyDialogUtils.showRequestFailure(HisMemberActivity.this);
				}

				@Override
				public void onResponse(final MemberHisInfoWrapper response) {
					if(response.isSuccess()) {
						showMember = response.getMemberInfo();
						updateHeaderView();
					}else{
						// A server-side failure shows its message in a one-button dialog; pressing
						// OK closes the dialog and the whole activity, since there is no profile
						// to show.
						final Dialog dialog = MyDialogUtils.showDialogWithOneButton(HisMemberActivity.this
								, null
								, response.getMessage()
								, null);
						Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
						okBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.cancel();
								HisMemberActivity.this.finish();
							}
						});
						dialog.show();
					}
				}
			}, memberInfo);
			request.setUserId(userId);
			OkHttpClientManager.getInstance().doRequest(request);
		}
	}
	
	/**
	 * Three cases: not logged in opens login for a result (handled in onActivityResult), already
	 * following asks for confirmation in a popup, and otherwise the follow request is sent at
	 * once.
	 */
	private void followOperation() {
		final MemberInfo memberInfo = PreferencesUtils.getObject(HisMemberActivity.this
				, "member_info");
		if(memberInfo == null) {
			Intent loginIntent = new Intent(HisMemberActivity.this, com.sg.drareto.ui.member.LoginActivity.class);
			startActivityForResult(loginIntent, Constants.LOGIN_RESULT);
		}else{
			if(showMember.isFollowed()) {
				showPopupWindow(memberInfo);
			}else{
				requestFollowData(memberInfo);
			}
		}
	}
	
	/**
	 * On success the cached profile is marked followed, its fan count rises by one and the header
	 * is redrawn; a FriendShipEvent is posted on the default EventBus so subscribed screens can
	 * react.
	 */
	private void requestFollowData(final MemberInfo memberInfo) {
		FriendShipFollowRequest request = new FriendShipFollowRequest(new AbstractRequestCallBack<EntityWrapper>() {

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(HisMemberActivity.this);
			}

			@Override
			public void onResponse(EntityWrapper response) {
				if(response.isSuccess()) {
					MyDialogUtils.showToast(HisMemberActivity.this, response.getMessage());
					showMember.setFollowed(true);
					showMember.setFans(showMember.getFans() + 1);
					updateHeaderView();
					followImage.setImageResource(R.mipmap.icon_follow_false);
					EventBus.getDefault().post(new FriendShipEvent());
				}else{
					AppUtils.failureResponseUtils(response, HisMemberActivity.this);
				}
			}
			
			// onBefore and onAfter bracket the request with the waiting indicator.
			@Override
			public void onBefore() {
				waitingShow();
			}
			
			@Override
			public void onAfter() {
				waitingDismiss();
			}
		}, memberInfo);
		request.setUserId(showMember.getUserId());
		OkHttpClientManager.getInstance().doRequest(request);
	}
	
	/**
	 * The unfollow response mirrors the follow one: followed becomes false, the fan count drops by
	 * one, and the header and icon switch back to the follow state.
	 */
	private void requestUnFollowData(final MemberInfo memberInfo) {
		FriendShipUnfollowRequest request = new FriendShipUnfollowRequest(new AbstractRequestCallBack<EntityWrapper>() {

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(HisMemberActivity.this);
			}

			@Override
			public void onResponse(EntityWrapper response) {
				if(response.isSuccess()) {
					MyDialogUtils.showToast(HisMemberActivity.this, response.getMessage());
					showMember.setFollowed(false);
					showMember.setFans(showMember.getFans() - 1);
					updateHeaderView();
					followImage.setImageResource(R.mipmap.icon_follow_true);
				}else{
					AppUtils.failureResponseUtils(response, HisMemberActivity.this);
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
		request.setUserId(showMember.getUserId());
		OkHttpClientManager.getInstance().doRequest(request);
	}
	
	/**
	 * The popup and its adapter are built on the first call and reused afterwards; only the item
	 * listener is set again on each call so it acts with the member info of that call.
	 */
	private void showPopupWindow(final MemberInfo memberInfo) {
		ListView contentView = null;
		if(operationPopupWindow == null) {
			contentView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
			operationPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
			operationPopupWindow.setTouchable(true);
			operationPopupWindow.setOutsideTouchable(true);
			// A background drawable, even an empty one, lets the popup close on outside touches
			// and on back.
			operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			// The dim applied before showing is undone on every dismissal, whichever way the popup
			// closes.
			operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			});
			
			operationAdapter = new MyListItemAdapter(HisMemberActivity.this);
			// Four rows: a prompt, a confirm row, a spacer and a cancel row; only positions 1 and
			// 3 act on a click.
			operationAdapter.setDataArray(new MineListData[] {new MineListData(TYPE_TEXT, "确定不在关注此人")
			, new MineListData(TYPE_TEXT, "确定")
			, new MineListData(TYPE_EMPTY)
			, new MineListData(TYPE_TEXT, "取消")});
			contentView.setAdapter(operationAdapter);
		}else{
			contentView = (ListView) operationPopupWindow.getContentView();
		}
		
		contentView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// Confirm closes the popup and then sends the unfollow request.
				case 1:
					operationPopupWindow.dismiss();
					requestUnFollowData(memberInfo);
					break;
				case 3:
					operationPopupWindow.dismiss();
					break;
				default:
					break;
				}
			}
		});
		
		// The window behind is dimmed to half opacity while the popup is shown at the bottom of
		// the screen.
		WindowManager.LayoutParams layoutParams = HisMemberActivity.this.getWindow().getAttributes();
		layoutParams.alpha = 0.5f;
		getWindow().setAttributes(layoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		operationPopupWindow.showAtLocation(myScrollView, Gravity.BOTTOM, 0, 0);
	}
		
	/**
	 * Serves rows from its own array instead of ArrayAdapter's list; the -1 layout id is never
	 * used because getView builds every row itself.
	 */
	class MyListItemAdapter extends ArrayAdapter<MineListData> {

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
			return getItem(position).getType();
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		/**
		 * Only text rows can be clicked, so the spacer row takes no clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == TYPE_TEXT;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_TEXT:
				TypeHeaderViewHolder typeHeaderViewHolder = null;
				if(convertView == null) {
					convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
					typeHeaderViewHolder = new TypeHeaderViewHolder();
					typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
					convertView.setTag(typeHeaderViewHolder);
				}else{
					typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
				}
				typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
				// Row 0 is the prompt and is drawn grey; the other text rows are black. The color
				// is set on every bind because recycled views keep their old color.
				if(position == 0) {
					typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
				}else{
					typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
				}
				break;
			case TYPE_EMPTY:
					// A spacer view is inflated and colored only once; a recycled one is returned
					// unchanged.
					if(convertView == null) {
						convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
						convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
					}
				break;
			default:
				break;
			}
			return convertView;
		}
		
		/**
		 * Replaces the whole array and tells the list to rebuild its rows.
		 */
		public void setDataArray(MineListData[] dataArray) {
			this.dataArray = dataArray;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches the title view so recycled rows skip findViewById.
	 */
	static class TypeHeaderViewHolder {
		TextView titleText;
	}
	
	/**
	 * Row types must stay within 0 to TYPE_COUNT - 1, which is the range ListView requires from
	 * getItemViewType and getViewTypeCount.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_EMPTY = 1;
	private static final int TYPE_COUNT = 2;
	
}
