/*
 * Checks that the launched home shows its header totals, member rank and moving-action rows as
 * computed from posts and likes on the test server. It also checks that the totals are refreshed
 * when the screen is recreated, and that an HTML error page served in place of the index reply
 * ends in the network-failure dialog.
 */
package com.sg.drareto.ui;

import android.content.Intent;
import android.widget.ListView;

import com.sg.drareto.AppTestBase;
import com.sg.drareto.model.member.MemberInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void appStartsAsAndroidStartsItOnTheLaidOutHomeScreen() {
        MainActivity activity = launchApp();
        assertTrue(activity.getApplication() instanceof MyApplication);
        waitUntil("home header", () -> screenTexts(activity).contains("全民总善行"));
        List<String> shown = screenTexts(activity);
        assertEquals("善行", shown.get(0));
        assertTrue(shown.containsAll(Arrays.asList("全民总善行", "次", "全民善行大使", "人")));
    }

    @Test
    public void homeShowsTheTotalsAndRankingsComputedFromPostsAndLikes() {
        // First posts two actions and second posts one, giving totals of 3 actions and 2 members.
        // Both like the first action, so it leads the moving list with 2 likes. The rank reads
        // place, nickname and count: 1, first, 2, then 2, second, 1.
        MemberInfo first = register("13900000001", "secret123");
        MemberInfo second = register("13900000002", "secret123");
        int helped = postAction(first, 1, "扶老人过马路");
        postAction(first, 2, "捡起路边的垃圾");
        postAction(second, 3, "给灾区捐款");
        likeAction(second, helped);
        likeAction(first, helped);

        MainActivity activity = launchApp();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The list and the header load separately, so the test waits for both the rows and the
        // total "3".
        waitUntil("index rows", () -> list.getAdapter().getCount() > 2);
        waitUntil("header", () -> screenTexts(activity).contains("3"));
        // welldoings then users, with their units, on the header pager; then the member rank: most
        // actions first, each with its place, nickname and count
        assertEquals(Arrays.asList("善行", "全民总善行", "3", "次", "全民善行大使", "2", "人",
                "最具正能量善行大使", "1", "用户0001", "2", "2", "用户0002", "1"), screenTexts(activity).subList(0, 14));
        // Row 2 is the moving-actions title, and the action rows follow from row 3 on.
        List<List<String>> rows = rows(list);
        assertEquals("最感人的善行", rows.get(2).get(0));
        // the moving actions, most liked first
        assertTrue(rows.get(3).toString(), rows.get(3).containsAll(Arrays.asList("用户0001", "扶老人过马路", "2")));
        assertTrue(rows.get(4).contains("给灾区捐款"));
        assertTrue(rows.get(5).contains("捡起路边的垃圾"));
        // the closing row is a blank spacer
        assertEquals(Arrays.asList(), rows.get(rows.size() - 1));
    }

    @Test
    public void theHeaderShowsTheNewTotalsAfterTheScreenIsRecreated() {
        MemberInfo member = register("13900000001", "secret123");
        postAction(member, 1, "扶老人过马路");
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitUntil("header", () -> screenTexts(controller.get()).contains("全民总善行"));
        // Index 2 of the screen texts is the total action count.
        assertEquals("1", screenTexts(controller.get()).get(2));

        postAction(member, 2, "捡起路边的垃圾");
        controller.recreate();
        waitUntil("header again", () -> screenTexts(controller.get()).contains("全民总善行"));
        assertEquals(Arrays.asList("善行", "全民总善行", "2", "次", "全民善行大使", "1", "人"),
                screenTexts(controller.get()).subList(0, 7));
    }

    @Test
    public void anErrorPageInsteadOfTheIndexReplyShowsTheNetworkFailure() throws Exception {
        // the server's gateway answers the index with its own error page
        Field field = ApiServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        String path = new URL(server.baseUrl()).getPath() + "/api/v1/index";
        http.createContext(path, exchange -> {
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        try {
            launchApp();
            waitUntil("network failure", () -> "网络连接失败，请稍后重试".equals(dialogText()));
        } finally {
            // The context is removed even if the wait fails, so the normal index handler serves
            // again afterwards.
            http.removeContext(path);
        }
    }
}
