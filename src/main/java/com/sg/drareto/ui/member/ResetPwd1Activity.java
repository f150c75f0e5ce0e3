/*
 * Runs the first step of a password reset: the user types a mobile number, asks for an SMS code,
 * then submits the code to be checked. A successful code request stores the server's token and
 * starts a 120-second countdown that keeps the code button disabled. A Timer thread ticks once a
 * second, and TimerHandler applies each tick to the button. Validation is refused until a token is
 * held. A valid code hands the mobile, code and token to ResetPwd2Activity and ends this screen.
 * initContentData uses views found in initContentView, so it must run after it.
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
import com.sg.drareto.internal.impl.utils.CaptchaSmsRequest;
import com.sg.drareto.internal.impl.utils.CaptchaValidateRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPwd1Activity extends MyBaseActivity{

    private EditText usernameEdit, identifyCodeEdit;
    private Button identifyCodeBtn, nextStepBtn;

    /**
     * Null until a code request succeeds. It is then sent with the validation request and passed
     * on to the next screen.
     */
    private String token;

    private Timer myTimer;
    /**
     * A TimerTask can be scheduled only once. When the countdown ends, the handler nulls this and
     * myTimer, so showTimer builds fresh ones for the next round.
     */
    private TimerTask myTimerTask;
    private TimerHandler myHandler;
    /**
     * Seconds left on the countdown. showTimer sets it to 120, and each tick of TimerHandler
     * lowers it by one.
     */
    private int timeSeconds;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_reset_pwd1;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.reset_password);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        identifyCodeEdit = (EditText) findViewById(R.id.identify_code_edit);
        identifyCodeBtn = (Button) findViewById(R.id.identify_code_get_btn);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);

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

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestValidateCaptcha();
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

        hideKeyboardPanel(usernameEdit);
        final String username = MyStringUtils.trimToNull(usernameEdit.getText().toString());

        // The error dialog appears when trimToNull gives null or when checkMobileNum returns true
        // for the text. Only otherwise is a request sent.
        boolean isInvalidMobile = username == null?true:MyStringUtils.checkMobileNum(username);
        if(isInvalidMobile) {
            MyDialogUtils.showDialogWithOneButton(ResetPwd1Activity.this, null, getString(R.string.mobile_error), null).show();
        }else{

            //假如请求获取验证码

            CaptchaSmsRequest request = new CaptchaSmsRequest(new AbstractRequestCallBack<CaptchaSmsWrapper>() {

                // onBefore shows the waiting indicator and onAfter dismisses it. onFailure covers
                // an IOException from the network, while a reply the server marks unsuccessful
                // goes to AppUtils.failureResponseUtils.
                @Override
                public void onBefore(){
                    waitingShow();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(ResetPwd1Activity.this);
                }

                @Override
                public void onResponse(CaptchaSmsWrapper response) {

                    if(response.isSuccess()){

                        // 发送成功，开始进行定时倒计时
                        showTimer();

                        token = response.getData().getToken();
                        MyDialogUtils.showToast(ResetPwd1Activity.this, response.getMessage());
                    }else{
                        AppUtils.failureResponseUtils(response, ResetPwd1Activity.this);
                    }
                }

                @Override
                public void onAfter(){
                    waitingDismiss();
                }
            });
            request.setMobile(username);
            request.setNeedExist(true);

            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    private void showTimer(){

        // Ticks come at 0 s, 1 s, 2 s and so on. The first drops this to 119 at once, the tick at
        // 119 s shows 0, and the tick at 120 s ends the countdown and re-enables the button.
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
                    // This runs on the Timer's own thread, so it only posts a message. The view
                    // changes happen in TimerHandler, on the handler's thread.
                    myHandler.sendEmptyMessage(1);
                }
            };
        }

        myTimer.schedule(myTimerTask, 0, 1000);
    }

    /**
     * Static and holding the activity only weakly, so queued tick messages do not keep a destroyed
     * screen in memory. Ticks that arrive after it is collected do nothing.
     */
    static class TimerHandler extends Handler{

        private WeakReference<ResetPwd1Activity> reference = null;

        public TimerHandler(ResetPwd1Activity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ResetPwd1Activity activity = reference.get();

            if(activity!=null){

                if(activity.timeSeconds > 0){
                    activity.timeSeconds--;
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

    private void requestValidateCaptcha(){

        hideKeyboardPanel(usernameEdit);
        // The mobile is read from the field again, so the number sent here is whatever the field
        // holds now.
        final String username = MyStringUtils.trimToNull(usernameEdit.getText().toString());

        boolean isInvalidMobile = username == null?true:MyStringUtils.checkMobileNum(username);

        if(isInvalidMobile) {
            MyDialogUtils.showDialogWithOneButton(ResetPwd1Activity.this, null, getString(R.string.mobile_error), null).show();
        }else if(token == null){
            MyDialogUtils.showDialogWithOneButton(ResetPwd1Activity.this, null, getString(R.string.token_error), null).show();
        }else{

            final String captcha = MyStringUtils.trimToNull(identifyCodeEdit.getText().toString());
            if(captcha == null){
                MyDialogUtils.showDialogWithOneButton(ResetPwd1Activity.this, null, getString(R.string.captcha_error), null).show();
            }else{

                CaptchaValidateRequest request = new CaptchaValidateRequest(new AbstractRequestCallBack<EntityWrapper>() {
                    @Override
                    public void onBefore(){
                        waitingShow();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(ResetPwd1Activity.this);
                    }

                    @Override
                    public void onResponse(EntityWrapper response) {
                        if(response.isSuccess()){

                            MyDialogUtils.showToast(ResetPwd1Activity.this, response.getMessage());

                            Intent intent = new Intent(ResetPwd1Activity.this, ResetPwd2Activity.class);
                            // These three keys are the ones ResetPwd2Activity reads in
                            // initContentView.
                            intent.putExtra("mobile", username);
                            intent.putExtra("captcha", captcha);
                            intent.putExtra("token", token);

                            startActivity(intent);
                            // Finishing removes this step, so going back from the next screen does
                            // not return here.
                            finish();
                        }else{
                            AppUtils.failureResponseUtils(response, ResetPwd1Activity.this);
                        }
                    }

                    @Override
                    public void onAfter(){
                        waitingDismiss();
                    }
                });
                request.setMobile(username);
                request.setToken(token);
                request.setCaptcha(captcha);

                OkHttpClientManager.getInstance().doRequest(request);
            }

        }
    }
}
