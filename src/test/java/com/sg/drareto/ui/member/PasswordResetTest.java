/*
 * Tests password reset over three screens. ResetPwd1Activity takes the mobile and an SMS code,
 * ResetPwd2Activity the new password, and ResetPwd3Activity is started with an avatar extra. A
 * login with the new password must succeed and one with the old password must fail with the
 * server's message. The second test walks the local checks in the order the screens apply them,
 * plus the server's refusals.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;

import com.sg.drareto.ui.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordResetTest extends AccountTestBase {

    /**
     * Starts step 1 for the mobile and requests a code; the get-code button turning off is the
     * sign it was sent.
     */
    private static ResetPwd1Activity codeSent(String mobile) {
        ResetPwd1Activity step1 = start(ResetPwd1Activity.class);
        type(step1, R.id.username_edit, mobile);
        click(step1, R.id.identify_code_get_btn);
        waitUntil("sms code", () -> !step1.findViewById(R.id.identify_code_get_btn).isEnabled());
        return step1;
    }

    @Test
    public void resetInThreeStepsAndTheNewPasswordLogsIn() {
        String mobile = register(newMobile(), "secret123").getMobile();
        ResetPwd1Activity step1 = codeSent(mobile);
        type(step1, R.id.identify_code_edit, server.lastSmsCode(mobile));
        click(step1, R.id.next_step_btn);
        // Step 1 finishes once the server accepts the code; next() takes the intent it started.
        waitUntil("code validated", step1::isFinishing);

        ResetPwd2Activity step2 = next(step1, ResetPwd2Activity.class);
        type(step2, R.id.password_edit, "newpass1");
        click(step2, R.id.submit_btn);
        waitUntil("password reset", step2::isFinishing);
        assertEquals("密码重置成功", toastText());

        Intent avatar = shadowOf(step2).getNextStartedActivity();
        // Step 2 hands step 3 an avatar extra.
        assertTrue(avatar.hasExtra("avatar"));
        ResetPwd3Activity step3 = start(ResetPwd3Activity.class, avatar);
        click(step3, R.id.submit_btn);
        assertTrue(step3.isFinishing());

        assertTrue(loginReply(mobile, "newpass1").isSuccess());
        // The old password is refused with the server's message.
        assertEquals("密码错误", loginReply(mobile, "secret123").getMessage());
    }

    @Test
    public void eachStepChecksItsInput() {
        ResetPwd1Activity step1 = start(ResetPwd1Activity.class);
        // An empty mobile fails locally before any request.
        click(step1, R.id.identify_code_get_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        // the code goes only to a registered mobile
        type(step1, R.id.username_edit, newMobile());
        click(step1, R.id.identify_code_get_btn);
        waitUntil("refusal", () -> "该号码未注册".equals(toastText()));
        click(step1, R.id.next_step_btn);
        // A valid mobile with no code obtained gives the token error.
        assertEquals(text(R.string.token_error), dialogText());

        String mobile = register(newMobile(), "secret123").getMobile();
        ResetPwd1Activity sent = codeSent(mobile);
        // After a code was sent, clearing the mobile still fails the mobile check first.
        type(sent, R.id.username_edit, "");
        click(sent, R.id.next_step_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        type(sent, R.id.username_edit, mobile);
        click(sent, R.id.next_step_btn);
        // With the mobile restored and no code typed, the captcha check fails.
        assertEquals(text(R.string.captcha_error), dialogText());
        // Types a code sure to differ from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(sent, R.id.identify_code_edit, "000000".equals(server.lastSmsCode(mobile)) ? "111111" : "000000");
        click(sent, R.id.next_step_btn);
        waitUntil("wrong code", () -> "验证码错误".equals(toastText()));
        assertFalse(sent.isFinishing());

        ResetPwd2Activity step2 = start(ResetPwd2Activity.class);
        click(step2, R.id.submit_btn);
        assertEquals(text(R.string.password_error), dialogText());
        // The surrounding spaces do not count: 5 characters remain, below the 6 required.
        type(step2, R.id.password_edit, "  abc12  ");
        click(step2, R.id.submit_btn);
        assertEquals(text(R.string.password_less_6_length), dialogText());
        // No further screen starts when a check fails.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }
}
