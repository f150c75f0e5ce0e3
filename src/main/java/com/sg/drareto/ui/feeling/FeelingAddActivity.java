/*
 * Lets the user write a short text and send it with the inherited memberInfo. A text watcher
 * counts down the characters left out of 150. The send button is disabled on tap and enabled again
 * on each path that keeps the screen open. On success a FeelingAddEvent is posted on the default
 * EventBus, the server message is shown as a toast, and the activity finishes.
 */
package com.sg.drareto.ui.feeling;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.feeling.FeelingAddRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.feeling.FeelingAddEvent;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FeelingAddActivity extends MyBaseMemberActivity {
	private TextView numText;
	private EditText contentEdit;
	private Button rightBtn;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_feeling_add;
	}

	@Override
	public void initContentView() {
		setTitleText(R.string.feeling_add_title);

		numText = (TextView) findViewById(R.id.num_text);

		contentEdit = (EditText) findViewById(R.id.content_edit);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining characters out of 150, never below zero
				int reqNum = 150 - s.toString().trim().length();
				if (reqNum < 0) {
					reqNum = 0;
				}
				// For example, 160 trimmed characters give -10, which is shown as 0. Leading and
				// trailing spaces are not counted.
				numText.setText(String.valueOf(reqNum));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setText(R.string.send);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling before the request starts stops repeated taps from sending the same
				// text twice while one is in flight.
				rightBtn.setEnabled(false);

				requestFeelingAdd();
			}
		});
		showContentView();
	}

	@Override
	public void initContentData() {

	}

	private void requestFeelingAdd() {
		String content = MyStringUtils.trimToNull(contentEdit.getText()
				.toString());
		// A null result means there is nothing to send. An error dialog appears and the button is
		// enabled again so the user can retry.
		if (content == null) {
			MyDialogUtils.showDialogWithOneButton(this,
					null, getString(R.string.action_content_empty_error), null)
					.show();

			rightBtn.setEnabled(true);
		} else {
			FeelingAddRequest request = new FeelingAddRequest(
					new AbstractRequestCallBack<EntityWrapper>() {
						@Override
						public void onResponse(EntityWrapper t) {
							// Only a success closes the screen. Otherwise the wrapper goes to the
							// shared failure handler and the user can send again.
							if (t.isSuccess()) {
								EventBus.getDefault().post(
										new FeelingAddEvent());
								MyDialogUtils.showToast(
										FeelingAddActivity.this,
										t.getMessage());
								FeelingAddActivity.this.finish();
							} else {
								rightBtn.setEnabled(true);
								AppUtils.failureResponseUtils(t,
										FeelingAddActivity.this);
							}
						}

						@Override
						public void onFailure(Request request, IOException e) {
							// This covers IO errors where no response wrapper arrived, as opposed
							// to a server-side rejection.
							rightBtn.setEnabled(true);
							MyDialogUtils
									.showRequestFailure(FeelingAddActivity.this);
						}

						@Override
						public void onBefore() {
							// onBefore and onAfter bracket the request with the waiting indicator,
							// so it is dismissed on both the response path and the failure path.
							waitingShow();
						}

						@Override
						public void onAfter() {
							waitingDismiss();
						}
					}, memberInfo);
			// The content has to be set before doRequest, because the request is sent with
			// whatever it holds at that point.
			request.setContent(content);
			OkHttpClientManager.getInstance().doRequest(request);
		}
	}
}
