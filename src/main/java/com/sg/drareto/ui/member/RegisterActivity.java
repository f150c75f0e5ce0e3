/*
 * Registers a new member by mobile number in two steps: request an SMS captcha, then submit the
 * number with a password, the captcha and a token. A successful captcha reply stores the token,
 * enables the register button and starts a 120-second countdown on the captcha button. The
 * countdown uses a Timer whose task only posts messages to TimerHandler, and the handler changes
 * the button text. After registration succeeds, the member info is saved under "member_info",
 * NewMemberActivity is started and AppManager is sent to MainActivity.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.RegisterRequest;
import com.sg.drareto.internal.impl.utils.CaptchaSmsRequest;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.common.MyWebViewActivity;
import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.MyDialogTwoButton;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both the back-to-login button and the "already registered" dialog simply finish this screen.
 */
public class RegisterActivity extends MyBaseActivity {
	private EditText usernameEdit;
	private EditText identifyCodeEdit;
	private EditText passwordEdit;

	private Button identifyCodeBtn;
	private Button registerBtn;
	private Button loginBtn;
	private Button agreeBtn;

	// 时间
	private int timeSeconds;
	private Timer myTimer;
	private TimerHandler myHandler;
	private TimerTask myTimerTask;

	/**
	 * Token from the captcha reply; registration is refused while it is null.
	 */
	private String token;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling and clearing the timer means any tick message still queued finds myTimer null
		// and does nothing.
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void initContentView() {
		setTitleText(R.string.register_title);

		usernameEdit = (EditText) this.findViewById(R.id.username_edit);
		identifyCodeEdit = (EditText) this.findViewById(R.id.identify_code_edit);
		passwordEdit = (EditText) this.findViewById(R.id.password_edit);

		identifyCodeBtn = (Button) this.findViewById(R.id.identify_code_get_btn);
		registerBtn = (Button) this.findViewById(R.id.register_btn);
		// Registration stays disabled until a captcha request succeeds.
		registerBtn.setEnabled(false);
		loginBtn = (Button) this.findViewById(R.id.login_btn);
		agreeBtn = (Button) this.findViewById(R.id.agree_btn);

		this.showContentView();
	}

	@Override
	public void initContentData() {
		identifyCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestGetCaptcha();
			}
		});
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRegister();
			}
		});
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		agreeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegisterActivity.this, MyWebViewActivity.class);
				intent.putExtra("title", "用户协议");
				startActivity(intent);
			}
		});
	}

	/**
	 * *********************************************************** 网络请求
	 * ************************************************************
	 */
	private void requestGetCaptcha() {
		hideKeyboardPanel(usernameEdit);
		// The captcha request is not sent when the trimmed number is empty or when checkMobileNum
		// returns true; in both cases the mobile error dialog is shown.
		String userName = MyStringUtils.trimToNull(usernameEdit.getText().toString());
		if (userName == null || MyStringUtils.checkMobileNum(userName)) {
			MyDialogUtils.showDialogWithOneButton(this, null,
					getString(R.string.mobile_error), null).show();
			return;
		}

		CaptchaSmsRequest captchaSmsRequest = new CaptchaSmsRequest(new AbstractRequestCallBack<CaptchaSmsWrapper>() {
			@Override
			public void onResponse(CaptchaSmsWrapper response) {
				if (response.isSuccess()) {
					registerBtn.setEnabled(true);
					showTimer();
					token = response.getData().getToken();

					MyDialogUtils.showToast(RegisterActivity.this, response.getMessage());
				} else if (response.getCode() == 405) {
					final MyDialogTwoButton twoButton = new MyDialogTwoButton(RegisterActivity.this, null,
							"该号码已注册，是否去登录?");
					twoButton.setOkBtnText("登录");
					twoButton.setOkOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							twoButton.cancel();
							RegisterActivity.this.finish();
						}
					});
					twoButton.show();
				} else {
					AppUtils.failureResponseUtils(response, RegisterActivity.this);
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

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(RegisterActivity.this);
			}
		});

		captchaSmsRequest.setMobile(userName);
		captchaSmsRequest.setNeedExist(false);

		OkHttpClientManager.getInstance().doRequest(captchaSmsRequest);
	}

	private void requestRegister() {
		// Checks run in order: mobile number, token, password, then captcha. The first one that
		// fails shows its dialog and stops.
		String userName = MyStringUtils.trimToNull(usernameEdit.getText().toString());
		if (userName == null || MyStringUtils.checkMobileNum(userName)) {
			MyDialogUtils.showDialogWithOneButton(this, null,
					getString(R.string.mobile_error), null).show();
			return;
		}
		if (token == null) {
			MyDialogUtils.showDialogWithOneButton(this, null,
					getString(R.string.token_error), null).show();
			return;
		}

		String password = MyStringUtils.trimToNull(passwordEdit.getText().toString());
		if (password == null) {
			MyDialogUtils.showDialogWithOneButton(this, null,
					getString(R.string.password_error), null).show();
			return;
		} else if (password.length() < 6) {
			MyDialogUtils.showDialogWithOneButton(this, null,
					getString(R.string.password_less_6_length), null).show();
			return;
		}

		String captcha = MyStringUtils.trimToNull(identifyCodeEdit.getText().toString());
		if (captcha == null) {
			MyDialogUtils.showDialogWithOneButton(this, null,
					getString(R.string.captcha_error), null).show();
			return;
		}

		RegisterRequest request = new RegisterRequest(new AbstractRequestCallBack<MemberInfoWrapper>() {
			@Override
			public void onResponse(MemberInfoWrapper response) {
				if (response.isSuccess()) {
					MemberInfo memberInfo = response.getMemberInfo();
					// The member info is saved before the next screens open, so they can read
					// "member_info".
					PreferencesUtils.saveObject(RegisterActivity.this, "member_info", memberInfo);
					MyDialogUtils.showToast(RegisterActivity.this, response.getMessage());

					Intent intent = new Intent(RegisterActivity.this, NewMemberActivity.class);
					startActivity(intent);

					AppManager.getInstance().gotoActivity(MainActivity.class);
				} else {
					AppUtils.failureResponseUtils(response, RegisterActivity.this);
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

			@Override
			public void onFailure(Request request, IOException e) {
				MyDialogUtils.showRequestFailure(RegisterActivity.this);
			}
		});

		request.setMobile(userName);
		request.setPassword(password);
		request.setCaptcha(captcha);

		request.setToken(token);

		OkHttpClientManager.getInstance().doRequest(request);
	}

	private void showTimer() {
		// 120 one-second ticks: the first runs at once and shows 119, the 120th shows 0, and the
		// next one stops the timer.
		timeSeconds = 120;

		identifyCodeBtn.setEnabled(false);

		if (myTimer == null) {
			myTimer = new Timer();
		}
		if (myHandler == null) {
			myHandler = new TimerHandler(this);
		}
		if (myTimerTask == null) {
			myTimerTask = new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(1);
				}
			};
		}
		myTimer.schedule(myTimerTask, 0, 1000);
	}

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a closed
	 * screen in memory.
	 */
	static class TimerHandler extends Handler {
		private WeakReference<RegisterActivity> reference;

		public TimerHandler(RegisterActivity activity) {
			this.reference = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = reference.get();
			if (activity != null && activity.myTimer != null) {
				if (activity.timeSeconds > 0) {
					activity.timeSeconds--;
					activity.identifyCodeBtn
							.setText("重新发送(" + activity.timeSeconds + ")");
				} else {
					// Clearing the task, cancelling and nulling the timer lets the next showTimer
					// create a fresh timer and task, and then the captcha button is enabled again.
					activity.myTimerTask = null;
					activity.myTimer.cancel();
					activity.myTimer = null;

					activity.identifyCodeBtn
							.setText(R.string.reget_identify);
					activity.identifyCodeBtn.setEnabled(true);
				}
			}

			super.handleMessage(msg);
		}
	}
}
