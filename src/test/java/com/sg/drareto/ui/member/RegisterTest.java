/*
 * Tests RegisterActivity: a code request, registration with the SMS code, the stored member and
 * the start of NewMemberActivity. The agreement opens in MyWebViewActivity under its title. A
 * second test runs the checks in the order the screen applies them and ends with the server
 * refusing a wrong code. A third shows that a mobile already registered gets a dialog offering
 * login, whose button finishes the screen.
 */
package com.sg.drareto.ui.member;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sg.drareto.ui.R;
import com.sg.drareto.ui.common.MyWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTestBase {

    /**
     * Starts the screen, types the mobile and requests a code; the register button turning on is
     * the sign the code was sent.
     */
    private static RegisterActivity codeSent(String mobile) {
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.username_edit, mobile);
        click(screen, R.id.identify_code_get_btn);
        Button registerBtn = (Button) screen.findViewById(R.id.register_btn);
        waitUntil("sms code", registerBtn::isEnabled);
        return screen;
    }

    @Test
    public void registerWithTheSmsCodeStoresTheMemberAndOpensTheMemberCentre() {
        String mobile = newMobile();
        RegisterActivity screen = codeSent(mobile);
        assertEquals("验证码已发送", toastText());
        type(screen, R.id.identify_code_edit, server.lastSmsCode(mobile));
        type(screen, R.id.password_edit, "secret123");
        click(screen, R.id.register_btn);
        // stored() stays null until the registration is saved locally.
        waitUntil("registered", () -> stored() != null);
        assertEquals(mobile, stored().getMobile());
        assertEquals("注册成功", toastText());
        // Registration opens the member centre screen.
        assertEquals(NewMemberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the agreement opens in the web screen under its title
        click(screen, R.id.agree_btn);
        MyWebViewActivity agreement = next(screen, MyWebViewActivity.class);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_text)).getText().toString());
        // The WebView shadow records the last loaded URL, which must be the agreement page.
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.my_web_view)).getLastLoadedUrl().endsWith("agreement.html"));
    }

    @Test
    public void registerChecksTheInputInOrder() {
        RegisterActivity none = start(RegisterActivity.class);
        // This number is rejected locally before any code is requested.
        type(none, R.id.username_edit, "2390000000");
        click(none, R.id.identify_code_get_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        // without a code the register button stays off; its own check asks for the code first
        assertFalse(none.findViewById(R.id.register_btn).isEnabled());
        type(none, R.id.username_edit, newMobile());
        click(none, R.id.register_btn);
        // Even with a valid mobile, the register button's check asks for a code first.
        assertEquals(text(R.string.token_error), dialogText());

        String mobile = newMobile();
        RegisterActivity screen = codeSent(mobile);
        // With a code sent, the checks run in order: mobile, empty password, short password, empty
        // code, then the server's answer.
        type(screen, R.id.username_edit, "139");
        click(screen, R.id.register_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        type(screen, R.id.username_edit, mobile);
        click(screen, R.id.register_btn);
        assertEquals(text(R.string.password_error), dialogText());
        // The surrounding spaces do not count, leaving 5 characters, below the 6 required.
        type(screen, R.id.password_edit, " 12345 ");
        click(screen, R.id.register_btn);
        assertEquals(text(R.string.password_less_6_length), dialogText());
        type(screen, R.id.password_edit, "123456");
        click(screen, R.id.register_btn);
        assertEquals(text(R.string.captcha_error), dialogText());
        type(screen, R.id.identify_code_edit, "wrong");
        click(screen, R.id.register_btn);
        waitUntil("refusal", () -> "验证码错误".equals(toastText()));
        // After the server's refusal no member is stored.
        assertNull(stored());
    }

    @Test
    public void anAlreadyRegisteredMobileIsOfferedTheLogin() {
        String mobile = register(newMobile(), "secret123").getMobile();
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.username_edit, mobile);
        click(screen, R.id.identify_code_get_btn);
        // The server refuses a code for a registered mobile and the screen asks whether to log in
        // instead.
        waitUntil("405 dialog", () -> "该号码已注册，是否去登录?".equals(dialogText()));
        // No code was sent, so the register button stays off.
        assertFalse(screen.findViewById(R.id.register_btn).isEnabled());
        Button ok = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals("登录", ok.getText().toString());
        // The dialog's login button finishes the register screen.
        ok.performClick();
        assertTrue(screen.isFinishing());
    }
}
