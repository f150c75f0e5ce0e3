/*
 * Tests the feeling index, a pull-to-refresh grid, and the add screen. Helpers build the index
 * from an intent and wait for a given number of cells, counted without the pull view's own rows.
 * The tests cover newest-first pages of ten with pull up for more and pull down to reload, group
 * filtering by extras or by the title popup during a pull, likes with a login prompt when logged
 * out, delete of one's own feeling only after a confirm, and posting with an empty-text check and
 * a character counter.
 */
package com.sg.drareto.ui.feeling;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sg.drareto.model.feeling.FeelingInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.JobSupport;
import com.sg.drareto.ui.member.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeelingTest extends JobSupport {

    private static FeelingIndexActivity openFeelings(Intent intent) {
        return Robolectric.buildActivity(FeelingIndexActivity.class, intent).setup().get();
    }

    private static FeelingIndexActivity openFeelings() {
        return openFeelings(new Intent(context(), FeelingIndexActivity.class));
    }

    private static PullToRefreshGridView pullView(FeelingIndexActivity activity) {
        return (PullToRefreshGridView) activity.findViewById(R.id.feeling_grid);
    }

    /**
     * Waits on the count of the app's cells and returns the inner GridView, not the pull view
     * around it.
     */
    private static GridView loaded(FeelingIndexActivity activity, int count) {
        GridView grid = pullView(activity).getRefreshableView();
        waitUntil(count + " feelings", () -> appAdapter(grid).getCount() == count);
        return grid;
    }

    @Test
    public void theGridPagesTenAtATimeNewestFirstWithPullUpAndPullDown() {
        MemberInfo member = register(newMobile(), "secret123");
        List<String> posted = new ArrayList<>();
        // Eleven feelings are one more than a page of 10. posted is kept newest first by inserting
        // at the front, so posted.subList(0, 10) is page one and its last element, the first
        // posted, is all of page two.
        for (int i = 1; i <= 11; i++) {
            postFeeling(member, "感悟" + i);
            posted.add(0, "感悟" + i);
        }
        FeelingIndexActivity activity = openFeelings();
        GridView grid = loaded(activity, 10);
        assertEquals(posted.subList(0, 10), contents(grid));
        // Pulling up is allowed while more may follow; after page two brings 1 cell the mode must
        // drop to PULL_FROM_START.
        assertEquals(PullToRefreshBase.Mode.BOTH, pullView(activity).getMode());
        pull(pullView(activity), false);
        waitUntil("second page", () -> appAdapter(grid).getCount() == 11);
        assertEquals(posted, contents(grid));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pullView(activity).getMode());

        // A new feeling and then a pull down: the grid reloads page one, so it holds 10 cells
        // again, not 12, with the new feeling first.
        postFeeling(member, "感悟12");
        pull(pullView(activity), true);
        waitUntil("first page again", () -> appAdapter(grid).getCount() == 10);
        assertEquals("感悟12", contents(grid).get(0));
    }

    @Test
    public void aGroupsFeelingsFromItsPageAndFromTheTitleFilter() {
        MemberInfo outsider = register(newMobile(), "secret123");
        postFeeling(outsider, "群外感悟");
        MemberInfo member = loggedInMember();
        int groupId = createGroup(member, "感悟小组");
        postFeeling(member, "群内感悟");

        Intent intent = new Intent(context(), FeelingIndexActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", "感悟小组");
        FeelingIndexActivity groupPage = openFeelings(intent);
        assertEquals("感悟小组", ((TextView) groupPage.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Collections.singletonList("群内感悟"), contents(loaded(groupPage, 1)));

        FeelingIndexActivity activity = openFeelings();
        GridView grid = loaded(activity, 2);
        activity.findViewById(R.id.title_text).performClick();
        waitUntil("my groups popup", () -> latestPopup() != null && latestPopup().isShowing());
        // the group is picked while a pull is in flight: each reply closes its own indicator
        pull(pullView(activity), true);
        // The popup row is tapped while the pull's request is still out, so two replies can come
        // back in either order.
        tapPopupRow(1);
        assertEquals("感悟小组", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // The group's single feeling alone is not enough: the pull indicator must have closed and
        // no showing dialog may still hold a message_text view.
        waitUntil("group's feelings", () -> appAdapter(grid).getCount() == 1 && !pullView(activity).isRefreshing()
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.message_text) != null));
        assertEquals(Collections.singletonList("群内感悟"), contents(grid));
    }

    @Test
    public void likesAndUnlikesAndDeletesOnlyOnesOwnAfterConfirming() {
        MemberInfo other = register(newMobile(), "secret123");
        postFeeling(other, "别人的感悟");
        FeelingIndexActivity loggedOut = openFeelings();
        GridView outGrid = loaded(loggedOut, 1);
        // A new row view from the adapter; with nobody logged in, its like button opens login for
        // a result.
        appAdapter(outGrid).getView(0, null, outGrid).findViewById(R.id.zan_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivityForResult().intent.getComponent().getClassName());

        MemberInfo member = loggedInMember();
        postFeeling(member, "我的感悟");
        FeelingIndexActivity activity = openFeelings();
        GridView grid = loaded(activity, 2);
        // Row 1 is the other member's older feeling, because the member's own newer one sits at
        // row 0; it is liked, unliked and then shown to offer no delete.
        View row = appAdapter(grid).getView(1, null, grid);
        TextView count = (TextView) row.findViewById(R.id.zan_num_text);
        row.findViewById(R.id.zan_btn).performClick();
        waitUntil("liked", () -> "1".equals(count.getText().toString()));
        assertTrue(row.findViewById(R.id.zan_btn).isSelected());
        row.findViewById(R.id.zan_btn).performClick();
        waitUntil("unliked", () -> "0".equals(count.getText().toString()));
        assertFalse(((FeelingInfo) appAdapter(grid).getItem(1)).isFavorited());

        // someone else's feeling offers no delete
        grid.getOnItemLongClickListener().onItemLongClick(grid, row, 1, 1);
        // A long press on someone else's feeling must open no popup at all.
        assertNull(latestPopup());
        // one's own: cancel keeps it, confirm deletes it
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The view argument above is null, so the listener has to work from the position alone.
        // Row 3 cancels and both cells stay; row 1 confirms and leaves only the other member's
        // feeling.
        tapPopupRow(3);
        assertEquals(2, appAdapter(grid).getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        tapPopupRow(1);
        waitUntil("deleted", () -> appAdapter(grid).getCount() == 1);
        assertEquals(Collections.singletonList("别人的感悟"), contents(grid));
        // A reload after the delete still shows just the other's feeling, so the delete reached
        // the server.
        pull(pullView(activity), true);
        assertTrue(pullView(activity).isRefreshing());
        waitUntil("reloaded", () -> !pullView(activity).isRefreshing());
        assertEquals(Collections.singletonList("别人的感悟"), contents(grid));
    }

    @Test
    public void postingChecksForTextAndReloadsTheFeelings() {
        loggedInMember();
        FeelingIndexActivity index = openFeelings();
        // The member has posted nothing, so the grid starts with 0 cells.
        GridView grid = loaded(index, 0);
        index.findViewById(R.id.right_btn).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(FeelingAddActivity.class.getName(), intent.getComponent().getClassName());
        FeelingAddActivity add = Robolectric.buildActivity(FeelingAddActivity.class, intent).setup().get();
        EditText content = (EditText) add.findViewById(R.id.content_edit);
        View send = add.findViewById(R.id.right_btn);
        // Text of only spaces counts as empty: the error dialog shows and the send button stays
        // enabled for another try.
        content.setText("  ");
        send.performClick();
        assertEquals(add.getString(R.string.action_content_empty_error), dialogText());
        assertTrue(send.isEnabled());

        content.setText("帮助别人，快乐自己");
        // The counter shows the characters left: the 9-character text leaves 141, which puts the
        // limit at 150.
        assertEquals("141", ((TextView) add.findViewById(R.id.num_text)).getText().toString());
        send.performClick();
        waitUntil("posted", add::isFinishing);
        // The index reloads after the add screen finishes and lists the new feeling without any
        // pull.
        waitUntil("feelings reloaded", () -> appAdapter(grid).getCount() == 1);
        assertEquals(Arrays.asList("帮助别人，快乐自己"), contents(grid));
    }
}
