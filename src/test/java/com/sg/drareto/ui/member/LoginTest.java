/*
 * Robolectric tests of the login screen: mobile and password login against the server, input
 * checks, and sign-in through three social platforms. Each platform's signed-in account comes from
 * "umeng.<platform>.*" system properties, and the "wechat.installed" property governs the
 * not-installed check. The @After clears all of them, so each test starts with no account and that
 * property unset. Events collects what the screen posts on the default EventBus.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.widget.EditText;

import com.sg.drareto.model.group.GroupPopupEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLoginEvent;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTestBase {

    /**
     * The platform keys used to build each property name to clear.
     */
    private static final String[] PLATFORMS = {"qq", "sina", "weixin"};

    /** Receives the events that the login screen posts. */
    public static class Events {
        /**
         * EventBus delivers to onEvent by parameter type, so only these two event types are
         * collected, in arrival order.
         */
        final List<Object> got = new ArrayList<>();

        public void onEvent(GroupPopupEvent event) {
            got.add(event);
        }

        public void onEvent(MemberLoginEvent event) {
            got.add(event);
        }
    }

    @After
    public void clearSignInAccounts() {
        for (String platform : PLATFORMS) {
            for (String setting : new String[]{"uid", "nickname", "gender"}) {
                System.clearProperty("umeng." + platform + "." + setting);
            }
        }
        System.clearProperty("wechat.installed");
    }

    /** The account that the umeng stand-in signs in to on the platform. */
    private static void account(String platform, String uid, String nickname, String gender) {
        System.setProperty("umeng." + platform + ".uid", uid);
        System.setProperty("umeng." + platform + ".nickname", nickname);
        System.setProperty("umeng." + platform + ".gender", gender);
    }

    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, password);
        // click idles the main looper, so input-check dialogs can be asserted right after this
        // returns.
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void loginStoresTheMemberRemembersTheAccountAndOpensTheMemberCentre() {
        MemberInfo member = register(newMobile(), "secret123");
        Events events = new Events();
        // The try/finally unregisters the subscriber even when an assertion fails; otherwise it
        // would stay on the default bus in later tests.
        EventBus.getDefault().register(events);
        try {
            Intent intent = new Intent(context(), LoginActivity.class).putExtra(LoginActivity.IS_GO_MEMBER_CENTER, true);
            LoginActivity login = start(LoginActivity.class, intent);
            type(login, R.id.username_edit, member.getMobile());
            type(login, R.id.password_edit, "secret123");
            click(login, R.id.login_btn);
            waitUntil("login", login::isFinishing);
            assertEquals(member.getUserId(), stored().getUserId());
            assertEquals(member.getMobile(), stored().getMobile());
            assertEquals("登录成功", toastText());
            // A successful login posts exactly two events of the collected types.
            assertEquals(2, events.got.size());
            assertEquals(NewMemberActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        } finally {
            EventBus.getDefault().unregister(events);
        }

        // the next visit shows the remembered mobile but no password, which is never stored; a caller (no member centre) gets its result
        assertNull(PreferencesUtils.getStringValue(context(), "login_pass"));
        LoginActivity again = start(LoginActivity.class);
        assertEquals(member.getMobile(), ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password_edit)).getText().toString());
        type(again, R.id.password_edit, "secret123");
        click(again, R.id.login_btn);
        waitUntil("second login", again::isFinishing);
        // Without IS_GO_MEMBER_CENTER, login ends with result code 20004 and starts no screen.
        assertEquals(20004, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loginChecksTheInputAndShowsTheServersRefusal() {
        String mobile = register(newMobile(), "secret123").getMobile();
        // An empty or too-short mobile and a blank password are rejected with a dialog before any
        // reply is awaited.
        login("", "secret123");
        assertEquals(text(R.string.mobile_error), dialogText());
        login("1390000", "secret123");
        assertEquals(text(R.string.mobile_error), dialogText());
        login(mobile, "  ");
        assertEquals(text(R.string.password_error), dialogText());

        LoginActivity wrong = login(mobile, "wrong-password");
        // A wrong password shows the server's refusal as a toast, keeps the screen open and stores
        // no member.
        waitUntil("refusal", () -> "密码错误".equals(toastText()));
        assertFalse(wrong.isFinishing());
        assertNull(stored());
    }

    @Test
    public void socialLoginFindsOrCreatesTheSignedInAccount() {
        // The first sign-in with this uid creates a member with the property's nickname and gender
        // "1" (gender 1); a second sign-in finds the same member.
        account("qq", "qq-openid-1", "小明", "1");
        LoginActivity qq = start(LoginActivity.class);
        click(qq, R.id.bind_qq_login_btn);
        waitUntil("qq login", qq::isFinishing);
        MemberInfo first = stored();
        assertEquals(Arrays.asList("小明", 1), Arrays.asList(first.getNickname(), first.getGender()));
        LoginActivity qqAgain = start(LoginActivity.class);
        click(qqAgain, R.id.bind_qq_login_btn);
        waitUntil("qq login again", qqAgain::isFinishing);
        assertEquals(first.getUserId(), stored().getUserId());

        account("sina", "weibo-42", "小红", "2");
        LoginActivity weibo = start(LoginActivity.class);
        click(weibo, R.id.bind_weibo_login_btn);
        waitUntil("weibo login", weibo::isFinishing);
        // A different platform and uid create a different member.
        assertNotEquals(first.getUserId(), stored().getUserId());
        assertEquals(Arrays.asList("小红", 2), Arrays.asList(stored().getNickname(), stored().getGender()));

        account("weixin", "wx-openid-7", "小刚", "1");
        LoginActivity noWechat = start(LoginActivity.class);
        click(noWechat, R.id.bind_weixin_login_btn);
        // With "wechat.installed" unset, the button only toasts and the screen stays open.
        assertEquals("你还没有安装微信", toastText());
        assertFalse(noWechat.isFinishing());
        System.setProperty("wechat.installed", "true");
        LoginActivity wechat = start(LoginActivity.class);
        click(wechat, R.id.bind_weixin_login_btn);
        waitUntil("wechat login", wechat::isFinishing);
        assertEquals(Arrays.asList("小刚", 1), Arrays.asList(stored().getNickname(), stored().getGender()));

        // no account signed in: the sign-in is cancelled
        System.clearProperty("umeng.qq.uid");
        LoginActivity cancelled = start(LoginActivity.class);
        click(cancelled, R.id.bind_qq_login_btn);
        assertEquals("取消授权", toastText());
        assertFalse(cancelled.isFinishing());
    }
}
