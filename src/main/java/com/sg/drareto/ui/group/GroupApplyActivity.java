/*
 * Screen for applying to join a group. When data is initialised, it fetches how many groups the
 * member has joined and how many more they may join, shows both numbers in red, and reveals the
 * send button only while that remaining quota is positive. Sending checks for a non-blank reason,
 * submits it with the group_id from the launching intent, then posts a GroupApplyEvent on EventBus
 * and closes the screen. Both requests go through OkHttpClientManager, with callbacks that show a
 * waiting indicator around the call and report failures through the shared dialog utilities.
 */
package com.sg.drareto.ui.group;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupApplyNumRequest;
import com.sg.drareto.internal.impl.group.GroupApplyRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupApplyEvent;
import com.sg.drareto.model.group.GroupApplyNumWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Map;

public class GroupApplyActivity extends MyBaseMemberActivity {
	
	private TextView numText, descriptionText;
	private EditText contentEdit;
	private Button rightBtn;
	private int groupId;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_group_apply;
	}

	@Override
	public void initContentView() {
		setTitleText(R.string.group_apply_title);
		// The value is -1 when the extra is absent, and it is sent unchanged in the apply request.
		groupId = getIntent().getIntExtra("group_id", -1);
		
		numText = (TextView) findViewById(R.id.num_text);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts remaining characters against 100, measured after trimming and clamped at
				// zero. For example, "  hi there " trims to 8 characters and shows 92, while 120
				// characters shows 0. The counter does not stop typing.
				int len = s.toString().trim().length();
				len = 100 - len;

				if (len < 0) {
					len = 0;
				}

				numText.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		descriptionText = (TextView) findViewById(R.id.description_text);
		// The send button's visibility is changed only in the quota response.
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setText(R.string.send);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestGroupApply();
			}
		});
		
		showContentView();
	}

	@Override
	public void initContentData() {
		requestGroupApplyNum();
	}
	
	private void requestGroupApplyNum() {
		GroupApplyNumRequest request = new GroupApplyNumRequest(
				new AbstractRequestCallBack<GroupApplyNumWrapper>() {
					@Override
					public void onFailure(Request request, IOException e) {
						MyDialogUtils.showRequestFailure(GroupApplyActivity.this);
					}

					@Override
					public void onResponse(GroupApplyNumWrapper response) {
						if (response.isSuccess()) {
							Map<String, Integer> data = response.getData();
							// String.valueOf on the boxed value gives "null" if the key is
							// missing, whereas unboxing "available" on the next line would throw.
							String joinedStr = String.valueOf(data.get("joined"));
							int available = data.get("available");
							String availableStr = available+"";

							SpannableString spannableString = new SpannableString(
									"你已加入"+joinedStr+"个群 最多还能加入"+availableStr+"个群");
							// The span offsets follow the fixed message: the text before the
							// joined count is 4 characters long and the text between the two
							// counts is 9, so the available count starts at 13 plus the joined
							// length. With joined 3 and available 7, red covers indexes 4–5 and
							// 14–15.
							spannableString.setSpan(new ForegroundColorSpan(Color.RED),
									4, 4+joinedStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString.setSpan(new ForegroundColorSpan(Color.RED),
									13+joinedStr.length(), 13+joinedStr.length()+availableStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							descriptionText.setText(spannableString);
							
							// With no remaining quota the button keeps its layout visibility, so
							// this code never reveals it.
							if (available > 0) {
								rightBtn.setVisibility(View.VISIBLE);
							}
						} else {
							AppUtils.failureResponseUtils(response,
									GroupApplyActivity.this);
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
		OkHttpClientManager.getInstance().doRequest(request);
	}
	
	private void requestGroupApply() {
		// A null result from trimToNull counts as no reason given; it blocks the request and shows
		// a dialog instead.
		String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
		if (content == null) {
			MyDialogUtils.showDialogWithOneButton(this, null, "请输入申请理由",
					null).show();
		} else {
			GroupApplyRequest request = new GroupApplyRequest(
					new AbstractRequestCallBack<EntityWrapper>() {
						@Override
						public void onFailure(Request request, IOException e) {
							MyDialogUtils.showRequestFailure(GroupApplyActivity.this);
						}

						@Override
						public void onResponse(EntityWrapper response) {
							if (response.isSuccess()) {
								// Notifies any EventBus subscribers of the successful application
								// before the screen finishes.
								EventBus.getDefault().post(new GroupApplyEvent());
								
								MyDialogUtils.showToast(GroupApplyActivity.this, response.getMessage());
								finish();
							} else {
								AppUtils.failureResponseUtils(response,
										GroupApplyActivity.this);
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
			// The group id and reason must be set after the request is built and before doRequest
			// sends it.
			request.setGroupId(groupId);
			request.setReason(content);
			OkHttpClientManager.getInstance().doRequest(request);
		}
	}

}
