/*
 * Shows the member's avatar, nickname and a generated QR code, and shares a snapshot of that card
 * through the Umeng social share service. initContentView builds two cache paths keyed by user id,
 * one for the QR image and one for the snapshot. initContentData creates their folder and
 * generates the QR image on a background thread, then shows it on the UI thread. Tapping share
 * saves codeMainLayout's drawing cache as a JPEG and, if that works, opens a popup whose tapped
 * position picks the platform to share to.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.ShareUtils;
import com.sg.drareto.utils.ZxingQrcodeUtils;
import com.sg.drareto.views.SharePopupWindow;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyQrcodeActivity extends MyBaseMemberActivity implements  SharePopupWindow.ShareButtonOnClickListener {

    private String userFilePath;
    private File shareFile;

    private RelativeLayout mainLayout;
    private RelativeLayout codeMainLayout;
    private ImageView qrCodeImage;

    private SharePopupWindow sharePopupWindow;

    /**
     * The single Umeng controller is used to configure platforms, for every share call and for
     * cleanup in onDestroy.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    public void initContentView() {
        // Platforms are configured before any share button can be tapped.
        ShareUtils.configPlatforms(mController, this);

        setTitleText(R.string.app_qr_code);
        mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
        codeMainLayout = (RelativeLayout)findViewById(R.id.code_main_layout);

        // The cache directory string is joined to the path without a separator, so it must already
        // end with one.
        userFilePath = AppUtils.getMainExternalCacheDir(this) + "user_qrcode/qr_" + memberInfo.getUserId() + ".jpg";
        String shareFilePath = AppUtils.getMainExternalCacheDir(this) + "user_qrcode/share_" + memberInfo.getUserId() + ".jpg";
        shareFile = new File(shareFilePath);

        ImageView headerImage = (ImageView)findViewById(R.id.header_img);
        ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), headerImage, ImageOptionsFactory.getHeaderOptions());
        TextView nicknameText = (TextView)findViewById(R.id.nickname_text);
        nicknameText.setText(memberInfo.getNickname());

        qrCodeImage = (ImageView)findViewById(R.id.qrcode_img);
        Button shareBtn = (Button)findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveShareImage();
            }
        });

        showContentView();
    }

    @Override
    public void initContentData() {
        File imageFile = new File(userFilePath);
        File parentFile = imageFile.getParentFile();
        // Both the QR image and the share snapshot live in this same folder, so creating it once
        // covers both files.
        parentFile.mkdirs();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlStr = "http://www.app-host.example/web/website/download?userId=" + memberInfo.getUserId();
                // Encodes the user's download URL as a 400x400 code with the app icon and writes
                // it to userFilePath; the image is shown only if this reports success.
                boolean createStatus = ZxingQrcodeUtils.createQRImage(urlStr, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_01), userFilePath);
                if (createStatus) {
                    // Views may only be changed on the UI thread, so the decoded bitmap is set
                    // from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(userFilePath));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
        // getSsoHandler returns null for request codes that belong to no SSO flow, and those
        // results are not forwarded.
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the controller's listeners in onDestroy ensures the shared controller no longer
        // refers to this finished activity.
        mController.getConfig().cleanListeners();
        super.onDestroy();
    }

    private void saveShareImage(){
        boolean shareImageStatus = false;

        // getDrawingCache gives a bitmap only after caching is enabled and built; it can still be
        // null, for example when the layout has not been drawn.
        codeMainLayout.setDrawingCacheEnabled(true);
        codeMainLayout.buildDrawingCache();
        Bitmap bitmap =  codeMainLayout.getDrawingCache();
        if(bitmap != null){
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(shareFile);
                // JPEG quality 50 keeps the shared file small; the status below becomes true only
                // if writing and the addImageAsApplication call both finish without throwing.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                AppUtils.addImageAsApplication(getContentResolver(), shareFile);
                shareImageStatus = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally{
                if(fos!=null){
                    try {
                        // A failure to close the stream is only printed and does not change the
                        // status.
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(shareImageStatus){
            showSharePopupWindow();
        }else{
            MyDialogUtils.showDialogWithOneButton(this, null, "保存图片失败", null).show();
        }

    }

    public void showSharePopupWindow(){
        // The popup is created once and reused on later shares, keeping this activity as its
        // listener.
        if(sharePopupWindow == null){
            sharePopupWindow = new SharePopupWindow(this);
            sharePopupWindow.setShareButtonOnClickListener(this);
        }
        sharePopupWindow.hideOtherLayout();
        sharePopupWindow.showWithCustom(mainLayout);
    }

    @Override
    public void shareButtonOnClick(int position) {
        String title = getString(R.string.app_name);
        // Every platform gets an empty text body, so the share consists of the title and the
        // snapshot image.
        String content = "";
        String imagePath = shareFile.getAbsolutePath();
        // Popup positions map to Weibo, WeChat, WeChat Moments, QQ, Qzone and Tencent Weibo in
        // that order; any other position shares nothing.
        switch (position){
            case 0:
                ShareUtils.shareWeiBo(mController, this, title, content, imagePath);
                break;
            case 1:
                ShareUtils.shareWeixin(mController, this, title, content, imagePath);
                break;
            case 2:
                ShareUtils.shareWeixinCircle(mController, this, title, content, imagePath);
                break;
            case 3:
                ShareUtils.shareQQ(mController, this, title, content, imagePath);
                break;
            case 4:
                ShareUtils.shareQzone(mController, this, title, title, imagePath);
                break;
            case 5:
                ShareUtils.shareQQWeibo(mController, this, title, content, imagePath);
                break;
        }
    }
}
