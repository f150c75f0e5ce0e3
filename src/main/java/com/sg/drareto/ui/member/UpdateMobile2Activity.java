/*
 * Second step of changing the member's mobile number: the user enters a new number, asks for an
 * SMS code for it, then submits that code together with the code and token passed in from the
 * previous screen. A successful SMS request stores token2 and starts a 120-second countdown that
 * keeps the code button disabled. A background Timer ticks once a second, and a TimerHandler
 * applies each tick to the button text. The update request refuses to run until token2 is set, so
 * a code must be requested before the next-step button can succeed. On success the stored member
 * record is rewritten and the flow moves on to UpdateMobile3Activity.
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
import com.sg.drareto.internal.impl.member.UpdateMobileRequest;
import com.sg.drareto.internal.impl.utils.CaptchaSmsRequest;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.UpdateMobileWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppManager;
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

public class UpdateMobile2Activity extends MyBaseMemberActivity {

    private EditText mobileEdit;
    private EditText captchaEdit;
    private Button identifyCodeBtn;
    private Button nextStepBtn;

    /**
     * captcha1 and token1 are read from the launching intent's extras and are only forwarded in
     * the update request; either is null if the caller did not supply that extra.
     */
    private String captcha1;
    private String token1;
    /**
     * Set only by a successful SMS code request; it stays null until then, which blocks
     * requestUpdateMobile.
     */
    private String token2;

    /**
     * Seconds left in the countdown; shared with TimerHandler, which decrements it once per tick.
     */
    private int timeSeconds;
    private Timer myTimer;
    /**
     * Timer, task and handler are created lazily in showTimer; the timer and task are set back to
     * null when the countdown ends, because a cancelled Timer, or a TimerTask that was already
     * scheduled, cannot be scheduled again.
     */
    private TimerTask myTimerTask;
    private TimerHandler myHandler;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_update_mobile2;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.update_mobile_title);
        mobileEdit = (EditText) findViewById(R.id.mobile_edit);
        captchaEdit = (EditText) findViewById(R.id.captcha_edit);
        identifyCodeBtn = (Button) findViewById(R.id.identify_code_get_btn);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);

        showContentView();
    }

    @Override
    public void initContentData() {
        Intent intent = getIntent();
        captcha1 = intent.getStringExtra("captcha");
        token1 = intent.getStringExtra("token");

        identifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestGetCaptcha();
            }
        });

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUpdateMobile();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown with the screen, so its task no longer holds the activity.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    private void requestGetCaptcha() {
        // Stops before any request is sent when the field is blank (trimToNull gives null) or when
        // checkMobileNum returns true for the number.
        String username = MyStringUtils.trimToNull(mobileEdit.getText().toString());
        if (username == null || MyStringUtils.checkMobileNum(username)) {
            MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.mobile_error), null).show();
            return;
        }
        CaptchaSmsRequest request = new CaptchaSmsRequest(new AbstractRequestCallBack<CaptchaSmsWrapper>() {
            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(UpdateMobile2Activity.this);
            }

            @Override
            public void onResponse(CaptchaSmsWrapper response) {
                // The countdown starts only on success, so a failed or rejected request leaves the
                // button enabled for another try.
                if (response.isSuccess()) {
                    showTimer();
                    token2 = response.getData().getToken();
                    MyDialogUtils.showToast(UpdateMobile2Activity.this, response.getMessage());
                } else if (response.getCode() == 405) {//手机号码已注册
                    MyDialogUtils.showDialogWithOneButton(UpdateMobile2Activity.this, null, "该号码已被注册，请重新输入。", null).show();
                } else {
                    AppUtils.failureResponseUtils(response, UpdateMobile2Activity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        });
        request.setMobile(username);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void requestUpdateMobile() {
        String username = MyStringUtils.trimToNull(mobileEdit.getText().toString());
        if (username == null || MyStringUtils.checkMobileNum(username)) {
            MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.mobile_error), null).show();
            return;
        }
        // token2 is null until requestGetCaptcha succeeds, so this check stops a submit made
        // before any code was requested.
        if (token2 == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.token_error), null).show();
            return;
        }
        String captcha2 = MyStringUtils.trimToNull(captchaEdit.getText().toString());
        if (captcha2 == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.captcha_error), null).show();
            return;
        }

        UpdateMobileRequest request = new UpdateMobileRequest(new AbstractRequestCallBack<UpdateMobileWrapper>() {
            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(UpdateMobile2Activity.this);
            }

            @Override
            public void onResponse(UpdateMobileWrapper response) {
                if (response.isSuccess()) {
                    // memberInfo is the inherited member record; it takes the mobile the server
                    // returns, is saved under the same "member_info" key that FansListAdapter
                    // reads, and a MemberHeaderUpdateEvent is posted on the default EventBus.
                    memberInfo.setMobile(response.getData().getMobile());
                    PreferencesUtils.saveObject(UpdateMobile2Activity.this, "member_info", memberInfo);
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                    Intent intent = new Intent(UpdateMobile2Activity.this, UpdateMobile3Activity.class);
                    startActivity(intent);
                    AppManager.getInstance().gotoActivity(MemberInfoListActivity.class);
                } else {
                    AppUtils.failureResponseUtils(response, UpdateMobile2Activity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);

        request.setCaptcha1(captcha1);
        request.setCaptcha2(captcha2);
        request.setToken1(token1);
        request.setToken2(token2);
        request.setMobile(username);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void showTimer() {
        // Example: starting from 120, the first tick fires at once and shows (119), the 120th
        // shows (0), and the 121st, about two minutes in, cancels the timer and re-enables the
        // button.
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
                    // This runs on the Timer's own thread, so it only sends a message; the handler
                    // does the view updates on the looper of the thread that built it.
                    myHandler.sendEmptyMessage(1);
                }
            };
        }
        myTimer.schedule(myTimerTask, 0, 1000);
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a closed screen reachable; a
     * tick that arrives after the activity has been collected is ignored.
     */
    static class TimerHandler extends Handler {
        private WeakReference<UpdateMobile2Activity> reference;

        public TimerHandler(UpdateMobile2Activity activity) {
            reference = new WeakReference<UpdateMobile2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateMobile2Activity activity = reference.get();
            if (activity != null) {
                if (activity.timeSeconds > 0) {
                    activity.timeSeconds--;
                    activity.identifyCodeBtn.setText("重新发送" + "(" + activity.timeSeconds + ")");
                } else {
                    activity.myTimerTask = null;
                    activity.myTimer.cancel();
                    activity.myTimer = null;
                    activity.identifyCodeBtn.setText(R.string.reget_identify);
                    activity.identifyCodeBtn.setEnabled(true);
                }
            }
        }

    }


}
