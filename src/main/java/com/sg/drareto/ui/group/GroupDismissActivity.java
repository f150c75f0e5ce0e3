/*
 * Lets a user dismiss a group after typing a captcha that is shown as an image. The captcha loads
 * when the screen opens and reloads on demand. Confirming sends a dismiss request for the intent's
 * group id with the member's credentials. On success it posts GroupDismissEvent on EventBus and
 * closes.
 */
package com.sg.drareto.ui.group;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupDismissRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupDismissEvent;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GroupDismissActivity extends MyBaseMemberActivity {

	/**
	 * Read from the group_id intent extra; -1 when the extra is absent.
	 */
	private int groupId;

	private ImageView captchaImage;
	private EditText captchaEdit;
	private Button messageBtn, confirmBtn;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_group_dissmiss;
	}

	@Override
	public void initContentView() {
		setTitleText("请输入验证码");

		groupId = getIntent().getIntExtra("group_id", -1);
		captchaImage = (ImageView) findViewById(R.id.captcha_img);
		captchaEdit = (EditText) findViewById(R.id.captcha_edit);
		messageBtn = (Button) findViewById(R.id.message_btn);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		showContentView();
	}

	@Override
	public void initContentData() {
		// Reloads the captcha; the current time in the query makes each URL distinct, so the image
		// loader fetches a new image rather than reusing a cached one for an identical URL.
		messageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage("http://www.charity-app.example/rxys-web/api/v1/captcha"
						+ "?groupId=" + groupId + "&token=" + memberInfo.getToken() +
						"&date=" + System.currentTimeMillis(), captchaImage, ImageOptionsFactory.getPhotoOptions());
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected before any request is built.
				String content = MyStringUtils.trimToNull(captchaEdit.getText().toString());
				if (content == null) {
					MyDialogUtils.showDialogWithOneButton(GroupDismissActivity.this, null,
							"请输入内容", null).show();
					return;
				}
				requestGroupDismiss(content);
			}
		});

		// First captcha load when the screen opens, built the same way as the reload above.
		ImageLoader.getInstance()
				.displayImage("http://www.charity-app.example/rxys-web/api/v1/captcha" + "?groupId=" + groupId
						+ "&token=" + memberInfo.getToken() + "&date=" + System.currentTimeMillis(), captchaImage,
						ImageOptionsFactory.getPhotoOptions());
	}

	private void requestGroupDismiss(String content) {
		// The field text is checked again, so this method rejects blank input on its own.
		String captcha = MyStringUtils.trimToNull(captchaEdit.getText().toString());
		if (captcha == null) {
			MyDialogUtils.showDialogWithOneButton(this, null, "请输入验证码", null).show();
			return;
		}

		// onBefore shows the waiting indicator and onAfter hides it; an unsuccessful response is
		// handed to the shared failure handler.
		GroupDismissRequest request = new GroupDismissRequest(new AbstractRequestCallBack<EntityWrapper>() {

			@Override
			public void onBefore() {
				waitingShow();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(GroupDismissActivity.this);
			}

			@Override
			public void onResponse(EntityWrapper response) {
				if (response.isSuccess()) {
					// The event carries the dismissed group id for any subscribers; the screen
					// then closes.
					EventBus.getDefault().post(new GroupDismissEvent(groupId));
					finish();
				} else {
					AppUtils.failureResponseUtils(response, GroupDismissActivity.this);
				}
				
			}

			@Override
			public void onAfter() {
				waitingDismiss();
			}
		}, memberInfo);
		request.setGroupId(groupId);
		request.setCaptcha(captcha);
		OkHttpClientManager.getInstance().doRequest(request);
	}
}
