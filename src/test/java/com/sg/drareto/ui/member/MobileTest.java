/*
 * Tests the three-step mobile change that starts from row 3 of the personal info list.
 * UpdateMobile1Activity checks an SMS code sent to the current mobile, UpdateMobile2Activity takes
 * the new mobile and its own code, and then UpdateMobile3Activity is started. SMS codes are read
 * back from the test server. Logging in with the new and the old mobile confirms the change on the
 * server side. The second test walks each step's local checks and server refusals.
 */
package com.sg.drareto.ui.member;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileTest extends AccountTestBase {

    /**
     * Starts step 1 and requests a code for the current mobile; the next button turning on is the
     * sign the code was sent.
     */
    private static UpdateMobile1Activity oldMobileCodeSent() {
        UpdateMobile1Activity step1 = start(UpdateMobile1Activity.class);
        click(step1, R.id.identify_code_get_btn);
        waitUntil("sms code", () -> step1.findViewById(R.id.next_step_btn).isEnabled());
        return step1;
    }

    @Test
    public void changeTheMobileInThreeStepsAndLogInWithTheNewOne() {
        MemberInfo member = loggedInMember();
        MemberInfoListActivity info = start(MemberInfoListActivity.class);
        ListView list = (ListView) info.findViewById(R.id.list_view);
        // Position 3 of the personal info list is the account row that opens step 1.
        list.performItemClick(null, 3, 3);
        Intent toStep1 = shadowOf(info).getNextStartedActivity();
        assertEquals(UpdateMobile1Activity.class.getName(), toStep1.getComponent().getClassName());

        UpdateMobile1Activity step1 = start(UpdateMobile1Activity.class, toStep1);
        assertEquals("当前手机号：" + member.getMobile(),
                ((TextView) step1.findViewById(R.id.current_mobile_text)).getText().toString());
        // The next button stays off until a code has been requested.
        assertFalse(step1.findViewById(R.id.next_step_btn).isEnabled());
        click(step1, R.id.identify_code_get_btn);
        waitUntil("old mobile's code", () -> step1.findViewById(R.id.next_step_btn).isEnabled());
        assertEquals(View.VISIBLE, step1.findViewById(R.id.message_text).getVisibility());
        type(step1, R.id.captcha_edit, server.lastSmsCode(member.getMobile()));
        click(step1, R.id.next_step_btn);
        // Validation is asynchronous; peek leaves the queued intent in place so next() can take
        // it.
        waitUntil("old code validated", () -> shadowOf(step1).peekNextStartedActivity() != null);

        UpdateMobile2Activity step2 = next(step1, UpdateMobile2Activity.class);
        String mobile = newMobile();
        type(step2, R.id.mobile_edit, mobile);
        click(step2, R.id.identify_code_get_btn);
        // On step 2 the get-code button turning off is the sign the code for the new mobile was
        // sent.
        waitUntil("new mobile's code", () -> !step2.findViewById(R.id.identify_code_get_btn).isEnabled());
        type(step2, R.id.captcha_edit, server.lastSmsCode(mobile));
        click(step2, R.id.next_step_btn);
        waitUntil("mobile changed", () -> mobile.equals(stored().getMobile()));
        assertEquals(UpdateMobile3Activity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        // back to the personal info list, which shows the new mobile
        assertTrue(step1.isFinishing() && step2.isFinishing());
        assertFalse(info.isFinishing());
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains(mobile));

        assertTrue(loginReply(mobile, "secret123").isSuccess());
        // The old mobile no longer logs in, so the server moved the account rather than adding a
        // second number.
        assertFalse(loginReply(member.getMobile(), "secret123").isSuccess());
    }

    @Test
    public void eachStepChecksItsInput() {
        MemberInfo member = loggedInMember();
        MemberInfo other = register(newMobile(), "secret123");
        UpdateMobile1Activity step1 = oldMobileCodeSent();
        // Clicking next with no code typed fails locally with the captcha error.
        click(step1, R.id.next_step_btn);
        assertEquals(text(R.string.captcha_error), dialogText());
        // Types a code that differs from the real one: if the server sent 000000 it types 111111,
        // otherwise 000000.
        type(step1, R.id.captcha_edit, "000000".equals(server.lastSmsCode(member.getMobile())) ? "111111" : "000000");
        click(step1, R.id.next_step_btn);
        waitUntil("wrong code", () -> "验证码错误".equals(toastText()));
        assertEquals(null, shadowOf(step1).getNextStartedActivity());

        UpdateMobile2Activity step2 = start(UpdateMobile2Activity.class);
        // The short number is rejected locally by both buttons before any request.
        type(step2, R.id.mobile_edit, "1390000");
        click(step2, R.id.identify_code_get_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        click(step2, R.id.next_step_btn);
        assertEquals(text(R.string.mobile_error), dialogText());
        // A valid mobile with no code requested yet gives the token error.
        type(step2, R.id.mobile_edit, newMobile());
        click(step2, R.id.next_step_btn);
        assertEquals(text(R.string.token_error), dialogText());
        // The mobile of another registered member is refused by the server.
        type(step2, R.id.mobile_edit, other.getMobile());
        click(step2, R.id.identify_code_get_btn);
        waitUntil("taken mobile", () -> "该号码已被注册，请重新输入。".equals(dialogText()));
        type(step2, R.id.mobile_edit, newMobile());
        click(step2, R.id.identify_code_get_btn);
        waitUntil("new mobile's code", () -> !step2.findViewById(R.id.identify_code_get_btn).isEnabled());
        // A code was sent but none typed, so the captcha error comes next.
        click(step2, R.id.next_step_btn);
        assertEquals(text(R.string.captcha_error), dialogText());
    }
}
