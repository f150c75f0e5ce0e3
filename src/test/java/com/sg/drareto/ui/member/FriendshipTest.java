/*
 * Robolectric tests that drive another member's page (the NewHisMemberActivity screen and the
 * older HisMemberActivity), the fans and follows lists, member search and the QR scanner against
 * the server behind client(). Members are registered and followed through the app's own requests,
 * and counts are read back from the server with showOf, so each check covers both the screen and
 * the stored state. Network faults are injected by adding interceptors to the shared client:
 * dropNext fails one matching call, and hold stalls every call until its latch is released.
 * Replies arrive asynchronously, so the tests poll with waitUntil before asserting.
 */
package com.sg.drareto.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.AppTestBase;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.friendship.FansMineActivity;
import com.sg.drareto.ui.member.friendship.FollowMineActivity;
import com.sg.drareto.ui.member.friendship.MemberSearchActivity;
import com.sg.drareto.ui.qrcode.QrCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.sg.drareto.ui.member.MemberPageTest.adapterCount;
import static com.sg.drareto.ui.member.MemberPageTest.fragment;
import static com.sg.drareto.ui.member.MemberPageTest.header;
import static com.sg.drareto.ui.member.MemberPageTest.pullUp;
import static com.sg.drareto.ui.member.MemberPageTest.refreshView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Someone else's page, the fans and follows lists, member search and the member QR scan. */
public class FriendshipTest extends AppTestBase {

    /**
     * Interceptors added by dropNext and hold stay on the shared client after the test that added
     * them. Clearing them after every test keeps a pending drop or a held latch from failing or
     * stalling the next test.
     */
    @After
    public void restoreTheNetwork() {
        client().interceptors().clear();
    }

    @Test
    public void hisPageShowsProfileAndRowsAndFollowsAndUnfollowsFromTheHeader() {
        // The viewer must be logged in for the follow icon to send a follow; when logged out, it
        // opens the login screen instead.
        loggedInMember();
        MemberInfo him = register(newMobile(), "secret123");
        postAction(him, 1, "送伞");
        NewHisMemberActivity page = open(him);
        waitUntil("his header", () -> header(page, "actionFragment").contains("关注 0  |  粉丝 0"));
        // The first five header texts are the nickname, the follow and fan counts, then the three
        // tab labels with their counts; the action count is 1 because of the single postAction
        // above.
        assertEquals(Arrays.asList(him.getNickname(), "关注 0  |  粉丝 0", "善行 1", "感悟 0", "瞬间 0"),
                header(page, "actionFragment").subList(0, 5));
        waitUntil("his action", () -> header(page, "actionFragment").contains("送伞"));
        // While the viewer is not following, the icon is icon_follow_true; after a follow it
        // becomes icon_follow_false.
        assertEquals(R.mipmap.icon_follow_true, icon(followIcon(page)));

        followIcon(page).performClick();
        waitUntil("the follow", () -> header(page, "actionFragment").contains("关注 0  |  粉丝 1"));
        assertEquals(R.mipmap.icon_follow_false, icon(followIcon(page)));
        // fanCount asks the server, so this checks that the follow was stored and not only that
        // the header text changed.
        assertEquals(1, fanCount(him));

        // A click while already following does not unfollow at once: it opens a popup list whose
        // row 0 is the confirmation text, and row 1 performs the unfollow.
        followIcon(page).performClick();
        ListView choices = (ListView) latestPopup().getContentView();
        assertEquals("确定不在关注此人?", rows(choices).get(0).get(0));
        choices.performItemClick(null, 1, 0);
        waitUntil("the unfollow", () -> header(page, "actionFragment").contains("关注 0  |  粉丝 0"));
        assertEquals(R.mipmap.icon_follow_true, icon(followIcon(page)));
        assertEquals(0, fanCount(him));

        // On the message tab, adapter rows 1 to 3 are the groups, follows and fans entries; the
        // follows and fans entries open their lists with his user_id.
        MemberPageTest.tab(page, "actionFragment", R.id.message_btn);
        ListView rows = (ListView) fragment(page, "messageFragment").getView().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("TA的群组", "TA的关注", "TA的粉丝"),
                Arrays.asList(rows(rows).get(1).get(0), rows(rows).get(2).get(0), rows(rows).get(3).get(0)));
        rows.performItemClick(null, 1, 0);
        assertEquals("没有加入群组", toastText());
        rows.performItemClick(null, 2, 0);
        assertOpened(page, FollowMineActivity.class, him.getUserId());
        rows.performItemClick(null, 3, 0);
        assertOpened(page, FansMineActivity.class, him.getUserId());
    }

    @Test
    public void loggedOutFollowOpensLoginAndThePageReloadsAfterLogin() {
        MemberInfo me = register(newMobile(), "secret123");
        MemberInfo him = register(newMobile(), "secret123");
        // No one is logged in here; me already follows him, so the header shows one fan and the
        // reload after login must switch the icon.
        follow(me, him);
        // Eleven posts of each kind make each tab need a second page.
        for (int i = 1; i <= 11; i++) {
            postAction(him, 1, "好事" + i);
            postFeeling(him, "感悟" + i);
            MemberPageTest.addMoment(him, "瞬间" + i);
        }
        NewHisMemberActivity page = open(him);
        waitUntil("his header", () -> header(page, "actionFragment").contains("关注 0  |  粉丝 1"));
        assertEquals(R.mipmap.icon_follow_true, icon(followIcon(page)));
        ListView actions = MemberPageTest.list(page);
        // The first pages hold 10 actions, 10 feelings and 8 moments; one pull-up on each tab
        // brings all three to 11.
        waitUntil("his first pages", () -> actions.getAdapter().getCount() == 10
                && adapterCount(page, "feelingFragment") == 10 && adapterCount(page, "momentFragment") == 8);
        pullUp(refreshView(page, "actionFragment", R.id.list_view));
        pullUp(refreshView(page, "feelingFragment", R.id.grid_view));
        pullUp(refreshView(page, "momentFragment", R.id.grid_view));
        waitUntil("his second pages", () -> actions.getAdapter().getCount() == 11
                && adapterCount(page, "feelingFragment") == 11 && adapterCount(page, "momentFragment") == 11);

        followIcon(page).performClick();
        // When logged out, the follow click starts LoginActivity for a result instead of sending a
        // follow.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.username_edit)).setText(me.getMobile());
        ((EditText) loginActivity.findViewById(R.id.password_edit)).setText("secret123");
        loginActivity.findViewById(R.id.login_btn).performClick();
        waitUntil("login", loginActivity::isFinishing);
        // After login, the page reloads; me already follows him, so the icon turns to
        // icon_follow_false without any follow click.
        waitUntil("the reload", () -> icon(followIcon(page)) == R.mipmap.icon_follow_false);
        settle();
        // The reload replaces the paged lists with their first pages (10, 10, 8) instead of
        // keeping the 11 rows loaded by the pull-ups.
        assertEquals(Arrays.asList(10, 10, 8), Arrays.asList(actions.getAdapter().getCount(),
                adapterCount(page, "feelingFragment"), adapterCount(page, "momentFragment")));
    }

    @Test
    public void olderHisPageOpensItsInfoTabAfterAFailedProfileAndIgnoresRepliesAfterItCloses() {
        MemberInfo him = register(newMobile(), "secret123");
        postAction(him, 1, "送伞");
        Intent intent = new Intent().putExtra("user_id", him.getUserId());
        // The first profile fetch throws, so the page has to show the network_error dialog.
        dropNext("/user/show");
        HisMemberActivity page = Robolectric.buildActivity(HisMemberActivity.class, intent).setup().get();
        waitUntil("the failure", () -> page.getString(R.string.network_error).equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioButton) page.findViewById(R.id.message_radio)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(fragment(page, "messageFragment").isHidden());

        // Every request of a second page is held while that page is created and destroyed.
        // Releasing the latch then delivers the replies after the page has closed. The test has no
        // assertion: it passes as long as those late replies raise nothing.
        CountDownLatch slowNetwork = hold();
        Robolectric.buildActivity(HisMemberActivity.class, intent).setup().pause().stop().destroy();
        slowNetwork.countDown();
        settle();
    }

    @Test
    public void hisPageIgnoresALikeReplyThatArrivesAfterItCloses() {
        loggedInMember();
        MemberInfo him = register(newMobile(), "secret123");
        postAction(him, 1, "送伞");
        ActivityController<NewHisMemberActivity> controller = Robolectric.buildActivity(NewHisMemberActivity.class,
                new Intent().putExtra("user_id", him.getUserId())).setup();
        waitUntil("his action", () -> header(controller.get(), "actionFragment").contains("送伞"));
        ListView list = MemberPageTest.list(controller.get());

        CountDownLatch slowNetwork = hold();
        // The row view is taken from the adapter, and its like button is clicked while the network
        // is held. The page is then finished and destroyed before the like reply arrives.
        list.getAdapter().getView(0, null, list).findViewById(R.id.zan_layout).performClick();
        controller.get().finish();
        controller.pause().stop().destroy();
        slowNetwork.countDown();
        settle();
    }

    @Test
    public void olderHisPageTurnedKeepsItsOpenedTabsAndTheOneShown() {
        MemberInfo him = register(newMobile(), "secret123");
        ActivityController<HisMemberActivity> controller = Robolectric.buildActivity(HisMemberActivity.class,
                new Intent().putExtra("user_id", him.getUserId())).setup();
        ((RadioButton) controller.get().findViewById(R.id.feeling_radio)).setChecked(true);
        // Before the recreate, only the action and feeling tabs have been opened. Afterwards,
        // exactly those two fragments exist, the moment tab is never created, and feeling is still
        // the one shown.
        controller.recreate();
        HisMemberActivity page = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, page.getFragmentManager().getFragments().size());
        assertTrue(fragment(page, "actionFragment").isHidden());
        assertFalse(fragment(page, "feelingFragment").isHidden());
    }

    @Test
    public void olderHisPageRetriesAFailedFirstPageOnPullUp() {
        MemberInfo him = register(newMobile(), "secret123");
        postAction(him, 1, "送伞");
        postFeeling(him, "今天很开心");
        MemberPageTest.addMoment(him, "夕阳");
        // This drop is set before the page is built, so it fails the action tab's first page on
        // opening; that is why paths[0] is null.
        dropNext("/welldoing/timeline");
        HisMemberActivity page = Robolectric.buildActivity(HisMemberActivity.class,
                new Intent().putExtra("user_id", him.getUserId())).setup().get();
        int[] tabs = {R.id.action_radio, R.id.feeling_radio, R.id.moment_radio};
        String[] tags = {"actionFragment", "feelingFragment", "momentFragment"};
        String[] paths = {null, "/feeling/timeline", "/moment/timeline"};
        PullToRefreshBase<?> scroll = page.findViewById(R.id.my_scroll_view);
        for (int i = 0; i < tabs.length; i++) {
            // Each later tab gets its first-page call dropped just before its radio is checked, so
            // every tab starts from a failed first page.
            if (paths[i] != null) {
                dropNext(paths[i]);
                ((RadioButton) page.findViewById(tabs[i])).setChecked(true);
            }
            waitUntil("the failed first page", () -> page.getString(R.string.network_error).equals(dialogText()));
            ShadowDialog.getLatestDialog().dismiss();
            // The pull-up on the shared scroll view retries the shown tab's first page; once
            // refreshing stops, that tab holds its one post. The action tab uses list_view, and
            // the others use grid_view.
            pullUp(scroll);
            waitUntil("the retry", () -> !scroll.isRefreshing());
            AdapterView<?> posts = fragment(page, tags[i]).getView().findViewById(i == 0 ? R.id.list_view : R.id.grid_view);
            assertEquals(tags[i], 1, posts.getAdapter().getCount());
        }
    }

    @Test
    public void fansListPagesFollowsBackAndOpensPages() {
        MemberInfo me = loggedInMember();
        // 21 fans: page 1 shows 20, and the pull-up adds the 21st.
        for (int i = 0; i < 21; i++) {
            follow(register(newMobile(), "secret123"), me);
        }
        FansMineActivity fans = Robolectric.buildActivity(FansMineActivity.class).setup().get();
        PullToRefreshListView list = fans.findViewById(R.id.list_view);
        waitUntil("page 1", () -> items(list) == 20);
        pullUp(list);
        waitUntil("page 2", () -> items(list) == 21);
        assertTrue(!list.isRefreshing());

        ListView inner = list.getRefreshableView();
        View row = inner.getAdapter().getView(1, null, inner);
        ImageView followImage = row.findViewById(R.id.follow_img);
        // A fan the viewer does not follow back shows icon_follow_ok. Following back turns it to
        // icon_follow_cancel and sets the viewer's follow count to 1; the confirmed unfollow
        // restores both.
        assertEquals(R.mipmap.icon_follow_ok, icon(followImage));
        followImage.performClick();
        waitUntil("the follow", () -> icon(followImage) == R.mipmap.icon_follow_cancel);
        assertEquals(1, followCount(me));
        followImage.performClick();
        ListView choices = (ListView) latestPopup().getContentView();
        choices.performItemClick(null, 1, 0);
        waitUntil("the unfollow", () -> icon(followImage) == R.mipmap.icon_follow_ok);
        assertEquals(0, followCount(me));

        // Tapping the row opens that fan's page with a positive user_id.
        inner.performItemClick(row, 1, 0);
        Intent his = shadowOf(fans).getNextStartedActivity();
        assertEquals(NewHisMemberActivity.class.getName(), his.getComponent().getClassName());
        assertTrue(his.getIntExtra("user_id", -1) > 0);

        MemberInfo other = register(newMobile(), "secret123");
        follow(me, other);
        // This opens another member's fans list, where me is the only fan. Tapping the viewer's
        // own row opens NewMemberActivity instead of a his-page.
        FansMineActivity hisFans = Robolectric.buildActivity(FansMineActivity.class,
                new Intent().putExtra("user_id", other.getUserId())).setup().get();
        PullToRefreshListView hisList = hisFans.findViewById(R.id.list_view);
        waitUntil("his fans", () -> items(hisList) == 1);
        assertEquals(Collections.singletonList(me.getNickname()), rows(hisList.getRefreshableView()).get(1));
        hisList.getRefreshableView().performItemClick(null, 1, 0);
        assertEquals(NewMemberActivity.class.getName(), shadowOf(hisFans).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followsListPagesUnfollowRemovesTheRowAndAddOpensSearch() {
        MemberInfo me = loggedInMember();
        // 21 follows give a first page of 20 plus one on the pull-up.
        for (int i = 0; i < 21; i++) {
            follow(me, register(newMobile(), "secret123"));
        }
        FollowMineActivity follows = Robolectric.buildActivity(FollowMineActivity.class).setup().get();
        PullToRefreshListView list = follows.findViewById(R.id.list_view);
        waitUntil("page 1", () -> items(list) == 20);
        pullUp(list);
        waitUntil("page 2", () -> items(list) == 21);

        ListView inner = list.getRefreshableView();
        List<String> first = rows(inner).get(1);
        inner.getAdapter().getView(1, null, inner).findViewById(R.id.follow_img).performClick();
        ListView choices = (ListView) latestPopup().getContentView();
        assertEquals("确定不在关注此人?", rows(choices).get(0).get(0));
        choices.performItemClick(null, 1, 0);
        // Unlike the fans list, a confirmed unfollow removes the row: the count goes from 21 to 20
        // on screen and on the server.
        waitUntil("the row's removal", () -> items(list) == 20);
        assertTrue(!rows(inner).contains(first));
        assertEquals(20, followCount(me));

        follows.findViewById(R.id.right_btn).performClick();
        assertEquals(MemberSearchActivity.class.getName(), shadowOf(follows).getNextStartedActivity().getComponent().getClassName());

        // a follow made on someone's page reloads the list from its first page
        NewHisMemberActivity his = open(register(newMobile(), "secret123"));
        waitUntil("his header", () -> header(his, "actionFragment").contains("关注 0  |  粉丝 0"));
        followIcon(his).performClick();
        waitUntil("the follow", () -> icon(followIcon(his)) == R.mipmap.icon_follow_false);
        settle();
        // The server now has 21 follows, but the reloaded list shows only its first page of 20.
        assertEquals(20, items(list));
    }

    @Test
    public void memberSearchListsMatchesAndTheScanRowOpensTheScanner() {
        loggedInMember();
        MemberInfo him = register(newMobile(), "secret123");
        MemberSearchActivity search = Robolectric.buildActivity(MemberSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.list_view);
        // With no keyword, the list holds only the scan row.
        assertEquals(1, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.keyword_edit)).setText(him.getMobile());
        waitUntil("the matches", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(Collections.singletonList("相关用户"), Collections.singletonList(him.getNickname())), rows(list));
        // Position 0 is now the section label, which opens nothing; position 1 is the match.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(search).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        assertOpened(search, NewHisMemberActivity.class, him.getUserId());

        search.findViewById(R.id.keyword_delete_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // the reply to a search that the user has since cleared changes nothing
        ((EditText) search.findViewById(R.id.keyword_edit)).setText(him.getMobile());
        // Clearing right after typing makes the search reply arrive after the clear. The list must
        // stay at the single scan row.
        search.findViewById(R.id.keyword_delete_btn).performClick();
        settle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent scan = shadowOf(search).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        // Extra qr_code_type 2 selects the member scan mode that the scanner test below also uses.
        assertEquals(2, scan.getIntExtra("qr_code_type", 0));
    }

    @Test
    public void aMemberQrCodeThatTheCameraShowsOpensTheirPage() throws Exception {
        loggedInMember();
        MemberInfo him = register(newMobile(), "secret123");
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class,
                new Intent().putExtra("qr_code_type", 2)).setup().get();
        // The scanner's camera is a private field, read by reflection so frames can be fed to its
        // preview callback.
        Field field = QrCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A URL without a userId parameter is rejected with a toast that quotes the whole text.
        shadowOf(camera).invokePreviewCallback(frame("http://127.0.0.1/download?groupless=1", size));
        assertEquals("无法识别的二维码：http://127.0.0.1/download?groupless=1", toastText());

        shadowOf(camera).invokePreviewCallback(frame("http://127.0.0.1/download?userId=" + him.getUserId(), size));
        assertOpened(scanner, NewHisMemberActivity.class, him.getUserId());
        // A member code opens that member's page and finishes the scanner.
        assertTrue(scanner.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The network loses the next call to the path, as a dropped connection does. */
    private static void dropNext(String path) {
        AtomicBoolean dropped = new AtomicBoolean();
        client().interceptors().add(chain -> {
            // compareAndSet lets only the first matching call fail. Later calls, including the
            // app's retry, go through. The match is on the encoded path's suffix, so query strings
            // do not matter.
            if (chain.request().httpUrl().encodedPath().endsWith(path) && dropped.compareAndSet(false, true)) {
                throw new IOException("connection lost");
            }
            return chain.proceed(chain.request());
        });
    }

    /** The network holds every call until the latch is counted down, as a slow one does. */
    private static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        client().interceptors().add(chain -> {
            try {
                // The wait gives up after 15 seconds and proceeds anyway, so a latch that is never
                // counted down delays each call instead of hanging it. An interrupt becomes an
                // IOException, which the app sees as a network failure.
                latch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        });
        return latch;
    }

    /** A camera preview frame (NV21: luminance first) that shows the text as a QR code. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // For a 640x480 preview: side = 480*3/4 = 360; the buffer has 640*480*3/2 = 460800 bytes,
        // of which the first 307200 are luminance; left = 140 and top = 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // The whole buffer starts at 255, so the margin around the code reads as white.
        Arrays.fill(data, (byte) 255);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luminance plane is written, row-major by the preview width; dark
                // modules are 0.
                data[(top + y) * size.width + left + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    private static NewHisMemberActivity open(MemberInfo member) {
        return Robolectric.buildActivity(NewHisMemberActivity.class,
                new Intent().putExtra("user_id", member.getUserId())).setup().get();
    }

    private static ImageView followIcon(Activity page) {
        return fragment(page, "actionFragment").getView().findViewById(R.id.follow_img);
    }

    private static int icon(ImageView image) {
        // The shadow reports the mipmap id the drawable was created from, so icons can be compared
        // with R.mipmap constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertOpened(Activity from, Class<?> screen, int userId) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // after the previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getIntExtra("user_id", -1));
    }

    /** The list's members: its adapter's items, the header rows left out. */
    private static int items(PullToRefreshListView list) {
        ListView inner = list.getRefreshableView();
        // Header and footer views are counted by the adapter, so they are subtracted to leave only
        // member rows.
        return inner.getAdapter().getCount() - inner.getHeaderViewsCount() - inner.getFooterViewsCount();
    }

    private static int fanCount(MemberInfo member) {
        return showOf(member).getFans();
    }

    private static int followCount(MemberInfo member) {
        return showOf(member).getFollows();
    }

    private static com.sg.drareto.model.member.MemberHisInfo showOf(MemberInfo member) {
        // The counts come from a fresh UserShowRequest sent through send, so they reflect the
        // server and not any screen's cache.
        Await<com.sg.drareto.model.member.MemberHisInfoWrapper> callBack = new Await<com.sg.drareto.model.member.MemberHisInfoWrapper>() { };
        com.sg.drareto.internal.impl.member.UserShowRequest request =
                new com.sg.drareto.internal.impl.member.UserShowRequest(callBack, null);
        request.setUserId(member.getUserId());
        return send(callBack, request).getMemberInfo();
    }
}
