/*
 * Drop-down popup for BaseFragmentActivity hosts that lists the member's groups under an anchor
 * view and passes the tapped GroupInfo to a listener. showWithAccess fetches the groups with
 * GroupMineRequest only while the list is empty. The response replaces groupInfoList, which the
 * inner adapter reads on every call, and a default-title entry always sits at index 0. A
 * GroupPopupEvent posted on EventBus triggers a silent refetch, and unregisterEvent must be called
 * to end the registration made by the constructor.
 */
package com.sg.drareto.views;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupMineRequest;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.group.GroupPopupEvent;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.BaseFragmentActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.LogUtil;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名称：CommonTypePopupWindowMain. 
 * 类描述： 一般的带类型的弹出框
 */
public class CommonTypePopupWindowMain extends PopupWindow {
	
	private CommonTypeItemOnClickListener commonTypeItemOnClickListener;
	/**
	 * The adapter reads this field each time, so assigning a new list in requestGroupMine swaps
	 * the rows. Emptiness decides whether showWithAccess fetches.
	 */
	private List<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
	private ListView listView;
	/**
	 * Weak, so an unfinished request cannot keep the activity alive. A cleared reference makes
	 * requestGroupMine a no-op.
	 */
	private WeakReference<BaseFragmentActivity> reference;	
	private String defaultTitle;
	private GroupListAdapter groupListAdapter;
	
	public CommonTypePopupWindowMain(final BaseFragmentActivity baseActivity,String defaultTitle) {
		super(baseActivity);
		reference = new WeakReference<BaseFragmentActivity>(baseActivity);
		this.defaultTitle = defaultTitle;
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);		
		
		Point point = AppUtils.getWindowSize(baseActivity);
		// Width and height are both half the screen width, e.g. 720 pixels wide gives 360 x 360.
		int itemWidth = point.x/2;
		this.setWidth(itemWidth);
		this.setHeight(itemWidth);
		// 不设置background，popup window触摸外部时不会关闭
		// 这里设置背景，使触摸外部消失
		this.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.mipmap.common_type_popup));
			
		// 加载popup window的内容
		View contentView = LayoutInflater.from(baseActivity).inflate(R.layout.view_common_type_popup, null);
		this.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the popup before calling the listener. With no listener set, a toast is
				// shown instead.
				dismiss();
				
				if(commonTypeItemOnClickListener != null){
					GroupInfo groupInfo = groupInfoList.get(position);
					commonTypeItemOnClickListener.commonTypeItemOnClick(groupInfo);
				}else{
					MyDialogUtils.showToast(baseActivity,"未绑定事件");
				}
			}
		});		
		groupListAdapter = new GroupListAdapter(baseActivity);
		listView.setAdapter(groupListAdapter);		
		
		//注册事件
		LogUtil.logError("register popup");
		// The default bus keeps this popup registered until unregisterEvent runs.
		EventBus.getDefault().register(this);
	}
	
	//取消事件
	public void unregisterEvent(){
		LogUtil.logError("unregister popup");
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Runs on the main thread for each GroupPopupEvent. Without an anchor the list is refreshed
	 * but the popup is not shown.
	 */
	public void onEventMainThread(GroupPopupEvent event) {	
		LogUtil.logError("goto refresh group list");
		requestGroupMine(null);
	}
	
	public void setCommonTypeItemOnClickListener(CommonTypeItemOnClickListener commonTypeItemOnClickListener) {
		this.commonTypeItemOnClickListener = commonTypeItemOnClickListener;
	}

	public void showWithAccess(View view){
		// Fetches only while nothing has loaded yet. A failure leaves the list empty, so the next
		// call retries. Any successful response makes later calls show immediately.
		if (groupInfoList.isEmpty()) {
			requestGroupMine(view);
        }else{        	
        	showWithCustom(view);
        }
	}
	
	private void showWithCustom(View view){
		// 下拉式显示窗口
		int xoff = (view.getWidth() - this.getWidth()) / 2;
		this.showAsDropDown(view, xoff, 0);
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes appear in the popup on its
	 * next redraw.
	 */
	public List<GroupInfo> getGroupInfoList() {
		return groupInfoList;
	}

	private void requestGroupMine(final View view){
		// If the activity has been collected, no request is sent and nothing changes.
		final BaseFragmentActivity baseActivity = reference.get();
		if(baseActivity != null){
			MemberInfo memberInfo = PreferencesUtils.getObject(baseActivity, "member_info");
			GroupMineRequest request = new GroupMineRequest(new AbstractRequestCallBack<GroupWrapper>() {

				@Override
				public void onFailure(Request request, IOException e) {
					MyDialogUtils.showRequestFailure(baseActivity);
				}

				@Override
				public void onResponse(GroupWrapper response) {
					// The groups are placed after a default-title row at index 0. An empty or null
					// result, or an unsuccessful response, leaves only that row.
					if(response.isSuccess()){
						if (response.getData()!= null && response.getData().size() > 0) {
							groupInfoList = response.getData();
							groupInfoList.add(0, new GroupInfo(defaultTitle));
				        }
						else{
				        	groupInfoList = new ArrayList<>(1);
				        	groupInfoList.add(new GroupInfo(defaultTitle));
				        }
						
						// Setting a fresh adapter forces the ListView to redraw from the replaced
						// list.
						GroupListAdapter  groupListAdapter = new GroupListAdapter(baseActivity);
						listView.setAdapter(groupListAdapter);		
						
						if(view != null){
							showWithCustom(view);
						}
					}
					else{
						groupInfoList = new ArrayList<>(1);
			        	groupInfoList.add(new GroupInfo(defaultTitle));
					}
					
					if(view != null){
						showWithCustom(view);
					}
				}

				@Override
				public void onBefore() {
					// The activity's waiting indicator is shown before the request and hidden
					// after it.
					baseActivity.waitingShow();
				}

				@Override
				public void onAfter() {
					baseActivity.waitingDismiss();
				}				
			}, memberInfo);
			
			OkHttpClientManager.getInstance().doRequest(request);
		}
	}
	
	public interface CommonTypeItemOnClickListener{
		public void commonTypeItemOnClick(GroupInfo groupInfo);
	}
	
	/**
	 * Overrides getCount, getItem and getView to read the outer groupInfoList, so ArrayAdapter's
	 * own storage and the -1 resource id stay unused.
	 */
	class GroupListAdapter extends ArrayAdapter<GroupInfo>{
		private LayoutInflater layoutInflater;
		
		public GroupListAdapter(Context context){
			super(context, -1);
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return groupInfoList.size();
		}
		
		@Override
		public GroupInfo getItem(int position) {
			return groupInfoList.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GroupViewHolder groupViewHolder;
			// New rows are inflated only when nothing is recycled. The two child views are cached
			// in the row's tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_popup_list_item, parent, false);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
				groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);				
				convertView.setTag(groupViewHolder);
			}
			else{
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			
			GroupInfo groupInfo = groupInfoList.get(position);
			// Both branches set the image, so a recycled row never keeps an earlier avatar. Ids of
			// 0 or below get the bundled icon, and a load still pending for the row is cancelled.
			if(groupInfo.getGroupId() <= 0){
				ImageLoader.getInstance().cancelDisplayTask(groupViewHolder.headerImage);
				groupViewHolder.headerImage.setImageResource(R.mipmap.app_icon_01);			
			}else{
				ImageLoader.getInstance().displayImage(groupInfo.getAvatar(), groupViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
			}
			
			groupViewHolder.nameText.setText(groupInfo.getGroupName());
			
			return convertView;
		}
		
		/**
		 * Clears and refills the current list in place, then notifies the ListView.
		 */
		public void setDataList(List<GroupInfo> dataList){
			groupInfoList.clear();
			groupInfoList.addAll(dataList);
			notifyDataSetChanged();
		}	
	}

	static class GroupViewHolder{
		ImageView headerImage;
		TextView nameText;	
	}
}
