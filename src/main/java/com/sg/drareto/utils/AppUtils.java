package com.sg.drareto.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.ui.member.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用通用工具: failed replies, cache folder, image files and screen sizes.
 */
public class AppUtils {

    /**
     * The longest side, in pixels, that compressImage keeps.
     */
    private static final int COMPRESS_MAX_SIDE = 1280;
    private static final int COMPRESS_QUALITY = 80;

    /**
     * A failed reply: its message is shown as a toast. When the server says the token is missing
     * or no longer valid, the stored member is removed and the login screen opens (without
     * isGoMemberCenter, so a login returns to the calling screen).
     */
    public static void failureResponseUtils(EntityWrapper response, Context context) {
        MyDialogUtils.showToast(context, response.getMessage());
        if (response.isNotLogin()) {
            PreferencesUtils.remove(context, PreferencesUtils.MEMBER_INFO);
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The app's cache folder (external when mounted, else internal), created if needed. The path
     * ends in a separator so that callers append file names directly.
     */
    public static String getMainExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Reads the image at srcPath, scales it so its longest side is at most 1280 pixels and writes
     * it as a JPEG to destPath.
     *
     * @throws IOException when the image cannot be read or the file cannot be written
     */
    public static void compressImage(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= COMPRESS_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + srcPath);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) > COMPRESS_MAX_SIDE) {
            float scale = (float) COMPRESS_MAX_SIDE / Math.max(width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
                    Math.round(height * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream outputStream = new FileOutputStream(destPath);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, outputStream)) {
                throw new IOException("cannot write image: " + destPath);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
            bitmap.recycle();
        }
    }

    /**
     * Registers an image file already written to storage with MediaStore, so the gallery (and
     * buildImagesBucketList) lists it.
     */
    public static void addImageAsApplication(ContentResolver contentResolver, File imageFile) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, imageFile.lastModified() / 1000);
        values.put(MediaStore.Images.Media.SIZE, imageFile.length());
        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The paths of the device's images (MediaStore.Images), newest first. Entries whose file is
     * gone are left out.
     */
    public static List<String> buildImagesBucketList(Context context) {
        List<String> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (dataIndex >= 0 && cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    if (path != null && new File(path).exists()) {
                        result.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height that the app's window may use: the screen less the status bar once the window is
     * laid out, else the whole screen height.
     */
    public static int getWindowDisplayHeight(Context context) {
        if (context instanceof Activity) {
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            if (frame.height() > 0) {
                return frame.height();
            }
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getWindowSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * The versionName from the manifest, or "" when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
