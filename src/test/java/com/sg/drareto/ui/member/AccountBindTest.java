/*
 * Robolectric tests covering three things: linking a member to a mobile number, linking a member
 * to social accounts, and the member's QR card. Social sign-in is driven by system properties that
 * name the QQ or Sina uid before the login or link click. The @After method clears those
 * properties so a uid set in one test does not carry into the next. Each test starts and clicks
 * screens, waits on a visible sign such as a finishing activity, an enabled button, a toast or a
 * dialog, and then checks the stored member or the server.
 */
package com.sg.drareto.ui.member;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.PreferencesUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountBindTest extends AccountTestBase {

    @After
    public void clearSignInAccounts() {
        for (String property : new String[]{"umeng.qq.uid", "umeng.sina.uid"}) {
            System.clearProperty(property);
        }
    }

    /** Signs in with QQ on the login screen: an account with no mobile. */
    private static MemberInfo qqMember(String uid) {
        // Set before the click so the QQ sign-in uses this uid. The resulting account has no
        // mobile, as the first test asserts.
        System.setProperty("umeng.qq.uid", uid);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.bind_qq_login_btn);
        // The login screen finishing marks the sign-in as done, so stored() then returns the
        // member as it is now stored.
        waitUntil("qq login", login::isFinishing);
        return stored();
    }

    private static BindMobileActivity codeSent(String mobile) {
        BindMobileActivity bind = start(BindMobileActivity.class);
        type(bind, R.id.mobile_edit, mobile);
        click(bind, R.id.identify_code_get_btn);
        // The finish button becoming enabled is taken as the sign that the code was sent, so
        // lastSmsCode can read it afterwards.
        waitUntil("sms code", () -> bind.findViewById(R.id.finish_btn).isEnabled());
        return bind;
    }

    @Test
    public void aSocialAccountBindsAMobileAndPasswordThatThenLogIn() {
        assertNull(qqMember("qq-1").getMobile());
        MemberInfoListActivity info = start(MemberInfoListActivity.class);
        ListView list = (ListView) info.findViewById(R.id.list_view);
        // Row 3 of the profile list is the account row. With no mobile bound it shows the
        // account-name hint, and clicking it opens the bind screen.
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains(text(R.string.account_name_hint)));
        list.performItemClick(null, 3, 3);
        assertEquals(BindMobileActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        String mobile = newMobile();
        BindMobileActivity bind = codeSent(mobile);
        // The code is read back from the server for this mobile, standing in for a user reading
        // the SMS.
        type(bind, R.id.captcha_edit, server.lastSmsCode(mobile));
        type(bind, R.id.password_edit, "secret123");
        click(bind, R.id.finish_btn);
        waitUntil("bound", bind::isFinishing);
        assertEquals(mobile, stored().getMobile());
        // The same list, redrawn from its adapter, now shows the bound mobile in row 3.
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains(mobile));
        BindMobileFinishActivity done = next(bind, BindMobileFinishActivity.class);
        click(done, R.id.finish_btn);
        assertTrue(done.isFinishing());

        // The newly bound mobile and password log in as the same user as the earlier QQ sign-in.
        assertEquals(stored().getUserId(), loginReply(mobile, "secret123").getMemberInfo().getUserId());
    }

    @Test
    public void bindMobileChecksItsInput() {
        qqMember("qq-2");
        String taken = register(newMobile(), "secret123").getMobile();
        BindMobileActivity bind = start(BindMobileActivity.class);
        // Until a code has been sent, the finish button stays disabled.
        assertFalse(bind.findViewById(R.id.finish_btn).isEnabled());
        click(bind, R.id.identify_code_get_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        type(bind, R.id.mobile_edit, taken);
        click(bind, R.id.identify_code_get_btn);
        // The taken-number message comes back from the server, so this step waits for it instead
        // of asserting at once.
        waitUntil("taken mobile", () -> "该号码已被注册，请重新输入。".equals(dialogText()));

        String mobile = newMobile();
        BindMobileActivity sent = codeSent(mobile);
        // With a code sent, the finish checks run in this order: empty password, then a password
        // under 6 characters, then the captcha, which was never typed.
        click(sent, R.id.finish_btn);
        assertEquals(text(R.string.password_error), dialogText());
        type(sent, R.id.password_edit, "12345");
        click(sent, R.id.finish_btn);
        assertEquals(text(R.string.password_less_6_length), dialogText());
        type(sent, R.id.password_edit, "123456");
        click(sent, R.id.finish_btn);
        assertEquals(text(R.string.captcha_error), dialogText());
        // None of the failed attempts bound a mobile to the QQ account.
        assertNull(stored().getMobile());
    }

    private static List<String> rows(AccountBindActivity screen) {
        // Each row gives two texts, the account name and its link state, so three rows make six
        // entries.
        return shown((ListView) screen.findViewById(R.id.list_view));
    }

    private static AccountBindActivity accountBind() {
        AccountBindActivity screen = start(AccountBindActivity.class);
        // The screen is treated as ready once its latest dialog has closed.
        waitUntil("linked accounts", () -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void linkAndUnlinkSocialAccounts() {
        MemberInfo me = loggedInMember();
        // A second member signs in with QQ uid qq-3 and so owns it. Saving me back under
        // member_info makes the first member current again, so that member's attempt to link the
        // same QQ account can be tried and refused.
        qqMember("qq-3");
        PreferencesUtils.saveObject(context(), "member_info", me);
        AccountBindActivity screen = accountBind();
        assertEquals(Arrays.asList("QQ", "未绑定", "微信", "未绑定", "新浪微博", "未绑定"), rows(screen));
        ListView list = (ListView) screen.findViewById(R.id.list_view);

        System.setProperty("umeng.sina.uid", "weibo-9");
        // Rows 0, 1 and 2 are QQ, WeChat and Sina. Clicking the unlinked Sina row links the uid
        // set just above.
        list.performItemClick(null, 2, 2);
        waitUntil("weibo linked", () -> "绑定成功".equals(toastText()));
        assertEquals(Arrays.asList("QQ", "未绑定", "微信", "未绑定", "新浪微博", "已绑定"), rows(screen));
        // A freshly started screen loads the links again, so matching rows show the link was kept
        // and not just redrawn locally.
        assertEquals(rows(screen), rows(accountBind()));

        // a QQ account that another member signed in with stays with that member
        list.performItemClick(null, 0, 0);
        waitUntil("qq refused", () -> "该账号已绑定其他用户".equals(toastText()));
        list.performItemClick(null, 1, 1);
        // WeChat fails at once with a toast, so no wait is needed here.
        assertEquals("你还没有安装微信", toastText());

        // Clicking a linked row asks the user to confirm the unlink, and the dialog's OK button
        // carries it out.
        list.performItemClick(null, 2, 2);
        assertEquals("确定解除绑定吗?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil("weibo unlinked", () -> "解绑成功".equals(toastText()));
        assertEquals(Arrays.asList("QQ", "未绑定", "微信", "未绑定", "新浪微博", "未绑定"), rows(screen));
        assertEquals(rows(screen), rows(accountBind()));
    }

    @Test
    public void myQrCardShowsTheDownloadLinkAndIsShared() throws Exception {
        MemberInfo member = loggedInMember();
        MyQrcodeActivity card = start(MyQrcodeActivity.class);
        ImageView qrcode = (ImageView) card.findViewById(R.id.qrcode_img);
        waitUntil("qr code", () -> qrcode.getDrawable() != null);
        assertEquals(member.getNickname(), ((TextView) card.findViewById(R.id.nickname_text)).getText().toString());
        // The card writes its QR image to this cache path, named by the user id.
        File written = new File(card.getExternalCacheDir(), "user_qrcode/qr_" + member.getUserId() + ".jpg");
        BufferedImage image = ImageIO.read(written);
        // Pixels are read row by row, using the image width as the scan stride, into the int array
        // that ZXing's RGBLuminanceSource takes.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // The image is binarised and decoded back to its text, which must be the download link for
        // this user.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertEquals("http://www.app-host.example/web/website/download?userId=" + member.getUserId(), link);

        click(card, R.id.share_btn);
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_weixin_btn).performClick();
        waitUntil("shared", () -> "分享成功".equals(toastText()));
        // SHARED records each share, so its last entry is the share just made.
        UMSocialService.SharedContent shared = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        File saved = new File(shared.image);
        assertEquals("share_" + member.getUserId() + ".jpg", saved.getName());
        // ImageIO.read returns null for a file it cannot decode, so this checks that the shared
        // file is a readable image.
        assertTrue(ImageIO.read(saved) != null);
    }
}
