/*
 * A login screen offering mobile/password login and third-party login through QQ, WeChat or Weibo
 * via the Umeng social service. The social path runs as chained callbacks: bindLogin authorizes,
 * getUserInfo fetches the profile, and requestLoginSocial sends it to the server. Both paths end
 * the same way on success. They store member_info in preferences, post GroupPopupEvent and
 * MemberLoginEvent, and bind the push registration id. Then they either open NewMemberActivity or
 * return Constants.LOGIN_RESULT and finish. onActivityResult forwards SSO results to Umeng so its
 * authorization callbacks can fire.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.JPushBindRequest;
import com.sg.drareto.internal.impl.member.LoginRequest;
import com.sg.drareto.internal.impl.member.LoginSocialRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupPopupEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;
import com.sg.drareto.model.member.MemberLoginEvent;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.utils.ShareUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Map;

public class LoginActivity extends MyBaseActivity {

    /**
     * When this extra is true, success opens NewMemberActivity instead of returning a result to
     * the caller.
     */
    public static final String IS_GO_MEMBER_CENTER = "isGoMemberCenter";
    /**
     * A single controller is shared by platform setup, authorization and profile lookup. Its
     * listeners are cleared in onDestroy.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    private EditText usernameEdit;
    private EditText passwordEdit;
    private boolean isGoMemberCenter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.login_title);
        // Platforms are configured before any login button is wired, so bindLogin always finds
        // them set up.
        ShareUtils.configPlatforms(mController, this);

        isGoMemberCenter = getIntent().getBooleanExtra(IS_GO_MEMBER_CENTER, false);

        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);

        Button registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        Button forgetPwdBtn = (Button) findViewById(R.id.forget_pwd_btn);
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPwd1Activity.class);
                startActivity(intent);
            }
        });

        Button loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestLogin();
            }
        });

        ImageButton bindQQLoginBtn = (ImageButton) findViewById(R.id.bind_qq_login_btn);
        bindQQLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bindLogin(SHARE_MEDIA.QQ);
            }
        });

        ImageButton bindWeiXinLoginBtn = (ImageButton) findViewById(R.id.bind_weixin_login_btn);
        bindWeiXinLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bindLogin(SHARE_MEDIA.WEIXIN);
            }
        });

        ImageButton bindWeiboLoginBtn = (ImageButton) findViewById(R.id.bind_weibo_login_btn);
        bindWeiboLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bindLogin(SHARE_MEDIA.SINA);
            }
        });

        showContentView();
    }

    @Override
    public void initContentData() {
        String username = PreferencesUtils.getStringValue(LoginActivity.this, "login_name");
        String password = PreferencesUtils.getStringValue(LoginActivity.this, "login_pass");

        // Fields are prefilled only when a username was saved. A successful password login removes
        // login_pass, so later visits usually prefill only the name.
        if (username != null) {
            usernameEdit.setText(username);
            passwordEdit.setText(password);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code selects the SSO handler. It is null for results that did not come from
        // a social authorization, and those are ignored.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners registered on the shared controller so they do not outlive this
        // activity.
        mController.getConfig().cleanListeners();
    }


    // ---------------------------- Login ----------------------------

    private void requestLogin() {
        // Blank input becomes null after trimming. The mobile error dialog appears when the name
        // is null or when checkMobileNum returns true.
        final String username = MyStringUtils.trimToNull(usernameEdit.getText().toString());
        if (username == null || MyStringUtils.checkMobileNum(username)) {
            MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.mobile_error), null).show();
        } else {

            final String password = MyStringUtils.trimToNull(passwordEdit.getText().toString());
            if (password == null) {
                MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.password_error), null).show();
            } else {
                // onBefore shows the waiting dialog and onAfter hides it, so it covers the whole
                // request, including failures.
                LoginRequest request = new LoginRequest(new AbstractRequestCallBack<MemberInfoWrapper>() {
                    @Override
                    public void onBefore() {
                        waitingShow();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(LoginActivity.this);
                    }

                    @Override
                    public void onResponse(MemberInfoWrapper response) {
                        if (response.isSuccess()) {
                            // Stores the member info and the login name but deletes any saved
                            // password.
                            PreferencesUtils.saveObject(LoginActivity.this, "member_info", response.getMemberInfo());
                            PreferencesUtils.saveValue(LoginActivity.this, "login_name", username);
                            PreferencesUtils.remove(LoginActivity.this, "login_pass");
                            MyDialogUtils.showToast(LoginActivity.this, response.getMessage());

                            EventBus.getDefault().post(new GroupPopupEvent());
                            EventBus.getDefault().post(new MemberLoginEvent());

                            // requestPushBind reads member_info back from preferences, so it must
                            // run after the saveObject call above.
                            requestPushBind();

                            if (isGoMemberCenter) {
                                Intent intent = new Intent(LoginActivity.this, NewMemberActivity.class);
                                startActivity(intent);
                            } else {
                                // Hands the launching intent back with LOGIN_RESULT so the caller
                                // can tell the login succeeded.
                                Intent intent = getIntent();
                                setResult(Constants.LOGIN_RESULT, intent);
                            }

                            // The activity finishes in both branches, after the new screen has
                            // been started.
                            finish();
                        } else {
                            // A server reply marked unsuccessful is passed to the shared failure
                            // handler, and the screen stays open.
                            AppUtils.failureResponseUtils(response, LoginActivity.this);
                        }
                    }

                    @Override
                    public void onAfter() {
                        waitingDismiss();
                    }
                });

                request.setMobile(username);
                request.setPassword(password);
                OkHttpClientManager.getInstance().doRequest(request);
            }
        }
    }

    private void bindLogin(SHARE_MEDIA platform) {
        // WeChat is checked before authorization. Without the app, the method returns before any
        // waiting dialog is shown.
        if (platform == SHARE_MEDIA.WEIXIN) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
            if (!wxApi.isWXAppInstalled()) {
                MyDialogUtils.showToast(this, "你还没有安装微信");
                return;
            }
        }

        mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // The waiting dialog opens here. Errors, cancels and an empty uid close it right
                // away. A good uid leaves it open through getUserInfo and requestLoginSocial,
                // whose onAfter closes it.
                waitingShow();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                waitingDismiss();
                MyDialogUtils.showToast(LoginActivity.this, "授权失败...");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String uid = value.getString("uid");
                // An authorization without a uid counts as failed, because the server login needs
                // it.
                if (!TextUtils.isEmpty(uid)) {
                    getUserInfo(value.getString("access_token"), uid, platform);
                } else {
                    waitingDismiss();
                    MyDialogUtils.showToast(LoginActivity.this, "授权失败...");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                waitingDismiss();
                MyDialogUtils.showToast(LoginActivity.this, "取消授权");
            }
        });
    }

    private void getUserInfo(final String accessToken, final String uid, final SHARE_MEDIA platform) {
        // onStart is empty because the waiting dialog is already visible from authorization.
        mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // With a null profile the dialog closes without a message and no server login is
                // made.
                if (info != null) {
                    requestLoginSocial(accessToken, uid, platform, info);
                } else {
                    waitingDismiss();
                }
            }
        });
    }

    private void requestLoginSocial(final String accessToken, final String uid, final SHARE_MEDIA platform, final Map<String, Object> info) {
        // There is no onBefore here, unlike requestLogin, since the dialog has been showing since
        // authorization began.
        LoginSocialRequest request = new LoginSocialRequest(new AbstractRequestCallBack<MemberInfoWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(LoginActivity.this);
            }

            @Override
            public void onResponse(MemberInfoWrapper response) {
                if (response.isSuccess()) {
                    // Unlike the password path, no login name is saved, so the form prefill is
                    // unaffected.
                    PreferencesUtils.saveObject(LoginActivity.this, "member_info", response.getMemberInfo());
                    MyDialogUtils.showToast(LoginActivity.this, response.getMessage());

                    EventBus.getDefault().post(new GroupPopupEvent());
                    EventBus.getDefault().post(new MemberLoginEvent());

                    requestPushBind();

                    if (isGoMemberCenter) {
                        Intent intent = new Intent(LoginActivity.this, NewMemberActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = getIntent();
                        setResult(Constants.LOGIN_RESULT, intent);
                    }

                    finish();
                } else {
                    AppUtils.failureResponseUtils(response, LoginActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        });

        request.setUid(uid);
        request.setAccessToken(accessToken);

        // Platform codes sent to the server are WeChat 3, QQ 1 and Weibo 2. For WeChat and Weibo,
        // a gender value of "1" maps to "男" and any other value, such as "2" or "0", maps to "女".
        // QQ's gender text is passed through unchanged.
        switch (platform) {
            case WEIXIN:
                request.setPlatform(3);
                switch (info.get("sex").toString()) {
                    case "1":
                        request.setGender("男");
                        break;
                    default:
                        request.setGender("女");
                        break;
                }
                request.setAvatar(info.get("headimgurl").toString());
                request.setScreenName(info.get("nickname").toString());
                break;
            case QQ:
                request.setPlatform(1);
                request.setGender(info.get("gender").toString());
                request.setAvatar(info.get("profile_image_url").toString());
                request.setScreenName(info.get("screen_name").toString());
                break;
            case SINA:
                request.setPlatform(2);
                switch (info.get("gender").toString()) {
                    case "1":
                        request.setGender("男");
                        break;
                    default:
                        request.setGender("女");
                        break;
                }
                request.setAvatar(info.get("profile_image_url").toString());
                request.setScreenName(info.get("screen_name").toString());
                break;
        }

        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void requestPushBind() {
        // Trimming turns an empty registration id into null, which skips the bind.
        String registrationId = MyStringUtils.trimToNull(JPushInterface.getRegistrationID(this));
        final MemberInfo memberInfo = PreferencesUtils.getObject(LoginActivity.this, "member_info");
        // Binding needs both a registration id and the stored member. Its callbacks ignore the
        // outcome, so a bind failure never affects the login flow.
        if (registrationId != null && memberInfo != null) {
            JPushBindRequest request = new JPushBindRequest(new AbstractRequestCallBack<EntityWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(EntityWrapper response) {

                }
            }, memberInfo);
            request.setRegistrationId(registrationId);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

}
