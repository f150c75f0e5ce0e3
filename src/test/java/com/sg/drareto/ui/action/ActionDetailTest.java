/*
 * Drives the action detail screen from end to end. Posts are made with the app's own add request,
 * the index list is loaded, and the first row is tapped so the detail is built from the intent
 * that the index started. The first test checks the photos, the likes, sharing and the author's
 * confirmed delete. The second checks that another member sees no delete and that the home button
 * finishes the detail and the index but leaves the home screen running.
 */
package com.sg.drareto.ui.action;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.internal.impl.action.ActionAddRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActionDetailTest extends JobSupport {

    /**
     * Builds one server URL per photo, numbered from 1: photos = 5 gives photo1.jpg to photo5.jpg,
     * and 0 gives an empty list. The add request must report success or the test stops here. The
     * URL list is returned so later asserts can match the shared image against the first one.
     */
    private static List<String> postWithPhotos(MemberInfo member, String content, int photos) {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= photos; i++) {
            urls.add(server.baseUrl() + "/none/photo" + i + ".jpg");
        }
        Await<EntityWrapper> callBack = new Await<EntityWrapper>() { };
        ActionAddRequest request = new ActionAddRequest(callBack, member);
        request.setAction(1);
        request.setContent(content);
        request.setPhotos(urls);
        assertTrue(send(callBack, request).isSuccess());
        return urls;
    }

    /** Taps the first row of the index's "all" page and opens the detail screen it asks for. */
    private static ActionDetailActivity openFirst(ActionIndexActivity index, ListView list) {
        // Position 1, not 0, because the pull-to-refresh list puts its own header row before the
        // app's rows, so position 1 is the first action.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Android hands the extras over parcelled, so the detail gets its own copy of the action
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads back exactly what writeToParcel wrote.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // setup() takes the detail through create, start and resume with the delivered intent, so
        // it reads only the parcelled copy.
        return Robolectric.buildActivity(ActionDetailActivity.class, delivered).setup().get();
    }

    /**
     * Reopens the title bar's right-button popup on every call and taps one of its buttons; the
     * same popup holds the share targets and delete.
     */
    private static void share(ActionDetailActivity detail, int button) {
        detail.findViewById(R.id.right_btn).performClick();
        latestPopup().getContentView().findViewById(button).performClick();
    }

    @Test
    public void detailShowsAllPhotosLikesWithTheListFollowingSharesAndTheAuthorDeletesAfterConfirming() {
        MemberInfo author = loggedInMember();
        List<String> photos = postWithPhotos(author, "植树造林", 5);
        ActionIndexActivity index = ActionIndexTest.openIndex();
        ListView list = ActionIndexTest.loadedList(index, 0, 1);
        GridView rowPhotos = (GridView) appAdapter(list).getView(0, null, list).findViewById(R.id.photo_grid);
        // The list row's photo grid holds 3 cells for the 5 posted photos, while the detail below
        // must show all 5.
        assertEquals(3, rowPhotos.getAdapter().getCount());

        ActionDetailActivity detail = openFirst(index, list);
        assertTrue(screenTexts(detail).contains("植树造林"));
        assertEquals(5, ((GridView) detail.findViewById(R.id.photo_grid)).getAdapter().getCount());

        // like: the detail and the list that opened it both follow
        detail.findViewById(R.id.zan_btn).performClick();
        TextView count = (TextView) detail.findViewById(R.id.zan_num_text);
        waitUntil("liked", () -> "1".equals(count.getText().toString()));
        assertTrue(detail.findViewById(R.id.zan_btn).isSelected());
        // The index adapter's item is read after the like, so these asserts prove that the
        // detail's like reached the very row object the list holds.
        ActionInfo row = (ActionInfo) appAdapter(list).getItem(0);
        assertTrue(row.isFavorited());
        assertEquals(1, row.getFavors());

        // share through the share service, with the first photo
        int shared = UMSocialService.SHARED.size();
        // SHARED only grows, so the size taken first lets the test find exactly this share at
        // index shared, whatever earlier shares left in it.
        share(detail, R.id.share_weixin_btn);
        waitUntil("shared", () -> UMSocialService.SHARED.size() == shared + 1);
        UMSocialService.SharedContent content = UMSocialService.SHARED.get(shared);
        assertEquals(SHARE_MEDIA.WEIXIN, content.platform);
        assertEquals("植树造林", content.text);
        assertEquals(photos.get(0), content.image);

        // the author's delete asks first; cancel keeps the post
        share(detail, R.id.delete_btn);
        // Row 3 of the confirm popup is the choice that keeps the post, so the detail must still
        // be running; row 1 then deletes and finishes it.
        tapPopupRow(3);
        assertFalse(detail.isFinishing());
        share(detail, R.id.delete_btn);
        tapPopupRow(1);
        waitUntil("deleted", detail::isFinishing);
        assertEquals(0, appAdapter(list).getCount());
        PullToRefreshListView allPage = ActionIndexTest.page(index, 0);
        // A pull down asks the server for the all page again; the list still being empty after the
        // reload shows the post is gone on the server, not just from the adapter.
        pull(allPage, true);
        assertTrue(allPage.isRefreshing());
        waitUntil("reloaded", () -> !allPage.isRefreshing());
        assertEquals(0, appAdapter(list).getCount());
    }

    @Test
    public void othersSeeNoDeleteAndTheHomeButtonGoesBackToTheHomeScreen() {
        // The post belongs to a freshly registered member and a different member logs in
        // afterwards, so the viewer is not its author.
        MemberInfo author = register(newMobile(), "secret123");
        postWithPhotos(author, "照顾孤寡老人", 0);
        loggedInMember();
        // Home is launched before the index, so the end of the test can show the home button
        // finishes the two screens above it and keeps this one.
        MainActivity home = launchApp();
        ActionIndexActivity index = ActionIndexTest.openIndex();
        ActionDetailActivity detail = openFirst(index, ActionIndexTest.loadedList(index, 0, 1));

        detail.findViewById(R.id.right_btn).performClick();
        // The delete button is still in the popup's layout but is GONE for anyone but the author.
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.delete_btn).getVisibility());
        latestPopup().getContentView().findViewById(R.id.gohome_btn).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(index.isFinishing());
        assertFalse(home.isFinishing());
    }
}
