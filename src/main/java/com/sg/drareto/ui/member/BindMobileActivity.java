/*
 * Binds a mobile number to the logged-in member in two steps. requestGetCaptcha checks the number
 * and requests an SMS code. On success it saves the returned token, enables the finish button and
 * starts a 120-second countdown on the code button. requestBindMobile checks the number, token,
 * password and code, then sends them all. On success it stores the new mobile in the saved member,
 * posts MemberHeaderUpdateEvent and moves to the finish screen. The countdown runs on a Timer
 * thread that only sends messages, while TimerHandler changes timeSeconds, the button and the
 * shared timer fields.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.MobileBindRequest;
import com.sg.drareto.internal.impl.utils.CaptchaSmsRequest;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.UpdateMobileWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BindMobileActivity extends MyBaseMemberActivity {

    private EditText mobileEdit;
    private EditText passwordEdit;
    private Button identifyCodeBtn;
    private Button finishBtn;
    private EditText captchaEdit;
    //定时器
    private Timer myTimer;
    private TimerTask myTimerTask;
    private TimerHandler myHandler;
    /**
     * Seconds left in the countdown. showTimer sets it to 120, and each tick lowers it by one.
     */
    private int timeSeconds;
    // 签名
    private String token;

    @Override
    public int getContentLayoutId() {

        return R.layout.activity_bind_mobile;
    }

    @Override
    public void initContentView() {

        this.setTitleText(R.string.bind_mobile_title);
        mobileEdit = (EditText) this.findViewById(R.id.mobile_edit);
        captchaEdit = (EditText) this.findViewById(R.id.captcha_edit);
        identifyCodeBtn = (Button) this.findViewById(R.id.identify_code_get_btn);
        passwordEdit = (EditText) this.findViewById(R.id.password_edit);
        finishBtn = (Button) this.findViewById(R.id.finish_btn);
        // 显示内容
        this.showContentView();
    }

    @Override
    public void initContentData() {

        // 点击
        identifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGetCaptcha();
            }
        });
        // 点击
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBindMobile();
            }
        });

        // Binding stays off until a code has been sent, because the bind request needs the token
        // that comes back with it.
        finishBtn.setEnabled(false);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stops the ticks once the activity is gone. Messages already queued are dropped by
        // TimerHandler, which then finds no timer.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
    }

    // 获取验证码
    private void requestGetCaptcha() {

        // 收键盘
        hideKeyboardPanel(mobileEdit);
        String mobileString = MyStringUtils.trimToNull(mobileEdit.getText().toString());
        // A blank or rejected number shows the mobile error and sends nothing. requestBindMobile
        // applies the same check.
        if (mobileString == null || MyStringUtils.checkMobileNum(mobileString)) {
            // 对话框显示
            MyDialogUtils.showDialogWithOneButton(this, null, this.getString(R.string.mobile_error), null).show();
            return;
        }

        CaptchaSmsRequest smsRequest = new CaptchaSmsRequest(new AbstractRequestCallBack<CaptchaSmsWrapper>() {
            @Override
            public void onBefore() {
                BindMobileActivity.this.waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // 对话框显示
                MyDialogUtils.showRequestFailure(BindMobileActivity.this);
            }

            @Override
            public void onResponse(CaptchaSmsWrapper response) {
                if (response.isSuccess()) {
                    // The countdown starts only after the server confirms the code was sent, so a
                    // failed request leaves the button usable.
                    BindMobileActivity.this.showTimer();
                    finishBtn.setEnabled(true);
                    // 保存签名
                    token = response.getData().getToken();
                    // 显示提示信息
                    MyDialogUtils.showToast(BindMobileActivity.this, response.getMessage());
                } else {
                    // Code 405 gets its own message here. Every other failure goes to the shared
                    // handler.
                    if (response.getCode() == 405) {
                        MyDialogUtils.showDialogWithOneButton(BindMobileActivity.this, null, "该号码已被注册，请重新输入。", null).show();
                    } else {
                        // Response失败处理
                        AppUtils.failureResponseUtils(response, BindMobileActivity.this);
                    }
                }
            }

            @Override
            public void onAfter() {
                BindMobileActivity.this.waitingDismiss();
            }
        });
        smsRequest.setMobile(mobileString);
        OkHttpClientManager.getInstance().doRequest(smsRequest);
    }

    // 显示定时器
    private void showTimer() {
        // 设置时间
        timeSeconds = 2 * 60;
        // 按钮设置
        identifyCodeBtn.setEnabled(false);
        // 定时器
        if (myTimer == null) {
            // The Timer and task are created lazily. TimerHandler clears them when a countdown
            // ends, so the next showTimer builds new ones, since a cancelled java.util.Timer
            // cannot be scheduled again.
            myTimer = new Timer();
        }
        // 消息处理
        if (myHandler == null) {
            myHandler = new TimerHandler(this);
        }
        // 定时器任务
        if (myTimerTask == null) {
            // Scheduled to fire at once and then every second.
            myTimerTask = new TimerTask() {
                @Override
                public void run() {

                    // This runs on the Timer's own thread, so it only sends a message and makes no
                    // view changes.
                    myHandler.sendEmptyMessage(1);
                }
            };
        }
        // 调用线程任务
        myTimer.schedule(myTimerTask, 0, 1000);
    }

    // 绑定手机号
    private void requestBindMobile() {

        String mobileString = MyStringUtils.trimToNull(mobileEdit.getText().toString());
        if (mobileString == null || MyStringUtils.checkMobileNum(mobileString)) {
            // 对话框显示
            MyDialogUtils.showDialogWithOneButton(this, null, this.getString(R.string.mobile_error), null).show();
            return;
        }
        // The token exists only after a successful code request, so binding without one is refused
        // here.
        if (token == null) {
            // 对话框显示
            MyDialogUtils.showDialogWithOneButton(this, null, this.getString(R.string.token_error), null).show();
            return;
        }
        String passwordString = MyStringUtils.trimToNull(passwordEdit.getText().toString());
        if (passwordString == null) {
            // 对话框显示
            MyDialogUtils.showDialogWithOneButton(this, null, this.getString(R.string.password_error), null).show();
            return;
        } else if (passwordString.length() < 6) {
            // 对话框显示
            MyDialogUtils.showDialogWithOneButton(this, null, this.getString(R.string.password_less_6_length), null).show();
            return;
        }
        String captchaString = MyStringUtils.trimToNull(captchaEdit.getText().toString());
        if (captchaString == null) {
            // 提示对话框
            MyDialogUtils.showDialogWithOneButton(this, null, this.getString(R.string.captcha_error), null).show();
            return;
        }

        // Member请求
        MobileBindRequest bindRequest = new MobileBindRequest(new AbstractRequestCallBack<UpdateMobileWrapper>() {
            @Override
            public void onBefore() {
                BindMobileActivity.this.waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {

                MyDialogUtils.showRequestFailure(BindMobileActivity.this);
            }

            @Override
            public void onResponse(UpdateMobileWrapper response) {
                if (response.isSuccess()) {
                    // memberInfo is the saved member held by the base class. The updated copy
                    // replaces "member_info" in preferences.
                    memberInfo.setMobile(response.getData().getMobile());
                    // 设置到本地配置
                    PreferencesUtils.saveObject(BindMobileActivity.this, "member_info", memberInfo);
                    // 发送更新事件
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());

                    // The event lets subscribed screens refresh the member header. This screen
                    // then finishes, so going back skips it.
                    Intent intent = new Intent(BindMobileActivity.this, BindMobileFinishActivity.class);
                    BindMobileActivity.this.startActivity(intent);
                    BindMobileActivity.this.finish();
                } else {
                    // Response失败处理
                    AppUtils.failureResponseUtils(response, BindMobileActivity.this);
                }
            }

            @Override
            public void onAfter() {
                BindMobileActivity.this.waitingDismiss();
            }
        }, this.memberInfo);
        bindRequest.setMobile(mobileString);
        bindRequest.setPassword(passwordString);
        bindRequest.setCaptcha(captchaString);
        bindRequest.setToken(token);
        OkHttpClientManager.getInstance().doRequest(bindRequest);
    }

    static class TimerHandler extends Handler {

        private WeakReference<BindMobileActivity> reference;

        public TimerHandler(BindMobileActivity bindMobileActivity) {
            reference = new WeakReference<BindMobileActivity>(bindMobileActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            BindMobileActivity activity = reference.get();
            // Ticks that arrive after the timer was cleared, either by onDestroy or by the end of
            // the countdown, change nothing.
            if (activity != null && activity.myTimer != null) {
                // Starting from 120, the first tick shows 119 and the 120th shows 0. The next tick
                // cancels the timer and restores the button.
                if (activity.timeSeconds > 0) {
                    // 时间减少
                    activity.timeSeconds--;
                    activity.identifyCodeBtn.setText("重新发送" + "(" + activity.timeSeconds + ")");
                } else {
                    // 定时任务取消
                    activity.myTimerTask = null;
                    activity.myTimer.cancel();
                    activity.myTimer = null;
                    // 设置按钮显示
                    activity.identifyCodeBtn.setText(R.string.reget_identify);
                    activity.identifyCodeBtn.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    }
}
