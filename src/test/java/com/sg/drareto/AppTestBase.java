package com.sg.drareto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionAddRequest;
import com.sg.drareto.internal.impl.action.ActionFavorRequest;
import com.sg.drareto.internal.impl.action.ActionInfoRequest;
import com.sg.drareto.internal.impl.feeling.FeelingAddRequest;
import com.sg.drareto.internal.impl.friendship.FriendShipFollowRequest;
import com.sg.drareto.internal.impl.group.GroupCreateRequest;
import com.sg.drareto.internal.impl.member.RegisterRequest;
import com.sg.drareto.internal.impl.utils.CaptchaSmsRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.group.GroupInfoDetailWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;
import com.sg.drareto.model.utils.CaptchaSmsWrapper;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free loopback port and points the app at it; helpers to wait for the
 * app's asynchronous requests and to set up members through the app's own requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;
    private static final AtomicInteger MOBILES = new AtomicInteger();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("drareto.baseUrl", server.baseUrl());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** The device's media store of the running test. */
    protected static DeviceMedia mediaStore;

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Each test gets an empty media store, and a new event bus: the screens of earlier tests, never destroyed, hear nothing. */
    @Before
    public void newMediaStoreAndEventBus() throws ReflectiveOperationException {
        mediaStore = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * The device's media store, as far as the app, the camera and sharing use it: images registered by path
     * (an inserted row naming its file, or the scan that Android runs on a file:// capture target, which
     * answers with the image's content uri), listed newest first; an image's own uri reads back its path.
     */
    public static class DeviceMedia extends ContentProvider {
        /** The registered paths, oldest first: image n has the content uri .../images/media/n. */
        public final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private Uri add(String path) {
            if (!paths.contains(path)) {
                paths.add(path);
            }
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(path) + 1);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return add(values.getAsString(MediaStore.Images.Media.DATA));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if (MediaStore.SCAN_FILE_CALL.equals(method)) {
                out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg).getPath()));
            }
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getLastPathSegment().matches("\\d+")) {
                cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            } else {
                for (int i = paths.size() - 1; i >= 0; i--) {
                    cursor.addRow(new Object[]{paths.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers a picture file with the device's gallery, as a row naming its path; returns the path. */
    protected static String addToGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** Plays the camera: writes a picture to the target that the capture intent names, then returns; gives that file. */
    protected static File shoot(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = jpeg(fileOf(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 320, 240);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return shot;
    }

    /** Plays the crop app: returns the square of the picture that the intent names, at the size asked for; gives the intent. */
    protected static Intent crop(Activity activity) {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = BitmapFactory.decodeFile(crop.getData().getPath());
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(photo, 0, 0, side, side),
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        return crop;
    }

    /** A real JPEG picture, as the camera writes it. */
    protected static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x * 255 / width << 16 | y * 255 / height << 8 | 0xE0);
            }
        }
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    protected static File jpeg(String name) throws Exception {
        return jpeg(new File(context().getCacheDir(), name), 160, 120);
    }

    /** The file behind a capture target: a file uri's own path, or the path that the media store has for its content uri. */
    protected static File fileOf(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor c = context().getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from OkHttp's threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's own OkHttp client, for tests that play a slow or lost network. */
    protected static OkHttpClient client() {
        try {
            Field client = OkHttpClientManager.class.getDeclaredField("myOkHttpClient");
            client.setAccessible(true);
            return (OkHttpClient) client.get(OkHttpClientManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no call of the app is under way, then hands their replies to the app. */
    protected static void settle() {
        waitUntil("the replies", () -> client().getDispatcher().getRunningCallCount() + client().getDispatcher().getQueuedCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one of the app's requests and waits for its parsed reply. */
    @SuppressWarnings("unchecked")
    protected static <T extends EntityWrapper> T send(Await<T> callBack, BaseRequest request) {
        OkHttpClientManager.getInstance().doRequest(request);
        waitUntil(request.getApiMethodName(), () -> callBack.done);
        return callBack.response;
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000);
    }

    /** Registers a member through the app's captcha and register requests. */
    protected static MemberInfo register(String mobile, String password) {
        Await<CaptchaSmsWrapper> smsCallBack = new Await<>();
        CaptchaSmsRequest sms = new CaptchaSmsRequest(smsCallBack);
        sms.setMobile(mobile);
        CaptchaSmsWrapper smsReply = send(smsCallBack, sms);
        assertTrue(smsReply.getMessage(), smsReply.isSuccess());
        Await<MemberInfoWrapper> callBack = new Await<>();
        RegisterRequest register = new RegisterRequest(callBack);
        register.setMobile(mobile);
        register.setPassword(password);
        register.setToken(smsReply.getData().getToken());
        register.setCaptcha(server.lastSmsCode(mobile));
        MemberInfoWrapper reply = send(callBack, register);
        assertTrue(reply.getMessage(), reply.isSuccess());
        return reply.getMemberInfo();
    }

    /** A new member, stored as the logged-in one the way LoginActivity stores it. */
    protected static MemberInfo loggedInMember() {
        MemberInfo member = register(newMobile(), "secret123");
        logIn(member);
        return member;
    }

    /** Posts an action of the given type through the app's request; returns the new post's id. */
    protected static int postAction(MemberInfo member, int type, String content) {
        Await<EntityWrapper> callBack = new Await<>();
        ActionAddRequest request = new ActionAddRequest(callBack, member);
        request.setAction(type);
        request.setContent(content);
        assertTrue(send(callBack, request).isSuccess());
        Await<ActionInfoWrapper> listCallBack = new Await<>();
        ActionInfoRequest list = new ActionInfoRequest(listCallBack, member);
        list.setPage(1);
        list.setSize(1);
        list.setUserId(member.getUserId());
        return send(listCallBack, list).getData().getItems().get(0).getPostId();
    }

    /** Likes an action through the app's favor request. */
    protected static void likeAction(MemberInfo member, int postId) {
        Await<EntityWrapper> callBack = new Await<>();
        ActionFavorRequest request = new ActionFavorRequest(callBack, member);
        request.setTargetId(postId);
        request.setAction(1);
        assertTrue(send(callBack, request).isSuccess());
    }

    /** Creates a group in 江苏省 南京市 玄武区 through the app's create request; returns its id. */
    protected static int createGroup(MemberInfo owner, String name) {
        Await<GroupInfoDetailWrapper> callBack = new Await<GroupInfoDetailWrapper>() { };
        GroupCreateRequest request = new GroupCreateRequest(callBack, owner);
        request.setGroupName(name);
        request.setAvatar(server.baseUrl() + "/files/none");
        request.setProvinceId(320000);
        request.setCityId(320100);
        request.setDistrictId(320102);
        request.setDescription(name + "的简介");
        GroupInfoDetailWrapper reply = send(callBack, request);
        assertTrue(reply.getMessage(), reply.isSuccess());
        return reply.getData().getGroupId();
    }

    /** The follower follows the member through the app's follow request. */
    protected static void follow(MemberInfo follower, MemberInfo followed) {
        Await<EntityWrapper> callBack = new Await<>();
        FriendShipFollowRequest request = new FriendShipFollowRequest(callBack, follower);
        request.setUserId(followed.getUserId());
        assertTrue(send(callBack, request).isSuccess());
    }

    protected static void postFeeling(MemberInfo member, String content) {
        Await<EntityWrapper> callBack = new Await<>();
        FeelingAddRequest request = new FeelingAddRequest(callBack, member);
        request.setContent(content);
        assertTrue(send(callBack, request).isSuccess());
    }

    /** The app as Android starts it: the launcher intent of this package, MyApplication first. */
    protected static MainActivity launchApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Each row of a list as its adapter builds it, so rows below the screen's end count too. */
    protected static List<List<String>> rows(AdapterView<?> list) {
        List<List<String>> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return result;
    }

    /** Every TextView text under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    /** The text of the latest dialog's content view (MyDialogUtils / MyDialogTwoButton); null while none or the waiting one shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.content_text);
        return content == null ? null : content.getText().toString();
    }

    /** The text of the latest toast, shown through MyDialogUtils.showToast's own view. */
    protected static String toastText() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks a row the way a tap does: through the list's item click listener, with its view. */
    protected static void clickRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Stores the member as the logged-in one, the way LoginActivity stores it. */
    protected static void logIn(MemberInfo member) {
        PreferencesUtils.saveObject(context(), "member_info", member);
    }

    protected static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** A callback that keeps the reply for {@link #send}. */
    protected static class Await<T extends EntityWrapper> extends AbstractRequestCallBack<T> {
        volatile boolean done;
        T response;

        @Override
        public void onFailure(Request request, IOException exception) {
            done = true;
            throw new AssertionError("request failed", exception);
        }

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }
    }
}
