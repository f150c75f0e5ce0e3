/*
 * Lists three social platforms (QQ, WeChat, Weibo), asks the server which of them are already
 * linked to the member, and lets the user link or unlink each one. Linking runs in three steps:
 * OAuth through the social SDK controller, then a profile fetch, then a server bind request.
 * Unlinking first revokes the SDK authorization and then sends a server unbind request. The row
 * list is shared by all of these steps. A row whose SocialInfo is non-null counts as bound, and
 * the adapter draws every row from that same list, so each successful server reply changes the
 * entry and then refreshes the list.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.SocialBindRequest;
import com.sg.drareto.internal.impl.member.SocialMineRequest;
import com.sg.drareto.internal.impl.member.SocialUnbindRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.message.SocialInfo;
import com.sg.drareto.model.message.SocialShowInfo;
import com.sg.drareto.model.message.SocialWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.ShareUtils;
import com.sg.drareto.views.MyDialogTwoButton;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description:账号绑定
 */

public class AccountBindActivity extends MyBaseMemberActivity {
    /**
     * Social SDK controller used for OAuth, profile lookup and revoking authorization. Its
     * platforms are configured in initContentView, and its listeners are cleared in onDestroy.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    /**
     * Rows in a fixed order: index 0 is QQ, 1 is WeChat, 2 is Weibo. requestSocialMine writes
     * server bindings into the rows by these indices, so the order must not change.
     */
    private List<SocialShowInfo> dataList;
    private ListView listView;
    private AccountBindAdapter accountBindAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_account_bind;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.account_bind_title);
        // Platforms must be configured on the controller before any OAuth or profile call made
        // from the click handler.
        ShareUtils.configPlatforms(mController, this);


        dataList = new ArrayList<>();
        dataList.add(new SocialShowInfo(R.mipmap.icon_bind_qq, R.string.qq_account));
        dataList.add(new SocialShowInfo(R.mipmap.icon_bind_weixin, R.string.weixin_account));
        dataList.add(new SocialShowInfo(R.mipmap.icon_bind_weibo, R.string.weibo_account));

        accountBindAdapter = new AccountBindAdapter(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(accountBindAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final SocialShowInfo socialShowInfo = dataList.get(position);
                SocialInfo socialInfo = socialShowInfo.getSocialInfo();
                SHARE_MEDIA tempMedia;
                // Picks the SDK platform by the row's name string resource; any row that is not QQ
                // or WeChat is treated as Weibo (SINA).
                switch (socialShowInfo.getPlatformNameId()) {
                    case R.string.qq_account:
                        tempMedia = SHARE_MEDIA.QQ;
                        break;
                    case R.string.weixin_account:
                        tempMedia = SHARE_MEDIA.WEIXIN;
                        break;
                    default:
                        tempMedia = SHARE_MEDIA.SINA;

                }
                final SHARE_MEDIA platform = tempMedia;
                // An unbound row starts the bind flow. A bound row first asks for confirmation
                // ("Are you sure you want to unbind?") and unbinds only after OK.
                if (socialInfo == null) {
                    bindLogin(socialShowInfo, platform);
                } else {
                    final MyDialogTwoButton dialogTwoButton = new MyDialogTwoButton(AccountBindActivity.this, null, "确定解除绑定吗?");
                    dialogTwoButton.setOkOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the unbind starts, so the waiting
                            // indicator shown by requestSocialUnbind is not hidden behind it.
                            dialogTwoButton.cancel();
                            requestSocialUnbind(socialShowInfo, platform);
                        }
                    });
                    dialogTwoButton.show();
                }
            }
        });
        showContentView();
    }

    @Override
    public void initContentData() {
        // Loads the current bindings from the server; until the reply arrives, every row shows as
        // unbound.
        requestSocialMine();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result back to the SSO handler registered for this request code, which
        // completes an authorization that doOauthVerify started in another app; other request
        // codes are ignored.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.getConfig().cleanListeners();
    }

    /**
     * First step of binding. For WeChat it stops with a toast ("You have not installed WeChat
     * yet") when the app is missing. Otherwise it starts OAuth, and a completed authorization with
     * a non-empty uid goes on to getUserInfo; an empty uid shows an authorization-failed toast.
     */
    private void bindLogin(final SocialShowInfo socialShowInfo, SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            if (!api.isWXAppInstalled()) {
                MyDialogUtils.showToast(AccountBindActivity.this, "你还没有安装微信");
                return;
            }
        }
        mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                MyDialogUtils.showToast(AccountBindActivity.this, "开始授权");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(Bundle value, final SHARE_MEDIA platform) {
                // The platform user id is read from the "uid" key of the bundle the SDK returns;
                // it is later sent to the server as the binding's uid.
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    //uid不为空，获取用户信息
                    Log.e("", "uid=" + uid);
                    getUserInfo(socialShowInfo, uid, platform);
                } else {
                    MyDialogUtils.showToast(AccountBindActivity.this, "授权失败...");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        });
    }

    /**
     * Second step of binding: fetches the platform profile. The waiting indicator is shown when
     * the fetch starts. A null profile just hides it and stops, while a profile is handed to
     * requestSocialBind, whose onAfter hides the indicator.
     */
    private void getUserInfo(final SocialShowInfo socialShowInfo, final String uid, final SHARE_MEDIA platform) {

        mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
                waitingShow();
            }

            @Override
            public void onComplete(int i, Map<String, Object> info) {
                if (info != null) {
                    requestSocialBind(socialShowInfo, uid, platform, info);
                } else {
                    waitingDismiss();
                }
            }
        });
    }

    /**
     * Final step of binding: sends uid, platform code and profile fields to the server. The
     * platform codes are 1 for QQ, 2 for Weibo and 3 for WeChat, the same codes requestSocialMine
     * reads back. The info map must contain every key read below, because toString on a missing
     * value throws a NullPointerException before any request is sent.
     */
    private void requestSocialBind(final SocialShowInfo socialShowInfo, String uid, SHARE_MEDIA platform, Map<String, Object> info) {
        SocialBindRequest request = new SocialBindRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(AccountBindActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {

                    MyDialogUtils.showToast(AccountBindActivity.this, response.getMessage());
                    // An empty SocialInfo is enough to mark the row as bound. The adapter then
                    // shows the green bound label, and the next click on the row offers to unbind.
                    socialShowInfo.setSocialInfo(new SocialInfo());
                    accountBindAdapter.notifyDataSetChanged();
                } else {

                    AppUtils.failureResponseUtils(response, AccountBindActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        request.setUid(uid);
        switch (platform) {
            case QQ:
                request.setPlatform(1);
                // The QQ gender value is passed through unchanged, while Weibo and WeChat values
                // are mapped to Chinese text below.
                request.setGender(info.get("gender").toString());
                request.setAvatar(info.get("profile_image_url").toString());
                request.setScreenName(info.get("screen_name").toString());
                break;
            case SINA:
                request.setPlatform(2);
                String gender = info.get("gender").toString();
                // Only "1" becomes 男 (male); any other value, for example "0" or "2", becomes 女
                // (female).
                switch (gender) {
                    case "1":
                        gender = "男";
                        break;
                    default:
                        gender = "女";
                        break;
                }
                request.setGender(gender);
                request.setAvatar(info.get("profile_image_url").toString());
                request.setScreenName(info.get("screen_name").toString());
                break;
            case WEIXIN:
                request.setPlatform(3);
                // The WeChat profile uses its own keys: "sex", "headimgurl" and "nickname" in
                // place of "gender", "profile_image_url" and "screen_name".
                String sex = info.get("sex").toString();
                switch (sex) {
                    case "1":
                        sex = "男";
                        break;
                    default:
                        sex = "女";
                        break;
                }
                request.setGender(sex);
                request.setAvatar(info.get("headimgurl").toString());
                request.setScreenName(info.get("nickname").toString());
                break;
        }
        // The request runs through the shared OkHttp manager. The callback above reports the
        // outcome, and onAfter hides the waiting indicator in every case.
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Revokes the SDK authorization first. Once the SDK reports completion, whatever status code
     * it passes, the server unbind follows, and that request's onAfter hides the indicator shown
     * here.
     */
    private void requestSocialUnbind(final SocialShowInfo socialShowInfo, final SHARE_MEDIA platform) {
        mController.deleteOauth(this, platform, new SocializeListeners.SocializeClientListener() {
            @Override
            public void onStart() {
                waitingShow();
            }

            @Override
            public void onComplete(int i, SocializeEntity socializeEntity) {
                requestRemoteSocialUnbind(socialShowInfo, platform);
            }
        });

    }

    private void requestRemoteSocialUnbind(final SocialShowInfo socialShowInfo, SHARE_MEDIA platform) {
        SocialUnbindRequest request = new SocialUnbindRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(AccountBindActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(AccountBindActivity.this, response.getMessage());
                    // Setting the entry to null returns the row to the grey unbound label, and the
                    // next click starts the bind flow again.
                    socialShowInfo.setSocialInfo(null);
                    accountBindAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.failureResponseUtils(response, AccountBindActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // Uses the same platform codes as requestSocialBind; the server unbind carries only the
        // platform, with no uid.
        switch (platform) {
            case QQ:
                request.setPlatform(1);
                break;
            case SINA:
                request.setPlatform(2);
                break;
            case WEIXIN:
                request.setPlatform(3);
                break;
        }
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Loads existing bindings and writes each one into its row by platform code: 1 goes to index 0
     * (QQ), 3 to index 1 (WeChat) and 2 to index 2 (Weibo). Other codes are skipped. A null or
     * empty list leaves every row as it was and does not refresh the list. Rows are only ever set
     * here, never cleared.
     */
    private void requestSocialMine() {
        SocialMineRequest request = new SocialMineRequest(new AbstractRequestCallBack<SocialWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(AccountBindActivity.this);
            }

            @Override
            public void onResponse(SocialWrapper response) {
                if (response.isSuccess()) {
                    List<SocialInfo> socialInfoList = response.getData();
                    if (socialInfoList != null && !socialInfoList.isEmpty()) {
                        for (SocialInfo socialInfo : socialInfoList) {
                            switch (socialInfo.getPlatform()) {
                                case 1:
                                    SocialShowInfo socialShowInfo = dataList.get(0);
                                    socialShowInfo.setSocialInfo(socialInfo);
                                    break;
                                case 3:
                                    socialShowInfo = dataList.get(1);
                                    socialShowInfo.setSocialInfo(socialInfo);
                                    break;
                                case 2:
                                    socialShowInfo = dataList.get(2);
                                    socialShowInfo.setSocialInfo(socialInfo);
                                    break;
                            }
                        }
                        // A single refresh is done after all entries are written, rather than one
                        // per entry.
                        accountBindAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtils.failureResponseUtils(response, AccountBindActivity.this);
                }
            }

            @Override
            public void onBefore() {
                // Unlike the bind and unbind requests, this one shows its own waiting indicator in
                // onBefore, and onAfter hides it.
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Draws the rows straight from dataList. getCount and getItem are overridden, so the adapter's
     * own storage stays empty, and the -1 layout id passed to super is never inflated because
     * getView is overridden too.
     */
    class AccountBindAdapter extends ArrayAdapter<SocialShowInfo> {

        private int greenColor;
        private int greyColor;

        public AccountBindAdapter(Context context) {
            super(context, -1);
            Resources resources = context.getResources();
            // Both label colours are resolved once in the constructor instead of on every getView
            // call.
            greenColor = resources.getColor(R.color.color_green_text);
            greyColor = resources.getColor(R.color.color_grey_text);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public SocialShowInfo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BindViewHolder bindViewHolder;
            // Inflates a row only when there is no recycled view, and caches its child views in a
            // holder stored as the view's tag; a recycled view reuses the holder from getTag.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.view_account_bind_list_item, parent, false);
                bindViewHolder = new BindViewHolder();
                bindViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.icon_img);
                bindViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                bindViewHolder.followText = (TextView) convertView.findViewById(R.id.follow_text);
                convertView.setTag(bindViewHolder);
            } else {
                bindViewHolder = (BindViewHolder) convertView.getTag();
            }
            SocialShowInfo socialShowInfo = dataList.get(position);
            bindViewHolder.iconImage.setImageResource(socialShowInfo.getPlatformIconId());
            bindViewHolder.nameText.setText(socialShowInfo.getPlatformNameId());
            SocialInfo socialInfo = socialShowInfo.getSocialInfo();
            // A null SocialInfo shows the grey unbound label, and any non-null one shows the green
            // bound label.
            if (socialInfo == null) {
                bindViewHolder.followText.setTextColor(greyColor);
                bindViewHolder.followText.setText(R.string.unbind_account);
            } else {
                bindViewHolder.followText.setTextColor(greenColor);
                bindViewHolder.followText.setText(R.string.bind_account);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so that recycled rows skip findViewById; it is attached with
     * setTag in getView.
     */
    static class BindViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView followText;
    }
}
