/*
 * Robolectric tests for moments: grid paging and group filtering, posting with album and camera
 * photos, and the detail screen's likes, sharing, deleting and going home. Each test sets up data
 * through GroupTestBase helpers, builds activities with Robolectric and hands each Intent one
 * screen starts to the next screen, with shadowOf reading the started Intents and results. Results
 * that arrive asynchronously are polled with waitUntil. The grid is read from its adapter's
 * MomentInfo items rather than from views. Loading more is triggered by calling the refresh
 * listener directly, not by a drag.
 */
package com.sg.drareto.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.moment.MomentInfo;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.AlbumSelectActivity;
import com.sg.drareto.ui.group.GroupDetailActivity;
import com.sg.drareto.ui.group.GroupTestBase;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.views.PhotoViewPager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MomentTest extends GroupTestBase {

    /**
     * Reading item data instead of views keeps the check independent of whether the staggered grid
     * has laid out its cells.
     */
    private static List<String> contents(PullToRefreshStaggeredGridView grid) {
        StaggeredGridView view = grid.getRefreshableView();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            MomentInfo info = (MomentInfo) view.getAdapter().getItem(i);
            result.add(info.getContent());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshStaggeredGridView grid) throws Exception {
        // The listener sits in a private field of PullToRefreshBase, so reflection reaches it;
        // getDeclaredField throws NoSuchFieldException if the field is not there.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<StaggeredGridView>) field.get(grid)).onPullUpToRefresh(grid);
    }

    @Test
    public void gridPagesUpFiltersByGroupAndShowsAGroupsMoments() throws Exception {
        MemberInfo me = loggedInMember();
        MemberInfo other = register(newMobile(), "secret123");
        int groupId = createGroup(me, "晨跑群");
        // Nine moments by another member plus one of mine make ten; the first page holds eight,
        // newest first, with mine posted last and so on top, and the load-more call adds the two
        // oldest, 瞬间2 then 瞬间1.
        for (int i = 1; i <= 9; i++) {
            postMoment(other, "瞬间" + i);
        }
        postMoment(me, "群里的瞬间");

        MomentIndexActivity activity = Robolectric.buildActivity(MomentIndexActivity.class).setup().get();
        PullToRefreshStaggeredGridView grid = activity.findViewById(R.id.grid_view);
        waitUntil("first page", () -> contents(grid).size() == 8 && "群里的瞬间".equals(contents(grid).get(0)));
        assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
        pullUp(grid);
        waitUntil("second page", () -> contents(grid).size() == 10);
        assertEquals(Arrays.asList("瞬间2", "瞬间1"), contents(grid).subList(8, 10));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode());

        // the title opens my groups (with the default entry first); picking one shows its members' moments
        activity.findViewById(R.id.title_text).performClick();
        waitUntil("group popup", () -> latestPopup() != null && latestPopup().isShowing());
        ListView groups = latestPopup().getContentView().findViewById(R.id.list_view);
        // Row 0 is the default entry titled with the moment_title string; my groups follow it.
        assertEquals(Arrays.asList(activity.getString(R.string.moment_title), "晨跑群"),
                Arrays.asList(name(groups, 0), name(groups, 1)));
        // Picking the group keeps only its members' moments; the other member is not in it, so
        // only my moment remains.
        clickRow(groups, 1);
        waitUntil("group moments", () -> contents(grid).equals(Arrays.asList("群里的瞬间")));
        assertEquals("晨跑群", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        // the group's detail page opens the same filter with the group's name as title
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", groupId)).setup().get();
        ListView rows = detail.findViewById(R.id.list_view);
        // The detail list must have more than 13 rows before row 13, the one that opens the
        // group's moments, can be clicked.
        waitUntil("detail", () -> rows.getAdapter().getCount() > 13);
        clickRow(rows, 13);
        Intent open = shadowOf(detail).getNextStartedActivity();
        MomentIndexActivity groupMoments = Robolectric.buildActivity(MomentIndexActivity.class, open).setup().get();
        PullToRefreshStaggeredGridView groupGrid = groupMoments.findViewById(R.id.grid_view);
        waitUntil("group grid", () -> contents(groupGrid).equals(Arrays.asList("群里的瞬间")));
        assertEquals("晨跑群", ((TextView) groupMoments.findViewById(R.id.title_text)).getText().toString());
    }

    private static String name(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).get(0);
    }

    @Test
    public void postAMomentFromAlbumPicksAndACameraShotWithText() throws Exception {
        loggedInMember();
        MomentIndexActivity index = Robolectric.buildActivity(MomentIndexActivity.class).setup().get();
        PullToRefreshStaggeredGridView grid = index.findViewById(R.id.grid_view);
        waitUntil("empty grid", () -> contents(grid).isEmpty());

        // two gallery pictures picked in the album, then the next step
        String first = galleryPicture("g1.jpg");
        String second = galleryPicture("g2.jpg");
        index.findViewById(R.id.right_btn).performClick();
        Intent albumIntent = shadowOf(index).getNextStartedActivity();
        assertEquals(MomentAlbumSelectActivity.class.getName(), albumIntent.getComponent().getClassName());
        MomentAlbumSelectActivity album = Robolectric.buildActivity(MomentAlbumSelectActivity.class, albumIntent).setup().get();
        GridView gallery = album.findViewById(R.id.photo_grid);
        // Two gallery pictures give three cells; cell 0 is the camera entry, as the later clicks
        // on cell 0 followed by shoot show.
        assertEquals(3, gallery.getAdapter().getCount());
        clickRow(gallery, 1);
        clickRow(gallery, 2);
        album.findViewById(R.id.right_btn).performClick();
        Intent addIntent = shadowOf(album).getNextStartedActivity();
        // The chosen paths reach the add screen as second then first.
        assertEquals(Arrays.asList(second, first), addIntent.getStringArrayListExtra("photoPath"));
        MomentAddActivity add = Robolectric.buildActivity(MomentAddActivity.class, addIntent).setup().get();
        GridView photos = add.findViewById(R.id.photo_grid);
        // Two photos plus the add cell make three cells.
        assertEquals(3, photos.getAdapter().getCount());

        // the add cell opens the album picker (up to 8, the photo already chosen); its camera adds one more
        clickRow(photos, 2);
        Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        // The picker is limited to 8 and receives the two photos already chosen.
        assertEquals(8, pickIntent.getIntExtra("maxPhotoSize", 0));
        assertEquals(2, pickIntent.getStringArrayListExtra("selectedPhotoList").size());
        ActivityController<AlbumSelectActivity> picking = Robolectric.buildActivity(AlbumSelectActivity.class, pickIntent).setup();
        clickRow((GridView) picking.get().findViewById(R.id.photo_grid), 0);
        // Android recreates the picker while the camera app is open
        AlbumSelectActivity picker = picking.recreate().get();
        shoot(picker);
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The camera shot joins the two picked photos, so three photos plus the add cell give four
        // cells.
        assertEquals(4, photos.getAdapter().getCount());

        EditText content = add.findViewById(R.id.content_edit);
        content.setText("今天的晨光");
        // The counter shows what remains of the text limit: five characters typed leave 95.
        assertEquals("95", ((TextView) add.findViewById(R.id.num_text)).getText().toString());
        add.findViewById(R.id.right_btn).performClick();
        waitUntil("posted", add::isFinishing);
        assertEquals("发布成功", toastText());
        // the grid reloads with the new moment and its two uploaded pictures
        waitUntil("grid reload", () -> contents(grid).equals(Arrays.asList("今天的晨光")));
        MomentInfo posted = (MomentInfo) grid.getRefreshableView().getAdapter().getItem(0);
        assertEquals(3, posted.getPhotos().size());
        assertEquals(320, posted.getPhotos().get(2).getWidth());
        // The waiting dialog is closed once posting ends.
        assertFalse(waiting());
    }

    @Test
    public void postChecksAPhotoAndTextAndNeverLeavesTheScreenBlocked() throws Exception {
        loggedInMember();
        // next step with nothing picked: sending asks for a photo
        MomentAlbumSelectActivity album = Robolectric.buildActivity(MomentAlbumSelectActivity.class).setup().get();
        // Going on with nothing picked still opens the add screen, which then asks for a photo on
        // send.
        album.findViewById(R.id.right_btn).performClick();
        MomentAddActivity empty = Robolectric.buildActivity(MomentAddActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        empty.findViewById(R.id.right_btn).performClick();
        assertEquals(empty.getString(R.string.moment_photo_empty_error), dialogText());

        // a camera shot, the album screen recreated while the camera app is open
        ActivityController<MomentAlbumSelectActivity> camera = Robolectric.buildActivity(MomentAlbumSelectActivity.class).setup();
        clickRow((GridView) camera.get().findViewById(R.id.photo_grid), 0);
        // The recreated album screen takes the shot and starts the add screen with the file's path
        // as "cameraPath".
        File photo = shoot(camera.recreate().get());
        Intent shot = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), shot.getStringExtra("cameraPath"));
        MomentAddActivity add = Robolectric.buildActivity(MomentAddActivity.class, shot).setup().get();
        Button send = add.findViewById(R.id.right_btn);
        send.performClick();
        assertEquals(add.getString(R.string.action_content_empty_error), dialogText());
        // A failed check leaves the send button enabled so the user can try again.
        assertTrue(send.isEnabled());

        // the text is cleared while the photo uploads: the check after the upload closes the waiting dialog
        EditText content = add.findViewById(R.id.content_edit);
        content.setText("一闪而过");
        send.performClick();
        // Sending shows the waiting dialog while the photo uploads; clearing the text now makes
        // the text check that runs after the upload fail.
        assertTrue(waiting());
        content.setText("");
        waitUntil("check after upload", () -> add.getString(R.string.action_content_empty_error).equals(dialogText()));
        // That failed check must also close the waiting dialog and re-enable sending, keeping the
        // user on the screen.
        assertFalse(waiting());
        assertTrue(send.isEnabled());
        assertFalse(add.isFinishing());
    }

    @Test
    public void detailPagesPhotosLikesAfterLoginSharesDeletesAndGoesHome() throws Exception {
        MemberInfo author = register(newMobile(), "secret123");
        MemberInfo fan = register(newMobile(), "secret123");
        postMoment(author, "海边日出", jpeg("a.jpg"), jpeg("b.jpg"));
        MainActivity home = launchApp();
        MomentIndexActivity index = Robolectric.buildActivity(MomentIndexActivity.class).setup().get();
        PullToRefreshStaggeredGridView grid = index.findViewById(R.id.grid_view);
        waitUntil("grid", () -> contents(grid).equals(Arrays.asList("海边日出")));
        clickRow(grid.getRefreshableView(), 0);
        Intent open = shadowOf(index).getNextStartedActivity();
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.title_text);
        // The title shows the current photo's 1-based position over the photo count.
        assertEquals("1/2", title.getText().toString());
        ((PhotoViewPager) detail.findViewById(R.id.photo_pager)).setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());

        // logged out, like opens the login; after it the moment is fetched again for this member
        Button zan = detail.findViewById(R.id.zan_btn);
        TextView zanNum = detail.findViewById(R.id.zan_num_text);
        zan.performClick();
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(fan);
        // The detail screen receives the login result with code 20004 and fetches the moment again
        // for the now logged-in member; the wait ends when its waiting dialog closes.
        shadowOf(detail).receiveResult(login, 20004, new Intent());
        waitUntil("refetch", () -> !waiting());
        zan.performClick();
        // A like sets the count to 1 and selects the button; a second tap undoes both.
        waitUntil("liked", () -> "1".equals(zanNum.getText().toString()));
        assertTrue(zan.isSelected());
        zan.performClick();
        waitUntil("unliked", () -> "0".equals(zanNum.getText().toString()));
        assertFalse(zan.isSelected());

        // share: no delete for others; WeChat gets the title and the first photo
        detail.findViewById(R.id.right_btn).performClick();
        assertEquals(android.view.View.GONE, latestPopup().getContentView().findViewById(R.id.delete_btn).getVisibility());
        // The count before sharing lets the wait detect the single new share entry.
        int shared = UMSocialService.SHARED.size();
        latestPopup().getContentView().findViewById(R.id.share_weixin_btn).performClick();
        waitUntil("shared", () -> UMSocialService.SHARED.size() > shared);
        UMSocialService.SharedContent content = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, content.platform);
        assertEquals(detail.getString(R.string.app_name) + "-瞬间", content.title);
        assertEquals("海边日出", content.text);
        // The shared image is the first photo's address under the server's files path.
        assertTrue(content.image, content.image.startsWith(server.baseUrl() + "/files/"));

        // the author deletes it after the confirm popup; the grid drops it
        logIn(author);
        // The same Intent is reopened by the author, whose share popup offers delete.
        MomentDetailActivity own = Robolectric.buildActivity(MomentDetailActivity.class, open).setup().get();
        own.findViewById(R.id.right_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.delete_btn).performClick();
        // The confirm popup is a ListView: row 0 holds the question, row 1 confirms.
        ListView confirm = (ListView) latestPopup().getContentView();
        assertEquals("确定要删除该组瞬间吗？此操作不可逆。", name(confirm, 0));
        clickRow(confirm, 1);
        waitUntil("deleted", own::isFinishing);
        // The index grid drops the deleted moment without a pull, as soon as the detail screen
        // finishes.
        assertTrue(contents(grid).isEmpty());

        // the go-home button returns to the home screen
        detail.findViewById(R.id.right_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.gohome_btn).performClick();
        assertTrue(detail.isFinishing());
        assertFalse(home.isFinishing());
    }
}
