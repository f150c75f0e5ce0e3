/*
 * Robolectric tests of the settings screens: the message switches and how each change is saved,
 * clearing the cache, sending feedback, the app QR code with its sharing, the about screen, and
 * logging out. Each test builds the activities it needs, drives them by clicking list rows and
 * buttons, and waits for asynchronous results with waitUntil before asserting. Server-side state
 * is checked by sending requests through an Await callback, as saved does for the message
 * settings. rowSwitch, switches and toggle read and click the toggles in the message setting list
 * at positions 1, 3 and 5.
 */
package com.sg.drareto.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sg.drareto.AppTestBase;
import com.sg.drareto.internal.impl.member.LogoutRequest;
import com.sg.drareto.internal.impl.member.UserProfileRequest;
import com.sg.drareto.internal.impl.message.MessageSettingShowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupActionEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;
import com.sg.drareto.model.message.MessageSettingInfo;
import com.sg.drareto.model.message.MessageSettingWrapper;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void messageSwitchesLoadAndEachChangeIsSaved() {
        MemberInfo me = loggedInMember();
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // All three switches start on, and the list fills asynchronously, so the test waits for
        // that state before it clicks anything.
        waitUntil("switches", () -> switches(list).equals(Arrays.asList(true, true, true)));

        // the master switch turns all three off
        toggle(list, 1);
        // The master switch at position 1 changes the other two with it, and saved returns push,
        // group and friend in the same order as switches, so the two lists compare directly.
        waitUntil("all off", () -> switches(list).equals(Arrays.asList(false, false, false)));
        assertEquals(Arrays.asList(false, false, false), saved(me));
        // a sub-switch turns the master on again
        toggle(list, 5);
        // Only fans is on, so the master is on and group stays off.
        waitUntil("fans on", () -> switches(list).equals(Arrays.asList(true, false, true)));
        assertEquals(Arrays.asList(true, false, true), saved(me));
        toggle(list, 5);
        // Turning off the last sub-switch that was on also turns the master off.
        waitUntil("fans off", () -> switches(list).equals(Arrays.asList(false, false, false)));

        // a save the server refuses (the token has ended) snaps the switch back
        Await<EntityWrapper> callBack = new Await<EntityWrapper>() { };
        send(callBack, new LogoutRequest(callBack, me));
        toggle(list, 3);
        // The switch flips on at once, before the server has answered the save.
        assertTrue(rowSwitch(list, 3).isChecked());
        waitUntil("refused save", () -> ShadowToast.getLatestToast() != null);
        // The refusal arrives after the toast, so the test waits separately for the switch to flip
        // back.
        waitUntil("snapped back", () -> !rowSwitch(list, 3).isChecked());
        // Only the refused switch moved, so all three are off again.
        assertEquals(Arrays.asList(false, false, false), switches(list));
    }

    @Test
    public void clearingTheCacheShowsItsSizeThenZero() throws IOException {
        loggedInMember();
        File cached = new File(AppUtils.getMainExternalCacheDir(context()) + "images/photo.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which is 1.5 × 1024 × 1024 and shows in the
            // cache row as "1.5MB".
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        SettingsIndexActivity activity = Robolectric.buildActivity(SettingsIndexActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        waitUntil("cache size", () -> rows(list).get(2).equals(Arrays.asList("清理缓存", "1.5MB")));

        clickRow(list, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要清除缓存吗？"));
        // The cache is cleared only after OK in the confirm dialog; clicking the row alone deletes
        // nothing.
        confirm.findViewById(R.id.btn_ok).performClick();
        waitUntil("cleared", () -> rows(list).get(2).equals(Arrays.asList("清理缓存", "0.0MB")));
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackCountsDownRefusesEmptyAndReachesTheServer() {
        MemberInfo me = loggedInMember();
        SettingsIndexActivity settings = Robolectric.buildActivity(SettingsIndexActivity.class).setup().get();
        clickRow((ListView) settings.findViewById(R.id.list_view), 4);
        // The intent the settings screen started is passed in, so the feedback screen is built
        // with the same extras.
        ReportSendActivity activity = Robolectric.buildActivity(ReportSendActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.content_edit);
        TextView counter = (TextView) activity.findViewById(R.id.num_text);

        content.setText("   ");
        // A text of spaces leaves the counter at the full 300, so blank characters are not
        // counted.
        assertEquals("300", counter.getText().toString());
        activity.findViewById(R.id.right_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入内容"));

        content.setText(" 希望增加夜间模式 ");
        // The text has 8 characters between its two spaces (10 with them), and 300 − 8 = 292, so
        // the counter counts the trimmed text.
        assertEquals("292", counter.getText().toString());
        activity.findViewById(R.id.right_btn).performClick();
        waitUntil("sent", activity::isFinishing);
        // The server stores the trimmed text, prefixed with the sender's user id.
        assertEquals(Collections.singletonList(me.getUserId() + ": 希望增加夜间模式"), server.feedback());
    }

    @Test
    public void theAppQrCodeHoldsTheDownloadLinkAndSharesAndAboutShowsTheVersion() throws Exception {
        loggedInMember();
        SettingsIndexActivity settings = Robolectric.buildActivity(SettingsIndexActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.list_view);
        clickRow(list, 5);
        AppQrcodeActivity activity = Robolectric.buildActivity(AppQrcodeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ImageView code = (ImageView) activity.findViewById(R.id.group_qrcode_img);
        // The QR bitmap is set after the activity starts, so the test waits for a BitmapDrawable
        // before reading it.
        waitUntil("QR image", () -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The pixels are read as ARGB ints, row by row, which is the layout RGBLuminanceSource
        // takes for ZXing to decode.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://www.charity-app.example/web/website/download", decoded);

        // The size of SHARED is taken first, so shares recorded earlier do not affect the count or
        // the index used below.
        int before = UMSocialService.SHARED.size();
        activity.findViewById(R.id.share_btn).performClick();
        View popup = latestPopup().getContentView();
        popup.findViewById(R.id.share_qq_btn).performClick();
        assertEquals(before + 1, UMSocialService.SHARED.size());
        UMSocialService.SharedContent shared = UMSocialService.SHARED.get(before);
        assertEquals(SHARE_MEDIA.QQ, shared.platform);
        assertEquals("善行", shared.title);
        assertTrue(new File(shared.image).length() > 0);
        // The shared image is a non-empty file, and its path is the first one that mediaStore
        // recorded.
        assertEquals(shared.image, mediaStore.paths.get(0));

        clickRow(list, 6);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
    }

    @Test
    public void logOutEndsTheTokenClearsTheMemberAndReturnsHomeToEveryone() {
        MemberInfo me = loggedInMember();
        MainActivity home = launchApp();
        waitUntil("home", () -> screenTexts(home).contains("全民总善行"));
        TextView homeTitle = (TextView) home.findViewById(R.id.title_text);
        // Posting a group event sets the home title to the group's name, so the title's reset
        // after logout can be seen.
        EventBus.getDefault().post(new GroupActionEvent(1001, "某个群"));
        assertEquals("某个群", homeTitle.getText().toString());
        SettingsIndexActivity settings = Robolectric.buildActivity(SettingsIndexActivity.class).setup().get();
        clickRow((ListView) settings.findViewById(R.id.list_view), 8);
        // Logging out is asynchronous; its end is seen when member_info is gone from the
        // preferences.
        waitUntil("logged out", () -> PreferencesUtils.getObject(context(), "member_info") == null);

        Await<MemberInfoWrapper> callBack = new Await<MemberInfoWrapper>() { };
        // The old member's profile request now reports not logged in, so the token has also ended
        // on the server.
        assertTrue(send(callBack, new UserProfileRequest(callBack, me)).isNotLogin());
        assertEquals("善行", homeTitle.getText().toString());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with isGoMemberCenter set to true.
        assertTrue(login.getBooleanExtra("isGoMemberCenter", false));

        // After logout, the feedback screen starts login for a result rather than showing itself.
        ReportSendActivity next = Robolectric.buildActivity(ReportSendActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(next).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private static ToggleButton rowSwitch(ListView list, int position) {
        // ListView creates row views only during layout, so the list is measured and laid out at
        // 480 × 800 before any row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // getChildAt counts only the visible rows, so the first visible position is subtracted
        // from the adapter position.
        return (ToggleButton) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.remind_btn);
    }

    /** Master, group and fans switches as shown. */
    private static List<Boolean> switches(ListView list) {
        return Arrays.asList(rowSwitch(list, 1).isChecked(), rowSwitch(list, 3).isChecked(), rowSwitch(list, 5).isChecked());
    }

    private static void toggle(ListView list, int position) {
        // performClick flips the toggle and runs its click listener, just as a tap would.
        rowSwitch(list, position).performClick();
    }

    private static List<Boolean> saved(MemberInfo member) {
        Await<MessageSettingWrapper> callBack = new Await<MessageSettingWrapper>() { };
        // Reads the settings as the server stored them, not as the screen shows them.
        MessageSettingInfo info = send(callBack, new MessageSettingShowRequest(callBack, member)).getData();
        return Arrays.asList(info.isPush(), info.isGroup(), info.isFriend());
    }
}
