/*
 * Drives the home screen, MainActivity, under Robolectric against the test server reached through
 * server, checking what each of its controls starts or changes. Each test first seeds server state
 * with request objects sent through send or sendOk, then launches the home and polls with
 * waitUntil until the asynchronous replies are drawn. It then reads started intents, popups and
 * dialogs through Robolectric shadows. The helpers at the end share one field: pending holds the
 * callback made by the most recent await(), so each request must be built with await() and passed
 * to sendOk before the next await() call. position and row locate and build list rows by their
 * MainListAdapter type.
 */
package com.sg.drareto.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.drareto.AppTestBase;
import com.sg.drareto.internal.impl.action.ActionAddRequest;
import com.sg.drareto.internal.impl.action.ActionInfoRequest;
import com.sg.drareto.internal.impl.group.GroupAcceptRequest;
import com.sg.drareto.internal.impl.group.GroupApplyRequest;
import com.sg.drareto.internal.impl.group.GroupKickRequest;
import com.sg.drareto.internal.impl.message.MessageNoticeRequest;
import com.sg.drareto.internal.impl.message.MessageSystemRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.action.ActionDetailActivity;
import com.sg.drareto.ui.action.ActionIndexActivity;
import com.sg.drareto.ui.feeling.FeelingIndexActivity;
import com.sg.drareto.ui.group.GroupDetailActivity;
import com.sg.drareto.ui.meaning.MeaningIndexActivity;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.ui.message.MessageMainActivity;
import com.sg.drareto.ui.moment.MomentIndexActivity;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.PhotoPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTestBase {

    @Test
    public void titleFiltersTheHomeByOneOfMyGroups() {
        MemberInfo me = loggedInMember();
        // The second member's post is in the all-users totals but must not reach the group counts.
        // The group's one member posted twice, so the expected group header reads 2 actions and 1
        // member.
        MemberInfo other = register(newMobile(), "secret123");
        createGroup(me, "爱心群");
        postAction(me, 1, "扶老人过马路");
        postAction(me, 2, "捡起路边的垃圾");
        postAction(other, 3, "给灾区捐款");

        MainActivity activity = launchApp();
        // The title is tapped only after the all-users header has loaded, so the popup is built
        // from the loaded screen.
        waitUntil("all-users index", () -> screenTexts(activity).contains("全民总善行"));
        activity.findViewById(R.id.title_text).performClick();
        waitUntil("my groups", () -> latestPopup() != null
                && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        ListView groups = (ListView) popup.getContentView().findViewById(R.id.list_view);
        // Each popup row is read as its list of texts. Row 0 is the all-users entry and row 1 is
        // the only group created, so position 1 below selects that group.
        assertEquals(Arrays.asList(Collections.singletonList("善行"), Collections.singletonList("爱心群")), rows(groups));

        groups.performItemClick(null, 1, 1);
        // Choosing a row must dismiss the popup before the group index is requested.
        assertFalse(popup.isShowing());
        waitUntil("group index", () -> screenTexts(activity).contains("本群总善行"));
        // the title names the group; the counts cover its one member only
        assertEquals(Arrays.asList("爱心群", "本群总善行", "2", "次", "本群善行大使", "1", "人", "群组最具正能量善行大使"),
                screenTexts(activity).subList(0, 8));
    }

    @Test
    public void homeMenuOpensItsFiveScreensWhileTheDimBackgroundShows() {
        MainActivity activity = launchApp();
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.home_menu_layout);
        // The menu layout's first child holds the item views in the same order as the screens
        // array below, and its second child is the toggle.
        ViewGroup items = (ViewGroup) menu.getChildAt(0);
        View toggle = menu.getChildAt(1);
        View dim = activity.findViewById(R.id.menu_bg_layout);
        toggle.performClick();
        assertEquals(View.VISIBLE, dim.getVisibility());
        assertEquals(View.VISIBLE, items.getVisibility());
        dim.performClick();
        assertEquals(View.GONE, dim.getVisibility());
        assertEquals(View.GONE, items.getVisibility());

        Class<?>[] screens = {ActionIndexActivity.class, FeelingIndexActivity.class, MomentIndexActivity.class,
                MeaningIndexActivity.class, NewMemberActivity.class};
        List<Intent> started = new ArrayList<>();
        // Each tap closes the menu, so the toggle is pressed again on every pass. Item i must
        // start screens[i], and each started intent is kept so the last two screens can be built
        // from it.
        for (int i = 0; i < screens.length; i++) {
            toggle.performClick();
            items.getChildAt(i).performClick();
            assertEquals(View.GONE, dim.getVisibility());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            started.add(intent);
        }
        // started.get(3) is the intent for the fourth screen. setup() runs it through resume so
        // the web view has loaded its page.
        MeaningIndexActivity meaning = Robolectric.buildActivity(MeaningIndexActivity.class, started.get(3)).setup().get();
        WebView page = (WebView) meaning.findViewById(R.id.my_web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/v1/data/meaning"));
        // nobody is logged in: the member screen gives way to the login screen
        NewMemberActivity member = Robolectric.buildActivity(NewMemberActivity.class, started.get(4)).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeFromTheHomeListAsksForLoginThenLikesAndUnlikes() {
        MemberInfo author = register(newMobile(), "secret123");
        postAction(author, 1, "扶老人过马路");
        MainActivity activity = launchApp();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        waitUntil("action row", () -> position(list, MainListAdapter.TYPE_ACTION) > 0);
        View row = row(list, position(list, MainListAdapter.TYPE_ACTION));
        row.findViewById(R.id.zan_layout).performClick();
        // The login screen is started for a result with request code 20004, so the home can tell
        // this return apart from other results.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(20004, login.requestCode);

        // The row view built earlier is reused, so the test relies on the adapter's click handler
        // updating the views it bound, not a freshly built row.
        MemberInfo me = loggedInMember();
        TextView count = (TextView) row.findViewById(R.id.zan_num_text);
        ImageView icon = (ImageView) row.findViewById(R.id.zan_img);
        row.findViewById(R.id.zan_layout).performClick();
        // The count goes from 0 to 1 only after the server answers, hence the wait. The icon is
        // identified by the resource id it was created from.
        waitUntil("liked", () -> "1".equals(count.getText().toString()));
        assertEquals(R.mipmap.icon_zan_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // latestAction reads the post as me, so the favorited flag and favor count reflect this
        // member's like.
        assertEquals(1, latestAction(author, me).getFavors());
        row.findViewById(R.id.zan_layout).performClick();
        waitUntil("unliked", () -> "0".equals(count.getText().toString()));
        assertEquals(R.mipmap.icon_zan_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(latestAction(author, me).isFavorited());
        assertEquals(0, latestAction(author, me).getFavors());
    }

    @Test
    public void tappingAPhotoOfAHomeRowShowsThatPhoto() {
        MemberInfo author = register(newMobile(), "secret123");
        // The post is built by hand, not with postAction, because it needs a photo list. The same
        // path is used three times so the row has three cells.
        String photo = "drawable://" + R.mipmap.icon_index_head;
        Await<EntityWrapper> posted = new Await<EntityWrapper>() { };
        ActionAddRequest post = new ActionAddRequest(posted, author);
        post.setAction(1);
        post.setContent("扶老人过马路");
        post.setPhotos(Arrays.asList(photo, photo, photo));
        assertTrue(send(posted, post).isSuccess());

        MainActivity activity = launchApp();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        waitUntil("action row", () -> position(list, MainListAdapter.TYPE_ACTION) > 0);
        GridView photos = (GridView) row(list, position(list, MainListAdapter.TYPE_ACTION)).findViewById(R.id.photo_grid);
        assertEquals(3, photos.getAdapter().getCount());
        // clickRow taps cell 1, the second photo, which gives the "2/3" label checked below.
        clickRow(photos, 1);
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof PhotoPopupWindow);
        assertTrue(popup.isShowing());
        assertTrue(texts(popup.getContentView()).contains("2/3"));
    }

    @Test
    public void rankAvatarsGroupsAndRowsOpenTheirScreens() {
        MemberInfo me = loggedInMember();
        MemberInfo other = register(newMobile(), "secret123");
        int groupId = createGroup(other, "爱心群");
        int postId = postAction(other, 1, "扶老人过马路");

        MainActivity activity = launchApp();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The test waits for the group rank row, which appears only once the server data has been
        // drawn. The member and action rows are then looked up in the same loaded list.
        waitUntil("group rank", () -> position(list, MainListAdapter.TYPE_GROUP) > 0);
        // the member rank: the other member leads with one action, then me
        GridView members = (GridView) row(list, position(list, MainListAdapter.TYPE_MEMBER)).findViewById(R.id.photo_grid);
        // Cell 0 is the other member, who leads with one action. Tapping any member other than the
        // logged-in one starts NewHisMemberActivity with a user_id extra.
        members.performItemClick(null, 0, 0);
        Intent his = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHisMemberActivity.class.getName(), his.getComponent().getClassName());
        assertEquals(other.getUserId(), his.getIntExtra("user_id", -1));
        // Cell 1 is the logged-in member, whose avatar opens their own screen, NewMemberActivity,
        // not the public profile.
        members.performItemClick(null, 1, 1);
        assertEquals(NewMemberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GridView groups = (GridView) row(list, position(list, MainListAdapter.TYPE_GROUP)).findViewById(R.id.photo_grid);
        groups.performItemClick(null, 0, 0);
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(groupId, group.getIntExtra("group_id", -1));

        int actionRow = position(list, MainListAdapter.TYPE_ACTION);
        // The avatar in an action row starts a screen for the post's author, carried in the same
        // user_id extra.
        row(list, actionRow).findViewById(R.id.header_img).performClick();
        assertEquals(other.getUserId(), shadowOf(activity).getNextStartedActivity().getIntExtra("user_id", -1));
        list.performItemClick(null, actionRow, actionRow);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(postId, ((ActionInfo) detail.getSerializableExtra("actionInfo")).getPostId());
    }

    @Test
    public void messagesButtonOpensMessagesOrLoginAndTheBadgeCountsUnread() {
        MainActivity loggedOut = launchApp();
        loggedOut.findViewById(R.id.right_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // one notice (the owner accepts me into the group) and one system message (then removes me)
        MemberInfo me = loggedInMember();
        MemberInfo owner = register(newMobile(), "secret123");
        int groupId = createGroup(owner, "爱心群");
        // Each request is built with a fresh await() right before sendOk, because sendOk waits on
        // whatever callback await() last stored in pending.
        GroupApplyRequest apply = new GroupApplyRequest(await(), me);
        apply.setGroupId(groupId);
        sendOk(apply);
        GroupAcceptRequest accept = new GroupAcceptRequest(await(), owner);
        accept.setGroupId(String.valueOf(groupId));
        // The accept names application id 1, which the test takes to be the application just made.
        accept.setApplyId(1);
        sendOk(accept);
        GroupKickRequest kick = new GroupKickRequest(await(), owner);
        kick.setGroupId(groupId);
        kick.setUserId(me.getUserId());
        sendOk(kick);

        // The controller is kept so the same activity can be paused and resumed later, and the
        // badge checked again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())).setup();
        MainActivity activity = controller.get();
        TextView badge = (TextView) activity.findViewById(R.id.message_num_text);
        waitUntil("badge", () -> badge.getVisibility() == View.VISIBLE);
        // Two unread items, the acceptance notice and the removal message, give the badge text
        // "2".
        assertEquals("2", badge.getText().toString());
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals(MessageMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // both read: back on home the badge hides
        MessageNoticeRequest notices = new MessageNoticeRequest(await(), me);
        // Page 1 with size 20 covers both messages, so fetching each list as me marks every unread
        // item as read.
        notices.setPage(1);
        notices.setSize(20);
        sendOk(notices);
        MessageSystemRequest system = new MessageSystemRequest(await(), me);
        system.setPage(1);
        system.setSize(20);
        sendOk(system);
        // Pausing and resuming stands in for returning from the messages screen. The test relies
        // on the resume to make the home ask for the unread count again.
        controller.pause().resume();
        waitUntil("badge hidden", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        MainActivity activity = launchApp();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要退出应用吗?"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        TextView exit = (TextView) dialog.findViewById(R.id.btn_ok);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstLocationFixIsSavedAndThenUpdatesStop() {
        ShadowLocationManager device = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        // The network provider must be enabled before launch, or the home has no provider to
        // request updates from.
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launchApp();
        // Idling the main looper runs everything queued during launch, so an empty preference read
        // really means that no fix has arrived yet.
        shadowOf(getMainLooper()).idle();
        // no fix yet: nothing saved
        assertNull(PreferencesUtils.getStringValue(context(), "city_name"));
        assertEquals(0f, PreferencesUtils.getFloatValue(context(), "longitude"), 0f);

        device.simulateLocation(fix(31.2397, 121.4901));
        shadowOf(getMainLooper()).idle();
        // The coordinates are stored as floats, so they are compared within 1e-4.
        assertEquals(121.4901f, PreferencesUtils.getFloatValue(context(), "longitude"), 1e-4f);
        assertEquals(31.2397f, PreferencesUtils.getFloatValue(context(), "latitude"), 1e-4f);
        assertEquals("上海市", PreferencesUtils.getStringValue(context(), "city_name"));

        // updates stopped: a later fix changes nothing
        assertTrue(device.getLocationUpdateListeners().isEmpty());
        device.simulateLocation(fix(39.9087, 116.3975));
        shadowOf(getMainLooper()).idle();
        assertEquals("上海市", PreferencesUtils.getStringValue(context(), "city_name"));
    }

    @Test
    public void theRegistrationIdIsBoundOneSecondAfterTheHomeOpens() {
        MemberInfo me = loggedInMember();
        launchApp();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(server.pushId(me.getUserId()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once the bind has run the device has a non-empty registration id, and the server must
        // end up storing that same id for the member.
        String registrationId = JPushInterface.getRegistrationID(context());
        assertFalse(registrationId.isEmpty());
        waitUntil("push bind", () -> registrationId.equals(server.pushId(me.getUserId())));
    }

    @Test
    public void anOpenedNotificationBringsTheMemberToMessages() {
        MainActivity fromPush = openNotification("{\"type\":\"1\"}", "1");
        Intent messages = shadowOf(fromPush).getNextStartedActivity();
        assertEquals(MessageMainActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("1", messages.getStringExtra("type"));

        // a notification without a type still opens messages, with no type
        messages = shadowOf(openNotification(null, null)).getNextStartedActivity();
        assertEquals(MessageMainActivity.class.getName(), messages.getComponent().getClassName());
        assertFalse(messages.hasExtra("type"));
    }

    /** Sends the notification-opened broadcast as the push service does; returns the home it opened. */
    private static MainActivity openNotification(String extra, String pushType) {
        // The broadcast carries the app's package name as its category, matching how the push
        // service addresses it, so the app's receiver handles it.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.addCategory(context().getPackageName());
        if (extra != null) {
            opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        context().sendBroadcast(opened);
        shadowOf(getMainLooper()).idle();
        // The receiver starts the home from the application context, so the started intent is read
        // from the application's shadow, not an activity's.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the receiver started nothing", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent must carry a push extra and the expected pushType. With no extras, pushType
        // is null. setup() then runs the home so it can forward to messages.
        assertNotNull(main.getStringExtra("push"));
        assertEquals(pushType, main.getStringExtra("pushType"));
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static Location fix(double latitude, double longitude) {
        // Builds a network-provider fix accurate to 20 m and timestamped now, in both wall-clock
        // and elapsed-realtime time.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The author's latest action as the viewer sees it on the server. */
    private static ActionInfo latestAction(MemberInfo author, MemberInfo viewer) {
        Await<ActionInfoWrapper> callBack = new Await<ActionInfoWrapper>() { };
        // Page 1 with size 1 filtered by the author's id returns only their latest post. Sending
        // it as the viewer makes isFavorited reflect that viewer. get(0) throws if the author has
        // no posts.
        ActionInfoRequest list = new ActionInfoRequest(callBack, viewer);
        list.setPage(1);
        list.setSize(1);
        list.setUserId(author.getUserId());
        return send(callBack, list).getData().getItems().get(0);
    }

    /**
     * Set by await() and read by sendOk, so a request and its sendOk must come before the next
     * await() call.
     */
    private static Await<EntityWrapper> pending;

    private static Await<EntityWrapper> await() {
        pending = new Await<EntityWrapper>() { };
        return pending;
    }

    /** Sends the request built with the last {@link #await()} and checks that the server took it. */
    private static void sendOk(com.sg.drareto.internal.BaseRequest request) {
        EntityWrapper reply = send(pending, request);
        // Fails with the server's own message as the assertion text when the request is rejected.
        assertTrue(reply.getMessage(), reply.isSuccess());
    }

    /**
     * Scans the adapter from the top and returns the index of the first row of the given type, or
     * -1 if there is none. Callers wait for a result above 0, so the top row never counts as
     * found.
     */
    private static int position(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MineListData) list.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /** The row as the list's adapter builds it. */
    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh view, not the one on screen.
        // Clicks on it still go through the handlers the adapter binds.
        return list.getAdapter().getView(position, null, list);
    }
}
