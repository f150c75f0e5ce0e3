/*
 * Runs the first step of changing the signed-in member's mobile. It shows the current number from
 * memberInfo, requests an SMS code built from memberInfo rather than typed input, and checks the
 * code the user enters. The next-step button stays disabled until a code request succeeds. That
 * success also reveals the message text, stores the token, and starts a 120-second countdown that
 * TimerHandler drives one tick per second from a Timer thread. A valid code opens
 * UpdateMobile2Activity with the code and token.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.ValidateCaptchaRequest;
import com.sg.drareto.internal.impl.utils.UserSmsRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateMobile1Activity extends MyBaseMemberActivity {

    private EditText captchaEdit;
    private Button identifyCodeBtn, nextStepBtn;

    /**
     * Set only by a successful code request. requestValidate checks it before sending.
     */
    private String token;

    private Timer myTimer;
    private TimerTask myTimerTask;
    private TimerHandler myHandler;
    private int timeSeconds;

    /**
     * Made visible when a code request succeeds.
     */
    private TextView messageText;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_update_mobile1;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.update_mobile_title);

        TextView currentMobileText = (TextView) findViewById(R.id.current_mobile_text);
        // memberInfo comes from MyBaseMemberActivity. The label is the current_mobile string
        // followed by the number exactly as it is returned.
        currentMobileText.setText(getString(R.string.current_mobile) + memberInfo.getMobile());
        captchaEdit = (EditText) findViewById(R.id.captcha_edit);
        identifyCodeBtn = (Button) findViewById(R.id.identify_code_get_btn);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        messageText = (TextView) findViewById(R.id.message_text);

        showContentView();
    }

    @Override
    public void initContentData() {
        identifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGetCaptcha();
            }
        });

        // Kept disabled until requestGetCaptcha succeeds, so validation cannot be started before a
        // code has been sent.
        nextStepBtn.setEnabled(false);

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestValidate();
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

    private void requestGetCaptcha(){

        // No field is read here; the request is built from memberInfo alone. onBefore and onAfter
        // wrap it in the waiting indicator, and network errors and unsuccessful replies are
        // handled separately.
        UserSmsRequest request = new UserSmsRequest(new AbstractRequestCallBack<CaptchaSmsWrapper>() {
            @Override
            public void onBefore(){
                waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(UpdateMobile1Activity.this);
            }

            @Override
            public void onResponse(CaptchaSmsWrapper response) {

                if(response.isSuccess()){

                    messageText.setVisibility(View.VISIBLE);
                    nextStepBtn.setEnabled(true);

                    // 发送成功，开始进行定时倒计时
                    showTimer();

                    token = response.getData().getToken();
                    MyDialogUtils.showToast(UpdateMobile1Activity.this, response.getMessage());

                }else{
                    AppUtils.failureResponseUtils(response, UpdateMobile1Activity.this);
                }
            }

            @Override
            public void onAfter(){
                waitingDismiss();
            }
        }, memberInfo);

        OkHttpClientManager.getInstance().doRequest(request);

    }

    private void requestValidate(){

        // A null token means no code request has succeeded, or its response carried none.
        if(token == null){
            MyDialogUtils.showDialogWithOneButton(UpdateMobile1Activity.this, null, getString(R.string.token_error), null).show();
        }else{

            final String captcha = MyStringUtils.trimToNull(captchaEdit.getText().toString());
            if(captcha == null){
                MyDialogUtils.showDialogWithOneButton(UpdateMobile1Activity.this, null, getString(R.string.captcha_error), null).show();
            }else{

                ValidateCaptchaRequest request = new ValidateCaptchaRequest(new AbstractRequestCallBack<EntityWrapper>() {
                    @Override
                    public void onBefore(){
                        waitingShow();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(UpdateMobile1Activity.this);
                    }

                    @Override
                    public void onResponse(EntityWrapper response) {
                        if(response.isSuccess()){

                            MyDialogUtils.showToast(UpdateMobile1Activity.this, response.getMessage());

                            Intent intent = new Intent(UpdateMobile1Activity.this, UpdateMobile2Activity.class);
                            // This screen is not finished, so going back returns here. The
                            // captcha and token go on as the old mobile's proof.
                            intent.putExtra("captcha", captcha);
                            intent.putExtra("token", token);
                            startActivity(intent);
                        }else{
                            AppUtils.failureResponseUtils(response, UpdateMobile1Activity.this);
                        }
                    }

                    @Override
                    public void onAfter(){
                        waitingDismiss();
                    }
                }, memberInfo);
                // The code and token go with the memberInfo given to the request's constructor.
                request.setCaptcha(captcha);
                request.setToken(token);

                OkHttpClientManager.getInstance().doRequest(request);
            }
        }
    }

    private void showTimer(){

        // This gives the same countdown as the reset screen. The first tick at once shows 119, the
        // tick at 119 s shows 0, and the tick at 120 s stops the timer and re-enables the code
        // button.
        timeSeconds = 120;
        identifyCodeBtn.setEnabled(false);

        if(myTimer == null){
            myTimer = new Timer();
        }
        if(myHandler == null){
            myHandler = new TimerHandler(this);
        }
        if(myTimerTask == null){
            myTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, so it only posts a message. TimerHandler
                    // changes the button.
                    myHandler.sendEmptyMessage(1);
                }
            };
        }

        // Delay 0 and period 1000 ms. A task can be scheduled once, which is why the handler nulls
        // it and the timer at the end, so the next round gets new ones.
        myTimer.schedule(myTimerTask, 0, 1000);
    }

    /**
     * Static with a weak reference, so queued ticks do not hold a destroyed activity. Ticks that
     * arrive after it is gone are ignored.
     */
    static class TimerHandler extends Handler {

        private WeakReference<UpdateMobile1Activity> reference = null;

        public TimerHandler(UpdateMobile1Activity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            UpdateMobile1Activity activity = reference.get();

            if(activity!=null){

                if(activity.timeSeconds > 0){
                    activity.timeSeconds--;
                    // The label shows the seconds left after the decrement, so it reads 119 on the
                    // first tick.
                    activity.identifyCodeBtn.setText("重新发送(" + activity.timeSeconds + ")");
                }else{
                    activity.myTimerTask = null;
                    activity.myTimer.cancel();
                    activity.myTimer = null;

                    activity.identifyCodeBtn.setText(R.string.reget_identify);
                    activity.identifyCodeBtn.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    }
}
