/*
 * Shows one group's card with its QR code and lets the user save a snapshot of the card to a
 * public pictures folder or share that snapshot. initContentView reads the group id from the
 * intent, fixes the QR cache path and the snapshot file, and wires both buttons to
 * saveQrcodeImage. initContentData builds the QR file on a background thread and then shows it on
 * the main thread, and fills in the name, number and avatar. saveQrcodeImage writes the card's
 * drawing cache to the snapshot file; on a share it opens the popup, whose shareButtonOnClick
 * sends that file's path to the chosen platform. onActivityResult passes SSO login results to the
 * Umeng handler, and onDestroy clears the share listeners.
 */
package com.sg.drareto.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.ui.MyBaseActivity;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 群二维码页面
 */
public class GroupQrcodeActivity extends MyBaseActivity implements SharePopupWindow.ShareButtonOnClickListener {
    //友盟分享
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    //主页布局
    private RelativeLayout mainLayout;
    //群详情布局(包括背景图，头像，等，不包括导航栏)
    private RelativeLayout groupMainLayout;
    //群名称
    private TextView groupNameText;
    //群号码
    private TextView groupNoText;
    //群头像
    private ImageView groupHeaderImage;
    //群二维码
    private ImageView groupQrcodeImage;

    //群Id
    private int groupId;
    //二维码本地存储路径
    private String qrcodeFilePath;
    //二维码保存或分享时的群详情布局截图
    private File shareFile;
    //分享弹窗
    private SharePopupWindow sharePopupWindow;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_group_qrcode;
    }

    @Override
    public void initContentView() {
        //设置分享平台信息
        ShareUtils.configPlatforms(mController, this);

        //群Id
        Intent intent = getIntent();
        // The id defaults to -1 when the extra is missing, and that value still goes into the
        // cache file name (qr_-1.jpg), the QR content and the number shown on the card.
        groupId = intent.getIntExtra("group_id", -1);
        //二维码本地存储路径
        qrcodeFilePath = AppUtils.getMainExternalCacheDir(this) + "group_qrcode/qr_" + groupId + ".jpg";

        // Resolves to a "sample/Pictures" folder under public external storage and creates it, so
        // the snapshot stream opened at save time has a parent directory.
        File pictureFile = Environment.getExternalStoragePublicDirectory("sample/" + Environment.DIRECTORY_PICTURES);
        if (!pictureFile.exists()) {
            pictureFile.mkdirs();
        }
        //图片名称的时间部分
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        //保存或分享时的截图，存储在照片文件夹中
        String imageFileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
        // The timestamp is taken once, when the screen is built, so every save or share during
        // this visit writes over the same file instead of adding new ones.
        shareFile = new File(pictureFile, imageFileName);

        //主页布局
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        //群详情布局
        groupMainLayout = (RelativeLayout) findViewById(R.id.group_main_layout);
        //群名称
        groupNameText = (TextView) findViewById(R.id.group_name_text);
        //群号码
        groupNoText = (TextView) findViewById(R.id.group_no_text);
        //群头像
        groupHeaderImage = (ImageView) findViewById(R.id.group_header_img);
        //群二维码
        groupQrcodeImage = (ImageView) findViewById(R.id.group_qrcode_img);
        //保存按钮
        Button saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrcodeImage(false);
            }
        });
        //分享按钮
        Button shareBtn = (Button) findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing writes the snapshot first, because the share handlers are given the file
                // path, not a bitmap.
                saveQrcodeImage(true);
            }
        });

        showContentView();
    }

    /**
     * Depends on qrcodeFilePath and the view fields set in initContentView, so that method must
     * have run first.
     */
    @Override
    public void initContentData() {
        //在后台线程中生成二维码文件
        File file = new File(qrcodeFilePath);
        File parentFile = file.getParentFile();
        // The group_qrcode cache subfolder has to exist before the QR helper writes its file into
        // it.
        parentFile.mkdirs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String qrCodeUrl = "http://www.charity.example/rxys-web/website/download?groupId=" + groupId;
                // Writes a 400 by 400 QR image of the group's download link to qrcodeFilePath,
                // passing the app icon bitmap as an extra input; the boolean reports whether the
                // write succeeded.
                final boolean result = ZxingQrcodeUtils.createQRImage(qrCodeUrl, 400, 400,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_01), qrcodeFilePath);
                if(result){
                    // Views may only be touched on the main thread, so the file is decoded and set
                    // there; when result is false the QR view stays empty and no message is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //在ImageView中设置二维码文件
                            groupQrcodeImage.setImageBitmap(BitmapFactory.decodeFile(qrcodeFilePath));
                        }
                    });
                }
            }
        }).start();

        //群信息
        Intent intent = getIntent();
        String groupName = intent.getStringExtra("group_name");
        String avatar = intent.getStringExtra("avatar");
        //设置页面标题文字(群名称)
        setTitleText(groupName);
        groupNameText.setText(groupName);
        groupNoText.setText("群号：" + groupId);
        ImageLoader.getInstance().displayImage(avatar, groupHeaderImage, ImageOptionsFactory.getHeaderOptions());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO logins started from a share come back through this activity's result; if a handler
        // is registered for this request code, it completes the authorization.
        final UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listeners on the shared share config before this screen is destroyed.
        mController.getConfig().cleanListeners();
        super.onDestroy();
    }

    /**
     * 保存二维码图片
     * @param isNeedShare  需要分享
     */
    private void saveQrcodeImage(boolean isNeedShare){
        //群详情布局截图
        groupMainLayout.setDrawingCacheEnabled(true);
        // The cache holds the card as it is currently drawn, so the snapshot includes the QR code
        // only if the background task has already set it.
        groupMainLayout.buildDrawingCache();
        Bitmap bitmap = groupMainLayout.getDrawingCache();
        boolean status = false; //保存图片的状态
        // A null cache skips the write entirely, leaving status false so the failure dialog is
        // shown.
        if (bitmap != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(shareFile);
                // status is true only when the whole JPEG was written; a failed close clears it.
                status = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                // Runs right after compress, whatever it returned, and hands the snapshot file to
                // the content resolver helper.
                AppUtils.addImageAsApplication(getContentResolver(), shareFile);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, status stays false and the stream stays null, so
                // the finally block has nothing to close.
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        status = false;
                        e.printStackTrace();
                    }
                }
            }
        }
        //根据图片是否保存成功进行相应的结果显示
        if (status) {
            // Only a fully written file opens the share popup; a failed write shows the same
            // dialog for both buttons.
            if(isNeedShare){
                //弹出分享窗口
                showSharePopupWindow();
            }else{
                MyDialogUtils.showToast(this, "保存图片成功");
            }
        } else {
            MyDialogUtils.showDialogWithOneButton(this, null, "保存图片失败", null).show();
        }
    }

    /**
     * 显示分享弹出窗口
     */
    public void showSharePopupWindow() {
        // The popup is built on first use and then reused, with this activity as its button
        // listener.
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this);
            sharePopupWindow.setShareButtonOnClickListener(this);
        }
        //隐藏其他布局
        sharePopupWindow.hideOtherLayout();
        sharePopupWindow.showWithCustom(mainLayout);
    }

    @Override
    public void shareButtonOnClick(int position) {
        //分享标题
        String shareTitle = getString(R.string.app_name);
        //分享内容
        String shareContent = "";
        //分享的图片路径
        String imagePath = shareFile.getAbsolutePath();
        // position is the index of the tapped platform, 0 to 5, and any other value does nothing;
        // every case shares the same snapshot path under the app name, with an empty body except
        // for case 4.
        switch (position) {
            case 0:
                ShareUtils.shareWeiBo(mController, this, shareTitle, shareContent, imagePath);
                break;
            case 1:
                ShareUtils.shareWeixin(mController, this, shareTitle, shareContent, imagePath);
                break;
            case 2:
                ShareUtils.shareWeixinCircle(mController, this, shareTitle, shareContent, imagePath);
                break;
            case 3:
                ShareUtils.shareQQ(mController, this, shareTitle, shareContent, imagePath);
                break;
            case 4:
                //QQ空间以标题作为分享内容
                ShareUtils.shareQzone(mController, this, shareTitle, shareTitle, imagePath);
                break;
            case 5:
                ShareUtils.shareQQWeibo(mController, this, shareTitle, shareContent, imagePath);
                break;
            default:
                break;
        }
    }

}
