package com.sg.drareto.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sg.drareto.AppTestBase;
import com.sg.drareto.internal.impl.member.LoginRequest;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;
import com.sg.drareto.utils.PreferencesUtils;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import static org.robolectric.Shadows.shadowOf;

/** Screen helpers shared by the account tests: start a screen, type, click, read the app's dialogs and toasts. */
abstract class AccountTestBase extends AppTestBase {

    private static final List<Activity> STARTED = new ArrayList<>();

    /**
     * The code screens' resend countdowns run on a java.util.Timer that outlives the screen (only some
     * screens cancel it in onDestroy); stop them so their ticks don't reach the next test's main looper.
     */
    @After
    public void stopCountdowns() throws Exception {
        for (Activity activity : STARTED) {
            for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.getType() == Timer.class && field.get(activity) != null) {
                        ((Timer) field.get(activity)).cancel();
                    }
                }
            }
        }
        STARTED.clear();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        STARTED.add(activity);
        return activity;
    }

    /** Starts the screen that the activity asked Android to open, checking it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Every text of every row of the list, in order. */
    static List<String> shown(AdapterView<?> list) {
        List<String> shown = new ArrayList<>();
        rows(list).forEach(shown::addAll);
        return shown;
    }

    static String text(int resId) {
        return context().getString(resId);
    }

    /** The server's answer to a login with this mobile and password, through the app's login request. */
    static MemberInfoWrapper loginReply(String mobile, String password) {
        Await<MemberInfoWrapper> callBack = new Await<MemberInfoWrapper>() { };
        LoginRequest request = new LoginRequest(callBack);
        request.setMobile(mobile);
        request.setPassword(password);
        return send(callBack, request);
    }

    static MemberInfo stored() {
        return PreferencesUtils.getObject(context(), "member_info");
    }
}
