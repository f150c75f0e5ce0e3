/*
 * Tests the action index, a ViewPager with one pull-to-refresh list per type and a row of type
 * buttons above it. The static helpers are shared with the detail tests: openIndex builds the
 * activity and waits for five type buttons, page reaches the pager fragment's list once its view
 * exists, and loadedList waits for a given row count. The tests cover newest-first pages of 20,
 * buttons and swipes staying in step, filtering by a group extra or the title popup, and liking
 * from a row, with a login prompt when logged out.
 */
package com.sg.drareto.ui.action;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActionIndexTest extends JobSupport {

    static ActionIndexActivity openIndex(Intent intent) {
        ActionIndexActivity activity = Robolectric.buildActivity(ActionIndexActivity.class, intent).setup().get();
        LinearLayout types = (LinearLayout) activity.findViewById(R.id.type_layout);
        // Returns only once the type row holds all five buttons, so callers can pick buttons by
        // position straight away.
        waitUntil("type buttons", () -> types.getChildCount() == 5);
        return activity;
    }

    static ActionIndexActivity openIndex() {
        return openIndex(new Intent(context(), ActionIndexActivity.class));
    }

    static PullToRefreshListView page(ActionIndexActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The fragment comes from the pager's own adapter, and its view may not exist yet, so the
        // wait must come before findViewById.
        ActionIndexFragment fragment = ((ActionIndexFragmentPagerAdapter) pager.getAdapter()).getItem(position);
        waitUntil("page " + position, () -> fragment.getView() != null);
        return (PullToRefreshListView) fragment.findViewById(R.id.list_view);
    }

    static ListView loadedList(ActionIndexActivity activity, int position, int rows) {
        ListView list = page(activity, position).getRefreshableView();
        // Counts through appAdapter, which leaves out the pull-to-refresh header and footer, so
        // rows is the number of actions shown, e.g. 20 for a full first page.
        waitUntil(rows + " rows on page " + position, () -> appAdapter(list).getCount() == rows);
        return list;
    }

    @Test
    public void typeButtonsAndSwipesChangeThePageEachListingItsTypeNewestFirstWithPullUpPaging() {
        MemberInfo member = loggedInMember();
        List<String> helped = new ArrayList<>();
        // Twenty type-1 actions and then one type-2 action make 21, one more than a page. helped
        // is kept newest first by inserting at the front, so after the loop it runs from the 20th
        // posted down to the 1st.
        for (int i = 1; i <= 20; i++) {
            postAction(member, 1, "助人" + i);
            helped.add(0, "助人" + i);
        }
        postAction(member, 2, "捡垃圾");

        ActionIndexActivity activity = openIndex();
        LinearLayout types = (LinearLayout) activity.findViewById(R.id.type_layout);
        assertEquals(Arrays.asList("全部", "助人", "环保", "公益", "其他"), texts(types));
        assertTrue(types.getChildAt(0).isSelected());
        // "all": newest first, 20 a page
        PullToRefreshListView all = page(activity, 0);
        ListView allList = loadedList(activity, 0, 20);
        assertEquals("捡垃圾", contents(allList).get(0));
        // The type-2 action is newest and comes first; the next 19 are the newest 19 type-1
        // actions, leaving the first one posted for page two.
        assertEquals(helped.subList(0, 19), contents(allList).subList(1, 20));
        // BOTH while another page may exist; once the second page has brought only the 21st
        // action, pulling up is expected to be off, leaving PULL_FROM_START.
        assertEquals(PullToRefreshBase.Mode.BOTH, all.getMode());
        pull(all, false);
        waitUntil("second page", () -> appAdapter(allList).getCount() == 21);
        assertEquals("助人1", contents(allList).get(20));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, all.getMode());

        // a type button opens its page
        types.getChildAt(2).performClick();
        // Button index and pager index match: button 2 brings up page 2, which lists only the
        // single type-2 action, and moves the selection off the all button.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Collections.singletonList("捡垃圾"), contents(loadedList(activity, 2, 1)));
        assertTrue(types.getChildAt(2).isSelected());
        assertFalse(types.getChildAt(0).isSelected());

        // a swipe selects its button
        pager.setCurrentItem(1);
        // setCurrentItem acts as the swipe; the button row must follow it, and page 1 holds all 20
        // type-1 actions newest first, exactly one page.
        assertTrue(types.getChildAt(1).isSelected());
        assertFalse(types.getChildAt(2).isSelected());
        assertEquals(helped, contents(loadedList(activity, 1, 20)));
    }

    @Test
    public void aGroupsPageListsItsMembersActionsAndTheTitlePopupFiltersByOneOfMyGroups() {
        // An outsider's action is posted first so that both the group page and the title filter
        // can be shown to leave it out.
        MemberInfo outsider = register(newMobile(), "secret123");
        postAction(outsider, 1, "群外善行");
        MemberInfo member = loggedInMember();
        int groupId = createGroup(member, "善行小组");
        postAction(member, 3, "群内善行");

        Intent intent = new Intent(context(), ActionIndexActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", "善行小组");
        ActionIndexActivity groupPage = openIndex(intent);
        assertEquals("善行小组", ((TextView) groupPage.findViewById(R.id.title_text)).getText().toString());
        // With group_id and group_name extras, the title shows the group's name and page 0 lists
        // only the member's action, not the outsider's.
        assertEquals(Collections.singletonList("群内善行"), contents(loadedList(groupPage, 0, 1)));

        ActionIndexActivity activity = openIndex();
        // Unfiltered, the all page holds both actions; picking the group in the title popup must
        // shrink this same list to 1 row.
        ListView list = loadedList(activity, 0, 2);
        activity.findViewById(R.id.title_text).performClick();
        waitUntil("my groups popup", () -> latestPopup() != null && latestPopup().isShowing());
        // The member's group is expected at row 1 of the popup's list.
        tapPopupRow(1);
        assertEquals("善行小组", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        waitUntil("group's actions", () -> appAdapter(list).getCount() == 1);
        assertEquals(Collections.singletonList("群内善行"), contents(list));
    }

    @Test
    public void aListRowLikesAndUnlikesAndAskForLoginWhenLoggedOut() {
        MemberInfo author = register(newMobile(), "secret123");
        postAction(author, 1, "扶老人过马路");

        ActionIndexActivity activity = openIndex();
        ListView list = loadedList(activity, 0, 1);
        // getView with a null convertView builds a new row view; the test keeps clicking this same
        // view, so its count text is what the later waits read.
        android.view.View row = appAdapter(list).getView(0, null, list);
        row.findViewById(R.id.zan_layout).performClick();
        // Logged out, tapping the like opens the login screen for a result instead of sending a
        // like.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The member logs in after the row view was built, and that same view is then used for
        // both the like and the unlike.
        loggedInMember();
        TextView count = (TextView) row.findViewById(R.id.zan_num_text);
        row.findViewById(R.id.zan_layout).performClick();
        waitUntil("liked", () -> "1".equals(count.getText().toString()));
        assertTrue(((ActionInfo) appAdapter(list).getItem(0)).isFavorited());
        row.findViewById(R.id.zan_layout).performClick();
        waitUntil("unliked", () -> "0".equals(count.getText().toString()));
        // the server agrees: a reload shows no like
        ActionInfo before = (ActionInfo) appAdapter(list).getItem(0);
        ((ActionIndexFragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(0).refreshListView();
        // The reload replaces the adapter's items, so a different object at position 0 marks its
        // end; its unset favourite flag and zero count then come from the server.
        waitUntil("reload", () -> appAdapter(list).getItem(0) != before);
        assertFalse(((ActionInfo) appAdapter(list).getItem(0)).isFavorited());
        assertEquals(0, ((ActionInfo) appAdapter(list).getItem(0)).getFavors());
    }
}
