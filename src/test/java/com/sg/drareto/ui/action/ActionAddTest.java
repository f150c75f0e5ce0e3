/*
 * Exercises posting an action: opening ActionAddActivity from the action index, choosing a type,
 * typing text with emoji, adding album and camera photos, picking a place, sending, and seeing the
 * index reload. It also covers the checks made when sending, and the place picker on its own.
 * Child screens are run by hand: startFor builds a child from the intent its parent recorded
 * without consuming it, and returnResult later consumes that record and feeds the child's result
 * back. Each startFor must therefore be followed by its returnResult. Every intent passes through
 * delivered so that screens get parcelled copies of their extras.
 */
package com.sg.drareto.ui.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.sg.drareto.internal.impl.action.ActionInfoRequest;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.ActionInfoWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActionAddTest extends JobSupport {

    /** Delivers an intent the way Android does, parcelled, so the started screen gets its own copies of the extras. */
    static Intent delivered(Intent intent) {
        // The parcel is rewound with setDataPosition(0) after writing. Without it the read would
        // start at the end of the written data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static <T extends Activity> T startFor(Activity from, Class<T> type) {
        // The request is only peeked here, so returnResult can still take it afterwards.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, delivered(intent)).setup().get();
    }

    /** Hands a finished child's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity child) {
        // Consumes the request left by startFor, requires the child to have finished, and delivers
        // the child's result code with a parcelled copy of its result intent.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), delivered(shadowOf(child).getResultIntent()));
    }

    /** Image files on the device's storage, listed by MediaStore as the gallery lists them (the first newest). */
    private static List<String> galleryPhotos(int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = new File(dir, "gallery" + i + ".jpg");
            // Each file is written as a 40 by 30 JPEG in the public DCIM directory.
            jpeg(file, 40, 30);
            paths.add(file.getAbsolutePath());
        }
        // Files are added in reverse: for count 3 the order is gallery3, gallery2, then gallery1,
        // so the first path is added last.
        for (int i = count - 1; i >= 0; i--) {
            addToGallery(new File(paths.get(i)));
        }
        return paths;
    }

    /** Picks the album's photos at the given cells (1 = first photo) in AlbumSelectActivity. */
    private static void pickFromAlbum(ActionAddActivity add, int... cells) {
        // Cells are tapped in the order given, and the album's right button returns the selection
        // to the add screen.
        add.findViewById(R.id.album_btn).performClick();
        AlbumSelectActivity album = startFor(add, AlbumSelectActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.photo_grid);
        for (int cell : cells) {
            clickRow(grid, cell);
        }
        album.findViewById(R.id.right_btn).performClick();
        returnResult(add, album);
    }

    private static ActionAddActivity openAddFrom(ActionIndexActivity index) {
        // The add screen is started without a request for a result, so it is read with
        // getNextStartedActivity.
        index.findViewById(R.id.right_btn).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ActionAddActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActionAddActivity.class, delivered(intent)).setup().get();
    }

    private static void chooseType(ActionAddActivity add, int row) {
        add.findViewById(R.id.category_layout).performClick();
        tapPopupRow(row);
    }

    private static String send(ActionAddActivity add) {
        // Sending disables the button while the request runs. The wait ends when it is enabled
        // again or the screen is finishing, and the dialog's text is then the outcome.
        View send = add.findViewById(R.id.right_btn);
        send.performClick();
        waitUntil("send answered", () -> send.isEnabled() || add.isFinishing());
        return dialogText();
    }

    @Test
    public void postsATypedTextWithEmojiAlbumAndCameraPhotosAndAPlaceThenTheAllPageReloads() throws Exception {
        MemberInfo member = loggedInMember();
        List<String> gallery = galleryPhotos(3);
        // The saved coordinates and city are where the place picker searches, so they must be in
        // place before the add screen opens.
        PreferencesUtils.saveValue(context(), "latitude", 39.91456f);
        PreferencesUtils.saveValue(context(), "longitude", 116.41096f);
        PreferencesUtils.saveValue(context(), "city_name", "北京市");
        ActionIndexActivity index = ActionIndexTest.openIndex();
        ListView all = ActionIndexTest.loadedList(index, 0, 0);
        ActionAddActivity add = openAddFrom(index);

        // the types without "all"
        chooseType(add, 1);
        assertEquals("环保", ((TextView) add.findViewById(R.id.category_text)).getText().toString());
        EmojiconEditText content = (EmojiconEditText) add.findViewById(R.id.content_edit);
        content.setText("清理河道");
        // The counter shows the characters left out of 150, so a four-character text leaves 146.
        assertEquals("146", ((TextView) add.findViewById(R.id.char_num_text)).getText().toString());
        // The cursor sits between the second and third characters, so the first face is inserted
        // there, splitting the text in two.
        content.setSelection(2);
        GridView faces = (GridView) add.findViewById(R.id.face_grid);
        clickRow(faces, 0);
        String emoji = EmojiconFaceData.DATA[0].getEmoji();
        assertEquals("清理" + emoji + "河道", content.getText().toString());

        // two album photos, then a camera shot
        pickFromAlbum(add, 1, 3);
        GridView photos = (GridView) add.findViewById(R.id.photo_grid);
        assertEquals(3, photos.getAdapter().getCount());
        add.findViewById(R.id.album_btn).performClick();
        AlbumSelectActivity album = startFor(add, AlbumSelectActivity.class);
        clickRow((GridView) album.findViewById(R.id.photo_grid), 0);
        // After cell 0 is tapped in the album, a camera shot is taken and returned with the
        // album's result, so the grid grows to 4 items.
        shoot(album);
        returnResult(add, album);
        assertEquals(4, photos.getAdapter().getCount());
        assertEquals(Arrays.asList(gallery.get(0), gallery.get(2)),
                Arrays.asList(photos.getAdapter().getItem(0), photos.getAdapter().getItem(1)));
        // The third item is the camera file, which must exist with content.
        assertTrue(new File((String) photos.getAdapter().getItem(2)).length() > 0);

        // a place
        add.findViewById(R.id.location_btn).performClick();
        LocationActivity location = startFor(add, LocationActivity.class);
        ListView places = (ListView) location.findViewById(R.id.list_view);
        waitUntil("nearby places", () -> places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        waitUntil("place chosen", location::isFinishing);
        returnResult(add, location);
        assertEquals("北京市东城区王府井大街255号王府井百货大楼",
                ((TextView) add.findViewById(R.id.address_text)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.location_layout).getVisibility());

        // The post carries 3 photos, two from the album and one from the camera. Sending closes
        // the screen with a success toast and reloads the index's all page.
        send(add);
        assertTrue(add.isFinishing());
        assertEquals("发布成功", toastText());
        waitUntil("all page reloaded", () -> appAdapter(all).getCount() == 1);
        ActionInfo posted = (ActionInfo) appAdapter(all).getItem(0);
        assertEquals("清理" + emoji + "河道", posted.getContent());
        assertEquals("北京市东城区王府井大街255号王府井百货大楼", posted.getLocation());
        assertEquals(3, posted.getPhotos().size());
        Await<ActionInfoWrapper> callBack = new Await<ActionInfoWrapper>() { };
        ActionInfoRequest environmental = new ActionInfoRequest(callBack, member);
        environmental.setPage(1);
        environmental.setSize(20);
        environmental.setActionId(2);
        // Querying action id 2 finds the single post, confirming that type row 1 was sent as id 2.
        assertEquals(1, send(callBack, environmental).getData().getItems().size());
    }

    @Test
    public void sendChecksTypeTextAndLengthAndNeverLeavesTheScreenBlocked() throws Exception {
        ActionIndexActivity loggedOut = ActionIndexTest.openIndex();
        loggedOut.findViewById(R.id.right_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivityForResult().intent.getComponent().getClassName());

        loggedInMember();
        ActionAddActivity add = openAddFrom(ActionIndexTest.openIndex());
        EmojiconEditText content = (EmojiconEditText) add.findViewById(R.id.content_edit);
        content.setText("扶老人过马路");
        assertEquals(add.getString(R.string.action_type_title), send(add));
        chooseType(add, 0);
        content.setText("   ");
        // Text made only of spaces counts as empty.
        assertEquals("请输入内容", send(add));
        char[] tooLong = new char[151];
        Arrays.fill(tooLong, '善');
        content.setText(new String(tooLong));
        // 151 characters would leave -1, and the counter shows "0".
        assertEquals("0", ((TextView) add.findViewById(R.id.char_num_text)).getText().toString());
        assertEquals("内容长度不能超过150个字符", send(add));

        // with a photo the length is checked after the upload: the waiting dialog must close too
        galleryPhotos(1);
        pickFromAlbum(add, 1);
        assertEquals("内容长度不能超过150个字符", send(add));
        // After the refusal the button is usable again and the screen stays open, and every dialog
        // still showing has an OK button, so it is the message.
        assertTrue(add.findViewById(R.id.right_btn).isEnabled());
        assertFalse(add.isFinishing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                assertNotNull("only the message is up", dialog.findViewById(R.id.btn_ok));
            }
        }

        // the text is cleared while the photo uploads: the check after the upload closes the waiting dialog too
        content.setText("扶老人过马路");
        View send = add.findViewById(R.id.right_btn);
        send.performClick();
        // The text is cleared after the tap, while the photo uploads, so the check that runs after
        // the upload sees empty text.
        content.setText("");
        waitUntil("check after upload", send::isEnabled);
        assertEquals("请输入内容", dialogText());
        // No showing dialog has a message_text view, meaning the dialog shown during the upload
        // has closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.message_text) != null));
    }

    @Test
    public void placePickerListsNearbyPlacesFiltersByNameWithinTheCityAndReturnsTheAddress() {
        PreferencesUtils.saveValue(context(), "latitude", 39.9104f);
        PreferencesUtils.saveValue(context(), "longitude", 116.4108f);
        PreferencesUtils.saveValue(context(), "city_name", "北京市");
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
                new Intent(context(), LocationActivity.class)).setup().get();
        ListView places = (ListView) location.findViewById(R.id.list_view);
        waitUntil("nearby places", () -> places.getAdapter().getCount() > 0);
        List<List<String>> nearby = rows(places);
        assertEquals(Arrays.asList("北京饭店", "北京市东城区东长安街33号"), nearby.get(0));
        assertFalse(nearby.toString().contains("天安门"));

        ((TextView) location.findViewById(R.id.keyword_edit)).setText("饭店");
        // The tip reply replaces the nearby rows, so the list is expected to shrink to exactly one
        // row.
        waitUntil("tips", () -> places.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("北京饭店", "北京市东城区"), rows(places).get(0));
        places.performItemClick(null, 0, 0);
        waitUntil("place chosen", location::isFinishing);
        assertEquals(20003, shadowOf(location).getResultCode());
        Intent result = shadowOf(location).getResultIntent();
        assertEquals("北京市东城区东长安街33号北京饭店", result.getStringExtra("address"));
        assertEquals("北京饭店", ((Tip) result.getParcelableExtra("location_data")).getName());
    }
}
