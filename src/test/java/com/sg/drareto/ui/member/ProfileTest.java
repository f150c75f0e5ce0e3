/*
 * Tests MemberInfoListActivity for a logged-in member. The list is opened in @Before, together
 * with an EventBus subscriber that counts MemberHeaderUpdateEvent posts, and the subscriber is
 * unregistered in @After. The tests cover nickname and gender edits, the hint for an empty
 * nickname, an avatar from the camera that is cropped and uploaded, and an album pick whose crop
 * is cancelled. Server state is read through a fresh login reply, so each change is checked both
 * locally and on the server.
 */
package com.sg.drareto.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountTestBase {

    /** Counts the member header updates that the screens post. */
    public static class HeaderUpdates {
        int count;

        /**
         * EventBus 2 finds subscriber methods by the public onEvent name and the event's parameter
         * type.
         */
        public void onEvent(MemberHeaderUpdateEvent event) {
            count++;
        }
    }

    private final HeaderUpdates headerUpdates = new HeaderUpdates();
    private MemberInfo member;
    private MemberInfoListActivity info;
    private ListView list;

    @Before
    public void openPersonalInfo() {
        member = loggedInMember();
        // Registering before the screen starts counts every event the test triggers; @After
        // unregisters so the default bus does not keep old test instances.
        EventBus.getDefault().register(headerUpdates);
        info = start(MemberInfoListActivity.class);
        list = (ListView) info.findViewById(R.id.list_view);
    }

    @After
    public void stopCounting() {
        EventBus.getDefault().unregister(headerUpdates);
    }

    private List<String> row(int position) {
        // getView with a null convertView builds a fresh row for the position, and its texts are
        // returned.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Taps the row and returns the menu popup that it opens, with the menu's texts. */
    private ListView menu(int position, String... items) {
        // The newest popup must be showing, and its ListView's visible texts must equal the given
        // items in order.
        list.performItemClick(null, position, position);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView menu = (ListView) popup.getContentView();
        assertEquals(Arrays.asList(items), shown(menu));
        return menu;
    }

    private MemberInfo onServer() {
        // A fresh login returns the server's copy of the member, not the local one.
        return loginReply(member.getMobile(), "secret123").getMemberInfo();
    }

    @Test
    public void showsTheMemberAndChangesNicknameAndGender() {
        // Row 2 is the nickname, row 3 the account and row 4 the gender, which shows only its
        // label while unset.
        assertEquals(Arrays.asList("昵称", member.getNickname()), row(2));
        assertEquals(Arrays.asList("账号", member.getMobile()), row(3));
        assertEquals(Arrays.asList("性别"), row(4));

        list.performItemClick(null, 2, 2);
        MemberNicknameActivity nickname = next(info, MemberNicknameActivity.class);
        // The delete button clears the field, so saving fails with the empty nickname error.
        click(nickname, R.id.delete_btn);
        click(nickname, R.id.right_btn);
        assertEquals(text(R.string.nickname_empty_error), dialogText());
        // Padding spaces are dropped before saving: the stored nickname is the three characters
        // without them.
        type(nickname, R.id.nickname_edit, "  善行者  ");
        click(nickname, R.id.right_btn);
        waitUntil("nickname saved", nickname::isFinishing);
        assertEquals("善行者", stored().getNickname());
        assertEquals(Arrays.asList("昵称", "善行者"), row(2));

        // Menu rows: 0 title, 1 and 2 the two genders, 3 cancel; row 2 saves gender value 2.
        ListView genders = menu(4, "修改性别", "男", "女", "取消");
        genders.performItemClick(null, 2, 2);
        assertFalse(latestPopup().isShowing());
        waitUntil("gender saved", () -> stored().getGender() == 2);
        assertEquals(Arrays.asList("性别", "女"), row(4));

        MemberInfo saved = onServer();
        assertEquals(Arrays.asList("善行者", 2), Arrays.asList(saved.getNickname(), saved.getGender()));
        // One event for each saved change: nickname and gender make 2.
        assertEquals(2, headerUpdates.count);
    }

    @Test
    public void withNoNicknameTheRowShowsItsHint() {
        member.setNickname("");
        // The member is stored with an empty nickname under the key the screen reads, so a newly
        // started list shows the hint in row 2.
        PreferencesUtils.saveObject(context(), "member_info", member);
        MemberInfoListActivity empty = start(MemberInfoListActivity.class);
        ListView rows = (ListView) empty.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("昵称", text(R.string.nickname_hint)), texts(rows.getAdapter().getView(2, null, rows)));
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndSaved() throws Exception {
        // Row 1 is the avatar; menu item 1 takes a photo.
        menu(1, "修改头像", "拍照", "从手机相册选择", "取消").performItemClick(null, 1, 1);
        // the camera app writes its shot to the file that the intent names; the crop app reads that shot
        // and returns a square of the size asked for
        File shot = shoot(info);
        // The crop request is for the camera's shot file.
        assertEquals(Uri.fromFile(shot), crop(info).getData());

        // Upload is asynchronous; the stored avatar stays empty until it is saved.
        waitUntil("avatar saved", () -> !stored().getAvatar().isEmpty());
        String avatar = stored().getAvatar();
        assertEquals(avatar, onServer().getAvatar());
        assertEquals(1, headerUpdates.count);
        // The uploaded image is fetched from its URL and must be the 200 by 200 square asked of
        // the crop.
        BufferedImage uploaded = ImageIO.read(new URL(avatar));
        assertEquals(Arrays.asList(200, 200), Arrays.asList(uploaded.getWidth(), uploaded.getHeight()));
        // The low 8 bits of getRGB are the blue channel of the centre pixel; the hex value is the
        // failure message.
        assertTrue(Integer.toHexString(uploaded.getRGB(100, 100)), (uploaded.getRGB(100, 100) & 0xff) > 200);
    }

    @Test
    public void anAlbumPictureGoesToTheCropAppAndACancelledCropChangesNothing() {
        // Menu item 2 opens the album picker.
        menu(1, "修改头像", "拍照", "从手机相册选择", "取消").performItemClick(null, 2, 2);
        IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The picked image's Uri is returned as the album result and must become the data of the
        // crop request.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());

        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // After a cancelled crop nothing else starts, the server avatar stays empty and no header
        // event is posted.
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        assertEquals("", onServer().getAvatar());
        assertEquals(0, headerUpdates.count);
    }
}
