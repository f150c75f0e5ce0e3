/*
 * Generates a QR code for a fixed download address on a background thread and displays it. When
 * the user taps share, it snapshots the code layout to a JPEG, registers that file through
 * AppUtils, and opens a share popup. initContentView has to run before initContentData, because it
 * sets qrcodeFilePath and shareFile, which the generator thread and the save step both use. The
 * popup reports a position, and that position sends the saved image to one of six ShareUtils
 * methods through the shared mController. SSO logins started by sharing finish in
 * onActivityResult.
 */
package com.sg.drareto.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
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

public class AppQrcodeActivity extends MyBaseActivity implements SharePopupWindow.ShareButtonOnClickListener {
    private RelativeLayout codeMainLayout;
    private RelativeLayout mainLayout;
    private ImageView qrCodeImage;

    private String qrcodeFilePath;
    private File shareFile;
    private SharePopupWindow sharePopupWindow;

    /**
     * Used by platform setup in initContentView, by every share call and by the listener cleanup
     * in onDestroy.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_app_qrcode;
    }

    @Override
    public void initContentView() {
        ShareUtils.configPlatforms(mController, this);

        setTitleText(R.string.app_qr_code);

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        codeMainLayout = (RelativeLayout) findViewById(R.id.code_main_layout);
        qrCodeImage = (ImageView) findViewById(R.id.group_qrcode_img);

        // Both files go in the external cache directory. The first holds the bare generated QR
        // image. The second holds the screenshot of the whole code layout, which is what actually
        // gets shared.
        qrcodeFilePath = AppUtils.getMainExternalCacheDir(this) + "app_code.jpg";
        String savePath = AppUtils.getMainExternalCacheDir(this) + "app_code_share.jpg";
        shareFile = new File(savePath);

        Button shareBtn = (Button) findViewById(R.id.share_btn);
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
        File tempFile = new File(qrcodeFilePath);
        File tempFileDir = tempFile.getParentFile();
        // Creates the cache directory before the thread starts, so the generated file has
        // somewhere to be written.
        tempFileDir.mkdirs();
        // QR generation and the file write run off the UI thread. The image view is updated
        // through runOnUiThread only when createQRImage reports success; otherwise the view keeps
        // its layout default.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String qrContent = "http://www.charity-app.example/web/website/download";
                // Requests a 400 by 400 code, passing in the app icon bitmap, with the result
                // written to qrcodeFilePath.
                boolean result = ZxingQrcodeUtils.createQRImage(qrContent,
                        400, 400,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_01),
                        qrcodeFilePath);
                if (result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the image back from the file just written, because
                            // createQRImage returns only a boolean.
                            qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(qrcodeFilePath));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 使用SSO授权必须添加如下代码
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mController.getConfig().cleanListeners();
        super.onDestroy();
    }

    /**
     * Captures codeMainLayout as it is currently drawn and writes it as a quality-50 JPEG to
     * shareFile. The share popup opens only after the write and the media registration both
     * succeed. A null drawing cache or a file that cannot be opened leads to the failure dialog
     * instead. If generation has not finished yet, the snapshot holds whatever the image view
     * shows at that moment.
     */
    private void saveShareImage() {
        boolean saveResult = false;
        // 获取屏幕
        codeMainLayout.setDrawingCacheEnabled(true);
        codeMainLayout.buildDrawingCache();
        Bitmap bitmap = codeMainLayout.getDrawingCache();
        // 保存
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(shareFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                AppUtils.addImageAsApplication(getContentResolver(), shareFile);
                saveResult = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream whether or not writing succeeded. A close error is only logged
                // and leaves saveResult as it was.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (saveResult) {
            showSharePopupWindow();
        } else {
            MyDialogUtils.showDialogWithOneButton(this, null, "保存图片失败", null).show();
        }
    }

    /**
     * The popup is created once and reused on later taps. hideOtherLayout runs before every show,
     * anchored to mainLayout.
     */
    public void showSharePopupWindow() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this);
            sharePopupWindow.setShareButtonOnClickListener(this);
        }
        sharePopupWindow.hideOtherLayout();
        sharePopupWindow.showWithCustom(mainLayout);
    }

    @Override
    public void shareButtonOnClick(int position) {
        String title = getString(R.string.app_name);
        String description = "";
        String shareImagePath = shareFile.getAbsolutePath();

        // position: 0 weibo, 1 weixin, 2 weixin circle, 3 qq, 4 qzone, 5 qq weibo
        switch (position) {
            case 0:
                ShareUtils.shareWeiBo(mController, this, title, description, shareImagePath);
                break;
            case 1:
                ShareUtils.shareWeixin(mController, this, title, description, shareImagePath);
                break;
            case 2:
                ShareUtils.shareWeixinCircle(mController, this, title, description, shareImagePath);
                break;
            case 3:
                ShareUtils.shareQQ(mController, this, title, description, shareImagePath);
                break;
            case 4:
                ShareUtils.shareQzone(mController, this, title, title, shareImagePath);
                break;
            case 5:
                ShareUtils.shareQQWeibo(mController, this, title, description, shareImagePath);
                break;
            default:
                break;
        }
    }
}
