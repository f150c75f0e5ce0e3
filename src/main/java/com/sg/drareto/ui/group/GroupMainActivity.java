/*
 * Shows the groups of the signed-in member. initContentView wires the add button and the list with
 * its adapter, then registers on the default EventBus. initContentData shows a waiting indicator
 * and sends GroupMineRequest, whose callback fills or clears the adapter and hides the indicator.
 * After that, events keep the list current: GroupUpdateEvent causes a full refetch, and
 * GroupDismissEvent removes one row locally. The add button opens a popup menu, built on first
 * use, that dims the window while open and leads to group creation or search.
 */
package com.sg.drareto.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupMineRequest;
import com.sg.drareto.model.group.GroupDismissEvent;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.group.GroupUpdateEvent;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 我的群组
 */
public class GroupMainActivity extends MyBaseMemberActivity {

	private GroupListAdapter groupListAdapter;

	private ListView listView;

	private TextView emptyText;

	private PopupWindow menuPopupWindow;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_group_main;
	}

	@Override
	public void initContentView() {
		setTitleText(R.string.my_group_title);

		Button operateButton = (Button) findViewById(R.id.right_btn);
		operateButton.setVisibility(View.VISIBLE);
		operateButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_add), null);
		operateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operateButtonOnClick(v);
			}
		});

		groupListAdapter = new GroupListAdapter(this);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(groupListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupInfo groupInfo = groupListAdapter.getItem(position);
				Intent intentDetail = new Intent(GroupMainActivity.this, GroupDetailActivity.class);
				// The detail screen receives the group by its id under the "group_id" key.
				intentDetail.putExtra("group_id", groupInfo.getGroupId());
				startActivity(intentDetail);
			}
		});

		emptyText = (TextView) findViewById(R.id.empty_text);

		// Paired with unregister in onDestroy; the onEventMainThread methods are delivered on the
		// main thread, so they may touch the adapter and list directly.
		EventBus.getDefault().register(this);

		showContentView();
	}

	@Override
	public void initContentData() {
		waitingShow();
		requestGroupMine();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Any update event refetches the whole list, whatever group it names, and shows no waiting
	 * indicator first.
	 */
	public void onEventMainThread(GroupUpdateEvent event) {
		requestGroupMine();
	}

	/**
	 * A dismissal is applied locally by id, with no refetch; leaving the last group shows the empty view.
	 */
	public void onEventMainThread(GroupDismissEvent event) {
		groupListAdapter.removeGroupInfo(event.getGroupId());
		listView.setEmptyView(emptyText);
	}

	private void requestGroupMine() {
		GroupMineRequest request = new GroupMineRequest(new AbstractRequestCallBack<GroupWrapper>() {

			@Override
			public void onFailure(Request request, IOException e) {
				// On failure a dialog is shown and the adapter keeps whatever rows it already had.
				MyDialogUtils.showRequestFailure(GroupMainActivity.this);
			}

			@Override
			public void onResponse(GroupWrapper data) {
				if (data.isSuccess()) {
					// A null or empty list clears the adapter's rows and attaches the empty view.
					// That view is shown only while the adapter has no rows.
					if (data.getData() != null && data.getData().size() > 0) {
						groupListAdapter.setDataList(data.getData());
					} else {
						groupListAdapter.clearDataList();
						listView.setEmptyView(emptyText);
					}
				} else {
					AppUtils.failureResponseUtils(data, GroupMainActivity.this);
				}
			}

			@Override
			public void onAfter() {
				// Hides the indicator shown by initContentData; refetches started by events did
				// not show one.
				waitingDismiss();
			}

		}, memberInfo);

		OkHttpClientManager.getInstance().doRequest(request);
	}

	public void operateButtonOnClick(View v) {
		// Built on the first tap and reused afterwards, so the listeners below are attached only
		// once.
		if (menuPopupWindow == null) {
			View contentView = myInflater.inflate(R.layout.view_group_menu_popup, null);

			// Width is 100 dp converted to pixels; height wraps the menu content.
			menuPopupWindow = new PopupWindow(contentView, AppUtils.dip2px(this, 100.0f), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			menuPopupWindow.setFocusable(true);
			menuPopupWindow.setTouchable(true);
			menuPopupWindow.setOutsideTouchable(true);
			// Setting a background drawable, here one wrapping no bitmap, is what lets the popup
			// close on an outside touch on older platform versions.
			menuPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {// 恢复背景亮度
					// Runs however the popup closes, whether by an outside touch or a menu button,
					// and restores the full window opacity lowered to 0.5 below.
					WindowManager.LayoutParams lParams = getWindow().getAttributes();
					lParams.alpha = 1.0f;
					getWindow().setAttributes(lParams);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			});

			Button createBtn = (Button) contentView.findViewById(R.id.create_btn);
			createBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing first runs the listener above, so the window is bright again
					// before the next screen starts.
					menuPopupWindow.dismiss();

					Intent intentCreate = new Intent(GroupMainActivity.this, GroupCreateOrUpdateActivity.class);
					startActivity(intentCreate);
				}
			});

			Button searchBtn = (Button) contentView.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menuPopupWindow.dismiss();

					Intent intentSearch = new Intent(GroupMainActivity.this, GroupSearchActivity.class);
					startActivity(intentSearch);
				}
			});
		}

		// 降低背景亮度
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		// Halves the opacity of the whole window behind the popup while it is open.
		lParams.alpha = 0.5f;
		getWindow().setAttributes(lParams);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 显示PopUpWindow
		menuPopupWindow.showAsDropDown(v);
	}
}
