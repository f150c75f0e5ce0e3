/*
 * Runs the second step of the password reset. It takes the mobile, code and token passed in by
 * ResetPwd1Activity, asks for a new password, and sends all four to the server. The password must
 * pass the empty and length checks before any request is made. On success it shows the server's
 * message, passes the returned avatar to ResetPwd3Activity and finishes.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.ResetPasswordRequest;
import com.sg.drareto.model.member.ResetPasswordWrapper;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ResetPwd2Activity extends MyBaseActivity {

    private EditText passwordEdit;
    private Button submitBtn;

    /**
     * Copied from the intent extras and sent unchanged with the reset request. Each is null if the
     * starting intent lacks that key.
     */
    private String mobile, captcha, token;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_reset_pwd2;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.reset_password);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        submitBtn = (Button) findViewById(R.id.submit_btn);

        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        captcha = intent.getStringExtra("captcha");
        token = intent.getStringExtra("token");

        showContentView();
    }

    @Override
    public void initContentData() {

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestResetPasswordData();
            }
        });
    }

    private void requestResetPasswordData(){

        hideKeyboardPanel(passwordEdit);
        String password = MyStringUtils.trimToNull(passwordEdit.getText().toString());

        // The checks run in order. A null result gets the empty-password dialog, then a length
        // under 6 gets its own dialog, so 12345 fails and 123456 passes.
        if(password == null) {
            MyDialogUtils.showDialogWithOneButton(ResetPwd2Activity.this, null, getString(R.string.password_error), null).show();
        }else if(password.length()<6){
            MyDialogUtils.showDialogWithOneButton(ResetPwd2Activity.this, null, getString(R.string.password_less_6_length), null).show();
        }else{

            ResetPasswordRequest request = new ResetPasswordRequest(new AbstractRequestCallBack<ResetPasswordWrapper>() {
                @Override
                public void onBefore(){
                    waitingShow();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(ResetPwd2Activity.this);
                }

                @Override
                public void onResponse(ResetPasswordWrapper response) {
                    if(response.isSuccess()){

                        MyDialogUtils.showToast(ResetPwd2Activity.this, response.getMessage());

                        Intent intent = new Intent(ResetPwd2Activity.this, ResetPwd3Activity.class);
                        // The avatar comes from the response data, for ResetPwd3Activity to
                        // display.
                        intent.putExtra("avatar", response.getData().getAvatar());

                        startActivity(intent);
                        // Both earlier reset steps finish on success, so going back from the final
                        // screen skips the whole flow.
                        finish();
                    }else{
                        AppUtils.failureResponseUtils(response, ResetPwd2Activity.this);
                    }
                }

                @Override
                public void onAfter(){
                    waitingDismiss();
                }
            });
            request.setMobile(mobile);
            request.setPassword(password);
            request.setToken(token);
            request.setCaptcha(captcha);

            OkHttpClientManager.getInstance().doRequest(request);
        }
    }
}
