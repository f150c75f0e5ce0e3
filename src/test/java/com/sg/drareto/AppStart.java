package com.sg.drareto;

import android.widget.ListView;

import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;

import org.junit.Test;

import java.util.List;

/**
 * README's start command: starts the server stand-in, gives it two members and their actions and likes
 * through the app's own requests, then starts the app as Android does (MyApplication, then MainActivity)
 * and prints what the home screen shows. Not part of the test run (its name matches no test pattern).
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        MemberInfo first = register("13800000001", "secret123");
        MemberInfo second = register("13800000002", "secret123");
        int action = postAction(first, 1, "扶老人过马路");
        postAction(second, 3, "给灾区捐款");
        likeAction(second, action);

        MainActivity activity = launchApp();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        waitUntil("the home screen", () -> list.getAdapter().getCount() > 2);
        System.out.println("== home screen, server stand-in at " + server.baseUrl());
        System.out.println("shown: " + screenTexts(activity));
        List<List<String>> rows = rows(list);
        for (int i = 2; i < rows.size(); i++) {
            System.out.println("row " + i + ": " + rows.get(i));
        }
    }
}
