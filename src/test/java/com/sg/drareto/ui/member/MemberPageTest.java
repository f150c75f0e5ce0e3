/*
 * Tests NewMemberActivity under Robolectric against the test server. A logged-out start hands off
 * to LoginActivity and comes back, and a logged-in page shows a profile header and four fragments
 * tagged actionFragment, feelingFragment, momentFragment and messageFragment. Each test first
 * seeds data through server requests (actions, feelings, moments, follows), then builds the
 * activity and waits for the asynchronous loads before asserting on the fragments' views. The
 * static helpers at the end find fragments by those tags, read texts and adapter counts from their
 * views, click a tab button and drain the main looper. They also drive the pull-to-refresh
 * library's load-more path by reflection. The tests pass tab() the fragment shown at that moment
 * as the source of the button.
 */
package com.sg.drareto.ui.member;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sg.drareto.AppTestBase;
import com.sg.drareto.internal.impl.moment.MomentAddRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.ActionDetailActivity;
import com.sg.drareto.ui.group.GroupMainActivity;
import com.sg.drareto.ui.member.friendship.FansMineActivity;
import com.sg.drareto.ui.member.friendship.FollowMineActivity;
import com.sg.drareto.ui.moment.MomentDetailActivity;
import com.sg.drareto.ui.settings.SettingsIndexActivity;
import com.sg.drareto.views.PhotoPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own member page (NewMemberActivity) and its four tabs. */
public class MemberPageTest extends AppTestBase {

    @Test
    public void loggedOutOpensLoginAndComesBackToThePage() {
        // The member is registered but not logged in, so the page has no stored login to start
        // from.
        MemberInfo member = register(newMobile(), "secret123");
        NewMemberActivity page = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        // With no login the page finishes at once and starts the login screen instead of showing
        // its tabs.
        assertTrue(page.isFinishing());
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // LoginActivity is built from the very intent the page started, so any extras the page put
        // on it are present when the return target is checked below.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.username_edit)).setText(member.getMobile());
        ((EditText) loginActivity.findViewById(R.id.password_edit)).setText("secret123");
        loginActivity.findViewById(R.id.login_btn).performClick();
        // Login is asynchronous; the login screen finishing is taken as the sign that it
        // succeeded.
        waitUntil("login", loginActivity::isFinishing);
        Intent back = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(NewMemberActivity.class.getName(), back.getComponent().getClassName());

        // The page is rebuilt from the intent the login screen started, now with a stored login,
        // and the nickname appears only once the header has loaded.
        NewMemberActivity again = Robolectric.buildActivity(NewMemberActivity.class, back).setup().get();
        waitUntil("the page's header", () -> header(again, "actionFragment").contains(member.getNickname()));
    }

    @Test
    public void headerShowsTheProfileAndTheTabsAndRowsOpenTheirScreens() {
        MemberInfo me = loggedInMember();
        MemberInfo other = register(newMobile(), "secret123");
        postAction(me, 1, "扶老人过马路");
        postAction(me, 2, "捡垃圾");
        postFeeling(me, "今天很开心");
        addMoment(me, "夕阳");
        // The mutual follow gives one follow and one fan, the source of the counts line whose
        // double spaces around the bar are part of the expected text.
        follow(me, other);
        follow(other, me);

        NewMemberActivity page = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        waitUntil("the header", () -> header(page, "actionFragment").contains("关注 1  |  粉丝 1"));
        // The first six header texts in order: nickname, follow and fan counts, then 2 actions, 1
        // feeling, 1 moment, and the profile label.
        assertEquals(Arrays.asList(me.getNickname(), "关注 1  |  粉丝 1", "善行 2", "感悟 1", "瞬间 1", "资料"),
                header(page, "actionFragment").subList(0, 6));
        // rows(list(page)) reads the adapter without the list header, so 2 means exactly the two
        // posted actions.
        waitUntil("my actions", () -> rows(list(page)).size() == 2);

        tab(page, "actionFragment", R.id.feeling_btn);
        assertVisibleOnly(page, "feelingFragment");
        waitUntil("my feelings", () -> adapterCount(page, "feelingFragment") == 1);
        tab(page, "feelingFragment", R.id.moment_btn);
        assertVisibleOnly(page, "momentFragment");
        waitUntil("my moments", () -> adapterCount(page, "momentFragment") == 1);
        tab(page, "momentFragment", R.id.message_btn);
        assertVisibleOnly(page, "messageFragment");

        // The message tab's list has a header at position 0, so its four menu rows are positions 1
        // to 4, hence subList(1, 5) and the click at i + 1.
        ListView mine = (ListView) fragment(page, "messageFragment").getView().findViewById(R.id.list_view);
        Class<?>[] screens = {MemberInfoListActivity.class, GroupMainActivity.class, FollowMineActivity.class, FansMineActivity.class};
        assertEquals(Arrays.asList(Collections.singletonList("个人资料"), Collections.singletonList("我的群组"),
                Collections.singletonList("我的关注"), Collections.singletonList("我的粉丝")), rows(mine).subList(1, 5));
        for (int i = 0; i < screens.length; i++) {
            mine.performItemClick(null, i + 1, 0);
            // getNextStartedActivity removes the intent it returns, so each loop turn sees only
            // the screen opened by its own click.
            assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        page.findViewById(R.id.right_btn).performClick();
        assertEquals(SettingsIndexActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myActionsPageUpLikeAndOpenPhotoAndDetail() {
        MemberInfo me = loggedInMember();
        for (int i = 1; i <= 11; i++) {
            postAction(me, 1, "好事" + i);
        }
        NewMemberActivity page = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        ListView list = list(page);
        // Eleven posts and a first page of ten rows, newest first: row 0 is the eleventh post, and
        // index 2 of its texts is the content.
        waitUntil("page 1", () -> rows(list).size() == 10);
        assertEquals("好事11", rows(list).get(0).get(2));
        // Pulling up loads the second page; with one post left the list grows to 11, the spinner
        // stops and the mode becomes DISABLED, which marks that no pages remain.
        pullUp(refreshView(page, "actionFragment", R.id.list_view));
        waitUntil("page 2", () -> rows(list).size() == 11);
        assertFalse(refreshView(page, "actionFragment", R.id.list_view).isRefreshing());
        assertEquals(PullToRefreshBase.Mode.DISABLED, refreshView(page, "actionFragment", R.id.list_view).getMode());

        // getView with a null convertView builds a standalone row bound to item 0; the like click
        // updates this same view's count to "1".
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.zan_layout).performClick();
        waitUntil("the like", () -> "1".equals(((TextView) row.findViewById(R.id.zan_num_text)).getText().toString()));

        // The inner list counts its header views in its positions, unlike rows(list(page)), which
        // reads the wrapped adapter.
        ListView inner = ((PullToRefreshBase<ListView>) refreshView(page, "actionFragment", R.id.list_view)).getRefreshableView();
        inner.performItemClick(null, 2, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());

        ((NewMineActionFragment) fragment(page, "actionFragment")).showPhotoWithPosition(Collections.singletonList(server.baseUrl() + "/p.png"), 0);
        assertTrue(latestPopup() instanceof PhotoPopupWindow);
    }

    @Test
    public void longPressDeletesOwnFeelingAfterConfirmAndLowersTheCount() {
        MemberInfo me = loggedInMember();
        postFeeling(me, "第一条");
        postFeeling(me, "第二条");
        NewMemberActivity page = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        tab(page, "actionFragment", R.id.feeling_btn);
        waitUntil("my feelings", () -> adapterCount(page, "feelingFragment") == 2);
        // The feeling fragment's own header shows the count, checked again after the delete.
        waitUntil("the count", () -> header(page, "feelingFragment").contains("感悟 2"));

        AdapterView<?> grid = ((PullToRefreshBase<AdapterView<?>>) refreshView(page, "feelingFragment", R.id.grid_view)).getRefreshableView();
        int first = 0;
        // The grid mixes header cells with feelings, so the first FeelingInfo position is
        // searched; the wait for two feelings above ensures the loop ends.
        while (!(grid.getItemAtPosition(first) instanceof com.sg.drareto.model.feeling.FeelingInfo)) {
            first++;
        }
        // The long-click listener is called directly with a null view; it opens a popup whose
        // content is a ListView of choices.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, first, 0);
        PopupWindow popup = latestPopup();
        ListView choices = (ListView) popup.getContentView();
        // Row 0 holds the confirmation question and row 1, clicked next, confirms the delete.
        assertEquals("确定要删除该条感悟吗？此操作不可逆。", rows(choices).get(0).get(0));
        choices.performItemClick(null, 1, 0);
        waitUntil("the delete", () -> adapterCount(page, "feelingFragment") == 1);
        assertTrue(header(page, "feelingFragment").contains("感悟 1"));
        // After switching back, the action fragment's header must also show the lowered count, so
        // the count is not kept only in the feeling tab.
        tab(page, "feelingFragment", R.id.action_btn);
        assertTrue(header(page, "actionFragment").contains("感悟 1"));
    }

    @Test
    public void myMomentsPageUpEndsTheSpinnerAndOpenDetail() {
        MemberInfo me = loggedInMember();
        for (int i = 1; i <= 9; i++) {
            addMoment(me, "瞬间" + i);
        }
        NewMemberActivity page = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        tab(page, "actionFragment", R.id.moment_btn);
        // Nine moments and a first page of eight cells.
        waitUntil("page 1", () -> adapterCount(page, "momentFragment") == 8);
        PullToRefreshBase<?> grid = refreshView(page, "momentFragment", R.id.grid_view);
        // Before the last page arrives only a pull from the end is allowed.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, grid.getMode());
        pullUp(grid);
        waitUntil("page 2", () -> adapterCount(page, "momentFragment") == 9);
        assertFalse(grid.isRefreshing());
        // The second page holds one moment, so loading stops: the spinner ends and the mode
        // becomes DISABLED.
        assertEquals(PullToRefreshBase.Mode.DISABLED, grid.getMode());
        Dialog waiting = ShadowDialog.getLatestDialog();
        // A null latest dialog means no waiting dialog was shown; otherwise it must be closed by
        // now.
        assertTrue(waiting == null || !waiting.isShowing());

        AdapterView<?> inner = (AdapterView<?>) grid.getRefreshableView();
        inner.performItemClick(null, 1, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void thePageTurnedKeepsItsFourTabsAndTheOneShown() {
        loggedInMember();
        ActivityController<NewMemberActivity> controller = Robolectric.buildActivity(NewMemberActivity.class).setup();
        tab(controller.get(), "actionFragment", R.id.feeling_btn);
        // recreate() runs the destroy and restore cycle of a configuration change on the same
        // controller.
        controller.recreate();
        NewMemberActivity page = controller.get();
        // Idling the main looper lets the restored fragments attach before they are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly four fragments after recreation means the restored ones are reused, not added a
        // second time alongside new ones.
        assertEquals(4, page.getFragmentManager().getFragments().size());
        assertVisibleOnly(page, "feelingFragment");
    }

    // ---------------------------------------------------------------- helpers

    static void addMoment(MemberInfo member, String content) {
        // The Await instance is the request's callback; send() returns the reply, which must
        // report success.
        Await<EntityWrapper> callBack = new Await<EntityWrapper>() { };
        MomentAddRequest request = new MomentAddRequest(callBack, member);
        request.setContent(content);
        assertTrue(send(callBack, request).isSuccess());
    }

    static Fragment fragment(Activity page, String tag) {
        // Returns null when no fragment carries the tag.
        return page.getFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the header that the tab's fragment shows. */
    static java.util.List<String> header(Activity page, String tag) {
        Fragment fragment = fragment(page, tag);
        // An empty list when the fragment or its view does not exist yet lets waitUntil conditions
        // poll before the page is built.
        return fragment == null || fragment.getView() == null ? Collections.emptyList()
                : texts(fragment.getView());
    }

    static void tab(Activity page, String from, int tabId) {
        fragment(page, from).getView().findViewById(tabId).performClick();
        // Idling the main looper runs the tab switch's pending work before the caller asserts on
        // visibility.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void assertVisibleOnly(Activity page, String tag) {
        for (String each : new String[]{"actionFragment", "feelingFragment", "momentFragment", "messageFragment"}) {
            // Exactly the named fragment is not hidden; the assertion message names the tag being
            // checked, and every one of the four tags must have a fragment.
            assertEquals(each, each.equals(tag), !fragment(page, each).isHidden());
        }
    }

    static PullToRefreshBase<?> refreshView(Activity page, String tag, int id) {
        // The id must belong to a pull-to-refresh view, otherwise the cast fails.
        return (PullToRefreshBase<?>) fragment(page, tag).getView().findViewById(id);
    }

    /** The tab's posts: the grid's items that are not header cells. */
    static int adapterCount(Activity page, String tag) {
        AdapterView<?> grid = (AdapterView<?>) refreshView(page, tag, R.id.grid_view).getRefreshableView();
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Null items are the header cells and are skipped: an adapter of 3 with one null cell
            // counts 2.
            count += grid.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return count;
    }

    /** The action tab's list adapter rows (the header excluded). */
    static ListView list(Activity page) {
        return new ListView(page) {
            {
                // The instance initializer gives a detached ListView the adapter wrapped inside
                // the HeaderViewListAdapter, so with two actions the inner list has 3 items and
                // this one 2.
                setAdapter(((android.widget.HeaderViewListAdapter) ((ListView) ((PullToRefreshBase<?>) refreshView(page, "actionFragment", R.id.list_view))
                        .getRefreshableView()).getAdapter()).getWrappedAdapter());
            }
        };
    }

    /** What the library does when the user releases a pull from the list's end: REFRESHING, then the listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullUp(PullToRefreshBase<?> view) {
        try {
            // setState is not public in the library, so it is looked up by its exact signature
            // (State, boolean[]) and made accessible.
            Method setState = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
            setState.setAccessible(true);
            setState.invoke(view, PullToRefreshBase.State.REFRESHING, new boolean[]{true});
            // The listener the fragment registered is read from the library's private field and
            // onPullUpToRefresh is called directly, so the load-more code runs without touch
            // events.
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            listener.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2) listener.get(view)).onPullUpToRefresh((PullToRefreshBase) view);
        } catch (ReflectiveOperationException e) {
            // A field or method absent from the library in use fails the test with AssertionError.
            throw new AssertionError(e);
        }
    }
}
