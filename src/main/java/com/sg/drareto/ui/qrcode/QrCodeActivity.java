/*
 * Runs a camera preview scanner: onResume opens the camera and onPause releases it, while the
 * surface callbacks track whether the display surface exists, so the preview starts from whichever
 * of openCamera or surfaceCreated happens second. Each frame's luminance goes to one shared zxing
 * reader limited to QR codes. handleText checks the decoded text for a group id before a user id,
 * opens the matching screen once and finishes.
 */
package com.sg.drareto.ui.qrcode;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupDetailActivity;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫: decodes the camera's preview frames with zxing. A group code (...download?groupId=N, from
 * GroupQrcodeActivity) opens that group's detail, a member code (...download?userId=N, from
 * MyQrcodeActivity) opens that member's page; anything else is reported and scanning goes on.
 * The "qr_code_type" extra (1 group search, 2 member search) only picks the hint text.
 */
public class QrCodeActivity extends MyBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Intent extra key, read with default 1; only the value 2 switches the hint to the member
     * text.
     */
    public static final String QR_CODE_TYPE = "qr_code_type";

    /**
     * The id must follow "?" or "&" and end at "&" or the end of the text, so "?groupId=12" gives
     * 12 while "groupId=12a" or a 10-digit id matches nothing; at most 9 digits keeps
     * Integer.parseInt within int range.
     */
    private static final Pattern GROUP_PATTERN = Pattern.compile("[?&]groupId=(\\d{1,9})(?:&|$)");
    private static final Pattern USER_PATTERN = Pattern.compile("[?&]userId=(\\d{1,9})(?:&|$)");

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera starts the preview only while
     * it holds.
     */
    private boolean surfaceReady;
    private boolean handled;
    private String lastUnknownText;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public int getContentLayoutId() {
        return -1;
    }

    @Override
    public void initContentView() {
        setTitleText("扫一扫");
        int qrCodeType = getIntent().getIntExtra(QR_CODE_TYPE, 1);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hintText = new TextView(this);
        hintText.setTextColor(Color.WHITE);
        hintText.setGravity(Gravity.CENTER);
        hintText.setText(qrCodeType == 2 ? "将用户二维码放入框内，即可自动扫描" : "将群组二维码放入框内，即可自动扫描");
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        hintText.setPadding(padding, padding, padding, padding);
        frameLayout.addView(hintText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        contentLayout.addView(frameLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, and their bytes are read as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);
        showContentView();
    }

    @Override
    public void initContentData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, and nulled inside releaseCamera, so the next onResume
        // reopens it.
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // Guards against a second open, which Camera.open would refuse while this screen already
        // holds the camera.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy or denied; both cases end the screen below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) {
            MyDialogUtils.showToast(this, "无法打开相机");
            finish();
            return;
        }
        // Rotates only the on-screen preview by 90 degrees; the byte frames given to
        // onPreviewFrame are not rotated.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when it is listed as supported, since setParameters fails
        // on unsupported values.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from reaching onPreviewFrame after release,
            // where camera.getParameters() would fail.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The preview starts here only when onResume opened the camera before the surface existed.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Each preview frame (NV21: its first width x height bytes are the luminance) is decoded;
     * frames without a readable code are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handled || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A buffer shorter than width x height, e.g. under 307,200 bytes for 640x480, cannot hold
        // the luminance plane and is skipped.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        // The crop covers the whole frame (left 0, top 0, full size); false means no horizontal
        // flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // decodeWithState keeps the QR-only hints set in initContentView instead of clearing
            // them.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // ReaderException covers not-found, checksum and format failures, each meaning this
            // frame had no readable code.
            return;
        } finally {
            // Runs after every attempt, successful or not, so no decoder state carries into the
            // next frame.
            reader.reset();
        }
        handleText(result.getText());
    }

    private void handleText(String text) {
        Matcher groupMatcher = GROUP_PATTERN.matcher(text);
        Matcher userMatcher = USER_PATTERN.matcher(text);
        // Group is checked before user, so text holding both ids opens the group.
        if (groupMatcher.find()) {
            // Set before startActivity so that frames arriving before the camera is released do
            // nothing.
            handled = true;
            Intent intent = new Intent(this, GroupDetailActivity.class);
            intent.putExtra(Constants.PARAM_GROUP_ID, Integer.parseInt(groupMatcher.group(1)));
            startActivity(intent);
            finish();
        } else if (userMatcher.find()) {
            handled = true;
            Intent intent = new Intent(this, NewHisMemberActivity.class);
            intent.putExtra(Constants.PARAM_USER_ID, Integer.parseInt(userMatcher.group(1)));
            startActivity(intent);
            finish();
        } else if (!text.equals(lastUnknownText)) {
            // Told once per content, since the same code keeps arriving in every frame.
            lastUnknownText = text;
            MyDialogUtils.showToast(this, "无法识别的二维码：" + text);
        }
    }
}
