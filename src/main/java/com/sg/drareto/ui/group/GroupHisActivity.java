/*
 * Lists the groups of the user named by the user_id intent extra; tapping a group opens the group
 * detail screen. The list is fetched once when content data is initialised, with the stored member
 * as the request's credentials. A non-empty result fills the adapter, while an empty one switches
 * the list to its empty text.
 */
package com.sg.drareto.ui.group;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupHisRequest;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class GroupHisActivity extends MyBaseActivity {

	private int userId;

	private GroupListAdapter groupListAdapter;
	private ListView listView;

	private TextView emptyText;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_group_main;
	}

	@Override
	public void initContentView() {
		setTitleText(R.string.his_group_title);
		// -1 when the extra is absent; sent as the user whose groups are requested.
		userId = getIntent().getIntExtra("user_id", -1);

		groupListAdapter = new GroupListAdapter(this);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(groupListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the group id is passed to the detail screen.
				GroupInfo groupInfo = groupListAdapter.getItem(position);
				Intent intentDetail = new Intent(GroupHisActivity.this, GroupDetailActivity.class);
				intentDetail.putExtra("group_id", groupInfo.getGroupId());
				startActivity(intentDetail);
			}
		});
		emptyText = (TextView) findViewById(R.id.empty_text);
		showContentView();
	}

	@Override
	public void initContentData() {
		requestGroupHis();
	}

	private void requestGroupHis() {
		// The member comes from stored preferences and may be null when signed out; it is passed
		// to the request as is.
		MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");

		GroupHisRequest request = new GroupHisRequest(new AbstractRequestCallBack<GroupWrapper>() {

			@Override
			public void onBefore() {
				waitingShow();
			}

			@Override
			public void onResponse(GroupWrapper response) {
				if (response.isSuccess()) {
					// A null or empty list leaves the adapter unchanged and shows the empty text
					// instead.
					if (response.getData() != null && response.getData().size() > 0) {
						groupListAdapter.setDataList(response.getData());
					} else {
						listView.setEmptyView(emptyText);
					}
				} else {
					AppUtils.failureResponseUtils(response, GroupHisActivity.this);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(GroupHisActivity.this);
			}

			@Override
			public void onAfter() {
				waitingDismiss();
			}
		}, memberInfo);
		request.setUserId(userId);
		OkHttpClientManager.getInstance().doRequest(request);
	}
}
