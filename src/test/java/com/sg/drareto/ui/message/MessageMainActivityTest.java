/*
 * Robolectric tests for the message screen. Each test builds server-side state through helper
 * requests (registrations, follows, group applications, announcements), then starts
 * MessageMainActivity and waits for its list to load. It then drives taps and pulls and checks
 * both the rows and the resulting server state. Rows are read two ways: messageRows rebuilds every
 * row from the adapter with no recycled view, while rowView forces a layout pass and returns the
 * child on screen, so state kept only on a shown view and not in the adapter's data shows up as a
 * mismatch. The notice and system tabs share one PullToRefreshListView, so the row count after a
 * tab switch shows which tab's data is loaded.
 */
package com.sg.drareto.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.AppTestBase;
import com.sg.drareto.internal.impl.group.GroupAcceptRequest;
import com.sg.drareto.internal.impl.group.GroupApplyRequest;
import com.sg.drareto.internal.impl.group.GroupPersonRequest;
import com.sg.drareto.internal.impl.message.MessageNoticeRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupPersonInfo;
import com.sg.drareto.model.group.GroupPersonWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.message.MessageNoticeInfo;
import com.sg.drareto.model.message.MessageNoticeWrapper;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupDetailActivity;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.NewHisMemberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageMainActivityTest extends AppTestBase {

    @Test
    public void tabsShowTheUnreadBadgesAndPageThroughTheNotices() {
        // Eleven followers give eleven follow notices, one more than the ten rows of the first
        // page, so the load-more pull below adds exactly one row (10 then 11).
        MemberInfo me = loggedInMember();
        for (int i = 0; i < 11; i++) {
            follow(register(newMobile(), "secret123"), me);
        }
        // Two announcements give the system badge of "2" asserted below and the two rows the
        // system tab later shows.
        server.announce(me.getUserId(), 0, 1, "公告一", "<p>第一条</p>");
        server.announce(me.getUserId(), 0, 4, "回首页", "去首页");

        MessageMainActivity activity = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list_view);
        TextView systemNum = (TextView) activity.findViewById(R.id.system_num_text);
        waitUntil("first notice page", () -> messageRows(list).size() == 10 && systemNum.getVisibility() == View.VISIBLE);
        // the open tab shows no badge; the other shows the stand-in's unread count
        assertEquals(View.GONE, activity.findViewById(R.id.notice_num_text).getVisibility());
        assertEquals("2", systemNum.getText().toString());
        assertTrue(messageRows(list).get(0).toString(), messageRows(list).get(0).contains("关注了你,快去看看吧>>"));
        // BOTH lets the list take both the refresh and the load-more drag while more pages may
        // remain; once the second page brings the count to 11 of 11, the mode drops to
        // PULL_FROM_START.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // Dragging up past the end loads the next page.
        pull(list, false);
        waitUntil("second page", () -> messageRows(list).size() == 11);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // Dragging down reloads from page one, which replaces the rows, so the count falls back to
        // 10; waiting for isRefreshing to turn false proves the refresh finished.
        pull(list, true);
        waitUntil("refreshed first page", () -> messageRows(list).size() == 10 && !list.isRefreshing());

        // The badge is cleared on the tap itself, before any load, which is why it is asserted
        // without waiting.
        activity.findViewById(R.id.system_layout).performClick();
        assertEquals(View.GONE, systemNum.getVisibility());
        waitUntil("system messages", () -> messageRows(list).size() == 2);
        assertTrue(messageRows(list).get(0).contains("去首页快去看看吧>>"));
        String announcement = messageRows(list).get(1).toString();
        // The announcement row carries its title and its body with the HTML tags removed, so "<p>"
        // must not appear in any text of the row.
        assertTrue(announcement, announcement.contains("公告一") && announcement.contains("第一条") && !announcement.contains("<p>"));

        // a new follower while the system tab is open: the notice badge counts only it
        follow(register(newMobile(), "secret123"), me);
        // The "type" extra "1" opens the screen on the system tab; the twelve follow notices
        // exist, but the badge shows 1, so the notices seen on the earlier visit no longer count.
        MessageMainActivity again = Robolectric.buildActivity(MessageMainActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        TextView noticeNum = (TextView) again.findViewById(R.id.notice_num_text);
        PullToRefreshListView againList = (PullToRefreshListView) again.findViewById(R.id.list_view);
        // The system tab here shows the same two announcements as before.
        waitUntil("notice badge", () -> noticeNum.getVisibility() == View.VISIBLE && messageRows(againList).size() == 2);
        assertEquals("1", noticeNum.getText().toString());
        again.findViewById(R.id.notice_layout).performClick();
        assertEquals(View.GONE, noticeNum.getVisibility());
        // Back on the notice tab the list shows the first page, ten of the twelve follow notices.
        waitUntil("notices", () -> messageRows(againList).size() == 10);
    }

    @Test
    public void loggedOutTheScreenOpensLoginAndLoadsAfterIt() {
        String mobile = newMobile();
        MemberInfo me = register(mobile, "secret123");
        follow(register(newMobile(), "secret123"), me);

        // No member is logged in, so setup starts LoginActivity at once instead of loading.
        MessageMainActivity activity = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.username_edit)).setText(mobile);
        ((EditText) loginActivity.findViewById(R.id.password_edit)).setText("secret123");
        // The login is completed on the separately built login screen; the wait then runs on the
        // first activity's list, which loads without getting an activity result.
        loginActivity.findViewById(R.id.login_btn).performClick();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list_view);
        // One follow gives exactly one notice.
        waitUntil("notices after login", () -> messageRows(list).size() == 1);
        assertTrue(messageRows(list).get(0).contains("关注了你,快去看看吧>>"));
    }

    @Test
    public void acceptingAnApplicationJoinsTheApplicantAndOpensTheGroup() {
        MemberInfo owner = loggedInMember();
        int groupId = createGroup(owner, "晨跑队");
        MemberInfo applicant = register(newMobile(), "secret123");
        // The application becomes the single notice in the owner's list.
        apply(applicant, groupId, "想一起跑步");

        MessageMainActivity activity = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list_view);
        waitUntil("application", () -> messageRows(list).size() == 1);
        assertTrue(messageRows(list).get(0).containsAll(Arrays.asList("申请加入晨跑队：想一起跑步", "拒绝", "同意")));

        // The tap goes to the row on screen, because the buttons' listeners belong to that view
        // and not to a rebuilt one.
        rowView(list, 0).findViewById(R.id.agree_btn).performClick();
        // The accept request finishes asynchronously, so the test waits for the started activity
        // instead of reading it at once.
        waitUntil("accepted", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(groupId, detail.getIntExtra("group_id", 0));
        // The member list gives the owner first and then the new member.
        assertEquals(Arrays.asList(owner.getUserId(), applicant.getUserId()), memberIds(owner, groupId));
        // Both the rebuilt row and the shown row must hide the buttons and show the agree mark, so
        // the result lives in the adapter's data and survives a redraw.
        assertAgreeRefuseGoneAndMark(list, R.mipmap.message_status_agree);
        assertTrue(noticeContents(applicant).contains("群主已同意你加入晨跑队"));
    }

    @Test
    public void refusingNeedsAReasonThenMarksTheRowForGoodAndTellsTheApplicant() {
        MemberInfo owner = loggedInMember();
        int groupId = createGroup(owner, "读书会");
        MemberInfo applicant = register(newMobile(), "secret123");
        apply(applicant, groupId, "爱读书");

        MessageMainActivity activity = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list_view);
        waitUntil("application", () -> messageRows(list).size() == 1);

        rowView(list, 0).findViewById(R.id.refuse_btn).performClick();
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty reason only shows a prompt dialog and sends nothing, which is
        // why the applicant still has no notices.
        reasonDialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入内容"));
        assertTrue(noticeContents(applicant).isEmpty());

        // After the empty attempt the row still offers the refuse button.
        rowView(list, 0).findViewById(R.id.refuse_btn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.content_edit)).setText("人数已满");
        again.findViewById(R.id.btn_ok).performClick();
        waitUntil("refused", () -> noticeContents(applicant).size() == 1);
        // The refusal completes asynchronously, so the mark is awaited on the shown row before
        // both views are checked.
        waitUntil("refuse mark", () -> rowView(list, 0).findViewById(R.id.status_img).getVisibility() == View.VISIBLE);
        // a redraw of the row (scrolling) keeps the refuse mark and offers no buttons again
        assertAgreeRefuseGoneAndMark(list, R.mipmap.message_status_refuse);
        assertEquals("群主拒绝了你的入群申请：人数已满", noticeContents(applicant).get(0));
        // The owner stays the only member after a refusal.
        assertEquals(Arrays.asList(owner.getUserId()), memberIds(owner, groupId));
    }

    @Test
    public void linksOpenTheGroupTheMemberHomeTheHomeGroupAndTheAnnouncement() {
        MemberInfo me = loggedInMember();
        MemberInfo friend = register(newMobile(), "secret123");
        follow(friend, me);
        int groupId = createGroup(friend, "环保小队");
        apply(me, groupId, null);
        accept(friend, groupId);
        server.announce(me.getUserId(), groupId, 5, "环保小队", "群里有新动态");
        server.announce(me.getUserId(), 0, 4, "首页", "去首页");
        server.announce(me.getUserId(), 0, 2, "新版公告", "<p>新版<b>上线</b></p>");

        MessageMainActivity activity = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list_view);
        // The notice tab holds only those two notices; the three announcements belong to the
        // system tab.
        waitUntil("notices", () -> messageRows(list).size() == 2);
        // newest first: the accept notice (go and look at the group), then the follow
        clickLink(list, 0);
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(groupId, group.getIntExtra("group_id", 0));
        // The follow row's link opens the follower's member page with that follower's user_id.
        clickLink(list, 1);
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHisMemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(friend.getUserId(), member.getIntExtra("user_id", 0));

        activity.findViewById(R.id.system_layout).performClick();
        waitUntil("system messages", () -> messageRows(list).size() == 3);
        ListView listView = list.getRefreshableView();
        // The ListView counts the pull-to-refresh header in item positions, so adding
        // getHeaderViewsCount makes this the click on message 0, the newest announcement.
        listView.performItemClick(rowView(list, 0), listView.getHeaderViewsCount(), 0);
        Intent announcement = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), announcement.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, announcement).setup().get();
        assertEquals("新版公告", ((TextView) detail.findViewById(R.id.message_title_text)).getText().toString());
        // The detail screen shows the body with its tags removed; trim drops the whitespace left
        // around the text.
        assertEquals("新版上线", ((TextView) detail.findViewById(R.id.content_text)).getText().toString().trim());

        // The home screen is launched and loaded first because the last system row, the one
        // announced with the group's id, acts on it: the tap finishes the message screen and sets
        // home's title to the group name.
        MainActivity home = launchApp();
        waitUntil("home", () -> screenTexts(home).contains("全民总善行"));
        clickLink(list, 2);
        assertTrue(activity.isFinishing());
        assertEquals("环保小队", ((TextView) home.findViewById(R.id.title_text)).getText().toString());

        // A second screen is opened on the system tab, where row 1 is the announcement with no
        // group; its link finishes the screen and starts no activity.
        MessageMainActivity second = Robolectric.buildActivity(MessageMainActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        PullToRefreshListView secondList = (PullToRefreshListView) second.findViewById(R.id.list_view);
        waitUntil("system messages", () -> messageRows(secondList).size() == 3);
        clickLink(secondList, 1);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private static void apply(MemberInfo member, int groupId, String reason) {
        Await<EntityWrapper> callBack = new Await<EntityWrapper>() { };
        GroupApplyRequest request = new GroupApplyRequest(callBack, member);
        request.setGroupId(groupId);
        // A null reason is allowed, as the link test sends.
        request.setReason(reason);
        assertTrue(send(callBack, request).isSuccess());
    }

    /** The owner accepts the newest application, as the notice's agree button does. */
    private static void accept(MemberInfo owner, int groupId) {
        Await<EntityWrapper> callBack = new Await<EntityWrapper>() { };
        GroupAcceptRequest request = new GroupAcceptRequest(callBack, owner);
        request.setGroupId(String.valueOf(groupId));
        // The newest notice of the owner is taken as the application to accept, so this needs the
        // application to be the owner's most recent notice.
        request.setApplyId(notices(owner).get(0).getId());
        assertTrue(send(callBack, request).isSuccess());
    }

    private static List<MessageNoticeInfo> notices(MemberInfo member) {
        Await<MessageNoticeWrapper> callBack = new Await<MessageNoticeWrapper>() { };
        MessageNoticeRequest request = new MessageNoticeRequest(callBack, member);
        request.setPage(1);
        // Twenty items in one page covers every notice these tests create (at most twelve).
        request.setSize(20);
        return send(callBack, request).getData().getItems();
    }

    private static List<String> noticeContents(MemberInfo member) {
        List<String> result = new ArrayList<>();
        for (MessageNoticeInfo notice : notices(member)) {
            result.add(notice.getContent());
        }
        return result;
    }

    private static List<Integer> memberIds(MemberInfo member, int groupId) {
        Await<GroupPersonWrapper> callBack = new Await<GroupPersonWrapper>() { };
        GroupPersonRequest request = new GroupPersonRequest(callBack, member);
        request.setGroupId(groupId);
        List<Integer> result = new ArrayList<>();
        for (GroupPersonInfo person : send(callBack, request).getData()) {
            result.add(person.getUserId());
        }
        return result;
    }

    private static Adapter messageAdapter(PullToRefreshListView list) {
        // The pull-to-refresh header makes the ListView wrap its adapter in a
        // HeaderViewListAdapter; unwrapping gives the message rows alone, with no header rows in
        // the count.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Each message row as the adapter builds it afresh, as a redraw does. */
    private static List<List<String>> messageRows(PullToRefreshListView list) {
        Adapter adapter = messageAdapter(list);
        List<List<String>> result = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a new view, so only state kept
            // in its data shows.
            result.add(texts(adapter.getView(i, null, list.getRefreshableView())));
        }
        return result;
    }

    /** The row on screen for the message at this position, after the layout pass that a change asks for. */
    private static View rowView(PullToRefreshListView list, int position) {
        ListView listView = list.getRefreshableView();
        relayout(listView);
        // Children are indexed from the first visible item, headers included; with one header and
        // first visible 0, message 2 is child 3.
        return listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
    }

    private static void relayout(View view) {
        // Measuring with the current size as EXACTLY and laying out at the current bounds applies
        // pending adapter changes to the children without resizing the list.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static void assertAgreeRefuseGoneAndMark(PullToRefreshListView list, int markId) {
        View fresh = messageAdapter(list).getView(0, null, list.getRefreshableView());
        assertEquals(View.GONE, fresh.findViewById(R.id.operation_layout).getVisibility());
        ImageView mark = (ImageView) fresh.findViewById(R.id.status_img);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // getCreatedFromResId names the resource the drawable was loaded from, which tells the
        // agree mark from the refuse mark.
        assertEquals(markId, shadowOf(mark.getDrawable()).getCreatedFromResId());
        View shown = rowView(list, 0);
        assertEquals(View.GONE, shown.findViewById(R.id.operation_layout).getVisibility());
        assertEquals(markId, shadowOf(((ImageView) shown.findViewById(R.id.status_img)).getDrawable()).getCreatedFromResId());
    }

    /** Taps 快去看看吧>> in the row's text, as LinkMovementMethod hands the tap to its span. */
    private static void clickLink(PullToRefreshListView list, int position) {
        TextView content = (TextView) rowView(list, position).findViewById(R.id.content_text);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // There must be exactly one clickable span, covering exactly 快去看看吧>>.
        assertEquals(1, spans.length);
        assertEquals("快去看看吧>>", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(content);
    }

    /**
     * A finger on the list: it scrolls to the top (down) or the end (up), then drags on past the edge and lets go,
     * which refreshes from the first page or loads the next one.
     */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView listView = list.getRefreshableView();
        relayout(listView);
        int direction = down ? -1 : 1;
        // At most fifty half-height scrolls; the loop stops early once the list can scroll no
        // further in that direction.
        for (int i = 0; i < 50 && listView.canScrollList(direction); i++) {
            listView.scrollListBy(direction * listView.getHeight() / 2);
        }
        // The finger starts 50px inside the edge being pulled: the top for a pull down, the bottom
        // for a pull up.
        float x = list.getWidth() / 2f, from = down ? 50 : list.getHeight() - 50;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        // Twelve moves of 25px each travel 300px, ending where ACTION_UP lands; for a pull down,
        // direction is -1, so y runs from 50 up to 350.
        for (int step = 1; step <= 12; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, from - direction * step * 25, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, from - direction * 300, 0));
        assertTrue("the drag started a refresh", list.isRefreshing());
    }
}
