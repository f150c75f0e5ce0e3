/*
 * Lists the members of one group and lets a group master remove them. The group comes from the
 * "group_id" extra and the master flag from "is_master", both read once in initContentView.
 * initContentData then fetches members with GroupPersonRequest and passes them to
 * GroupPersonAdapter, which arranges them in sections. A tap opens the member's own profile when
 * the user id matches the cached "member_info", or another user's profile otherwise. A confirmed
 * long press sends GroupKickRequest; on success it posts GroupUpdateEvent, shows the server
 * message and closes the screen.
 */
package com.sg.drareto.ui.group;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupKickRequest;
import com.sg.drareto.internal.impl.group.GroupPersonRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupPersonInfo;
import com.sg.drareto.model.group.GroupPersonWrapper;
import com.sg.drareto.model.group.GroupUpdateEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.MyDialogTwoButton;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 群成员列表
 */
public class GroupPersonActivity extends MyBaseActivity {

	private ListView listView;

	private GroupPersonAdapter groupPersonAdapter;

	private int groupId;
	private boolean isMaster;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_group_person;
	}

	/**
	 * 初始化
	 */
	@Override
	public void initContentView() {
		setTitleText(R.string.group_person_title);

		Intent intent = getIntent();
		// A missing extra gives -1, which is still set on both requests.
		groupId = intent.getIntExtra("group_id", -1);
		// Defaults to false, so without the extra long presses never open the delete dialog.
		isMaster = intent.getBooleanExtra("is_master", false);

		listView = (ListView) findViewById(R.id.list_view);
		groupPersonAdapter = new GroupPersonAdapter(this);
		listView.setAdapter(groupPersonAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView only delivers clicks for positions the adapter reports as enabled, and
				// the adapter enables only member rows after position 3; the cast to
				// GroupPersonInfo relies on that.
				MineListData mineListData = groupPersonAdapter.getItem(position);
				GroupPersonInfo groupPersonInfo = (GroupPersonInfo) mineListData.getContent();

				MemberInfo cacheMemberInfo = PreferencesUtils.getObject(GroupPersonActivity.this, "member_info");
				// If nothing is cached, the other-profile screen opens, even for the member's own
				// row.
				if (cacheMemberInfo != null && cacheMemberInfo.getUserId() == groupPersonInfo.getUserId()) {
					Intent intent = new Intent(GroupPersonActivity.this, NewMemberActivity.class);
					startActivity(intent);
				} else {
					// 他人资料页
					Intent intent = new Intent(GroupPersonActivity.this, NewHisMemberActivity.class);
					intent.putExtra("user_id", groupPersonInfo.getUserId());
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (isMaster) {
					showDeletePersonDialog(position);
				}
				// Returns true for non-masters too, consuming the long press so no ordinary click
				// follows it.
				return true;
			}
		});

	}

	@Override
	public void initContentData() {
		requestGroupPerson(); // 请求群组成员列表
	}

	/**
	 * 请求群组成员列表
	 */
	private void requestGroupPerson() {

		MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
		GroupPersonRequest groupPersonRequest = new GroupPersonRequest(new AbstractRequestCallBack<GroupPersonWrapper>() {

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(GroupPersonActivity.this);
			}

			@Override
			public void onResponse(GroupPersonWrapper data) {
				if (data.isSuccess()) {
					// The adapter appends these rows to any it already holds.
					groupPersonAdapter.setDataList(data.getData());
				} else {
					AppUtils.failureResponseUtils(data, GroupPersonActivity.this);
				}
			}

			@Override
			public void onAfter() {
				// Shows the content whether the request succeeded or failed.
				showContentView();
			}

		}, memberInfo);
		groupPersonRequest.setGroupId(groupId);

		OkHttpClientManager.getInstance().doRequest(groupPersonRequest);
	}

	/**
	 * 确认删除成员对话框
	 */
	private void showDeletePersonDialog(int position) {
		MineListData mineListData = groupPersonAdapter.getItem(position);
		final GroupPersonInfo groupPersonInfo = (GroupPersonInfo) mineListData.getContent();

		final MyDialogTwoButton deleteDialog = new MyDialogTwoButton(this, null, "\u786e\u5b9a\u8981\u5220\u9664\u8be5\u6210\u5458\u5417\uff1f");
		deleteDialog.setOkOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();

				requestGroupKick(groupPersonInfo.getUserId()); // 请求踢人
			}
		});
		deleteDialog.show();
	}

	/**
	 * 请求踢人
	 */
	private void requestGroupKick(int userId) {

		MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
		GroupKickRequest groupKickRequest = new GroupKickRequest(new AbstractRequestCallBack<EntityWrapper>() {

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(GroupPersonActivity.this);
			}

			@Override
			public void onResponse(EntityWrapper data) {
				if (data.isSuccess()) {
					// GroupMainActivity listens for this event and refetches its group list, so
					// its member counts are refreshed.
					EventBus.getDefault().post(new GroupUpdateEvent(groupId));

					MyDialogUtils.showToast(GroupPersonActivity.this, data.getMessage());

					// The screen closes instead of reloading, so a reopened list comes from a
					// fresh request.
					finish();
				} else {
					AppUtils.failureResponseUtils(data, GroupPersonActivity.this);
				}
			}

			@Override
			public void onAfter() {
				waitingDismiss();
			}

			@Override
			public void onBefore() {
				// Shows a waiting indicator for the kick; onAfter hides it again.
				waitingShow();
			}

		}, memberInfo);
		groupKickRequest.setGroupId(groupId);
		groupKickRequest.setUserId(userId);

		OkHttpClientManager.getInstance().doRequest(groupKickRequest);
	}

}
