/*
 * Drives the group screens against the test's server. It covers the group lists and the add menu;
 * creating a group with its region, name, avatar and description checks; editing; search and QR
 * scanning; the detail as an outsider, a member and the owner; removing, quitting and dismissing;
 * and the QR code screen's save and share. Each following screen is built by hand from the intent
 * the previous one started, and small helpers read list rows, started intents and dialog buttons.
 * Many steps wait on a list or dialog, because the replies come after the click.
 */
package com.sg.drareto.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.ActionIndexActivity;
import com.sg.drareto.ui.feeling.FeelingIndexActivity;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.moment.MomentIndexActivity;
import com.sg.drareto.ui.qrcode.QrCodeActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends GroupTestBase {

    /**
     * Builds any activity from an intent and takes it through setup; used to follow started
     * intents, which Robolectric records but does not launch.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns only once the detail list has at least one row, so callers can read or tap rows at
     * once.
     */
    private static GroupDetailActivity detail(int groupId) {
        GroupDetailActivity activity = open(GroupDetailActivity.class, new Intent().putExtra("group_id", groupId));
        ListView list = activity.findViewById(R.id.list_view);
        waitUntil("group detail", () -> list.getAdapter().getCount() > 0);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /** Clicks a row and returns the screen that it opened. */
    private static Intent tap(Activity activity, int row) {
        // getNextStartedActivity takes the oldest intent the activity started and has not yet
        // handed out, so each tap reads the intent from its own click.
        clickRow(list(activity), row);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Acts only on the newest dialog; earlier dialogs that are still shown are not touched.
     */
    private static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void myGroupsSomeonesGroupsAndTheAddMenu() {
        MemberInfo me = loggedInMember();
        MemberInfo other = register(newMobile(), "secret123");
        createGroup(me, "晨跑群");
        int books = createGroup(other, "读书会");
        join(other, books, me);

        GroupMainActivity main = open(GroupMainActivity.class, new Intent());
        waitUntil("my groups", () -> rows(list(main)).size() == 2);
        // Row 0 is my own group, with the member count over the limit and the region in its second
        // text; master_img is visible on it.
        assertEquals(Arrays.asList("晨跑群", "1 / 200 江苏省南京市"), rows(list(main)).get(0));
        View ownRow = list(main).getAdapter().getView(0, null, list(main));
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.master_img).getVisibility());
        // Row 1, the other's group, opens a group detail.
        assertEquals(GroupDetailActivity.class.getName(), target(tap(main, 1)));

        // GroupHisActivity takes user_id and lists only that member's groups, one here.
        GroupHisActivity his = open(GroupHisActivity.class, new Intent().putExtra("user_id", other.getUserId()));
        waitUntil("his groups", () -> rows(list(his)).size() == 1);
        assertEquals("读书会", rows(list(his)).get(0).get(0));

        // The right button opens the add menu popup anew each time, and its create and search
        // buttons each start one screen.
        main.findViewById(R.id.right_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.create_btn).performClick();
        assertEquals(GroupCreateOrUpdateActivity.class.getName(), target(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.right_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.search_btn).performClick();
        assertEquals(GroupSearchActivity.class.getName(), target(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void createAGroupPieceByPieceThenShareIt() throws Exception {
        loggedInMember();
        GroupMainActivity main = open(GroupMainActivity.class, new Intent());
        // Main is opened first so that its group list is there to reload when the new group is
        // created.
        GroupCreateOrUpdateActivity create = open(GroupCreateOrUpdateActivity.class, new Intent());
        Button createBtn = create.findViewById(R.id.right_btn);
        // Each press of create checks the next missing piece in turn (region, name, avatar,
        // description, then the description's length), and the dialog text shows which check
        // stopped it.
        createBtn.performClick();
        assertEquals("请选择地区", dialogText());

        // region: province, city; without a district the choice is refused
        create.findViewById(R.id.area_layout).performClick();
        // The region popup holds three lists, and each one fills only after the choice above it is
        // made.
        View area = latestPopup().getContentView();
        ListView provinces = area.findViewById(R.id.province_list_view);
        ListView cities = area.findViewById(R.id.city_list_view);
        ListView districts = area.findViewById(R.id.area_list_view);
        waitUntil("provinces", () -> provinces.getAdapter().getCount() > 2);
        assertEquals("江苏省", name(provinces, 2));
        clickRow(provinces, 2);
        waitUntil("cities", () -> cities.getAdapter().getCount() > 0);
        clickRow(cities, 0);
        // Confirming with a province and city but no district is refused with a dialog, and the
        // area text stays unset.
        area.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请选择完整地址", dialogText());
        waitUntil("districts", () -> districts.getAdapter().getCount() > 0);
        assertEquals("玄武区", name(districts, 0));
        clickRow(districts, 0);
        area.findViewById(R.id.confirm_btn).performClick();
        // The area text shows province and city joined by a space, even though a district was
        // picked.
        assertEquals("江苏省 南京市", text(create, R.id.group_area_text));
        // another province, confirmed before its cities arrive: the earlier city and district don't go with it
        create.findViewById(R.id.area_layout).performClick();
        // Province 0 replaces the choice before its cities arrive; the confirm is refused and the
        // area text keeps the earlier pair.
        clickRow(provinces, 0);
        area.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请选择完整地址", dialogText());
        assertEquals("江苏省 南京市", text(create, R.id.group_area_text));
        waitUntil("the other province's cities", () -> cities.getAdapter().getCount() > 0);
        // Cancel closes the popup without changes, so the next press of create moves on to the
        // name check.
        area.findViewById(R.id.cancel_btn).performClick();
        createBtn.performClick();
        assertEquals("请输入群名称", dialogText());

        // name: at most 10 characters
        create.findViewById(R.id.name_layout).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.content_edit)).setText("一二三四五六七八九十十一");
        // Twelve characters were typed, and only the first 10 become the group name.
        nameDialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("一二三四五六七八九十", text(create, R.id.group_name_text));
        createBtn.performClick();
        assertEquals("请上传群头像", dialogText());

        // avatar: camera, then the crop app's square picture, uploaded
        create.findViewById(R.id.header_layout).performClick();
        // Row 1 of the avatar popup leads to the camera; the test waits for the placeholder text
        // view to go GONE as its sign that the picture was uploaded.
        clickRow((ListView) latestPopup().getContentView(), 1);
        shoot(create);
        crop(create);
        waitUntil("avatar uploaded", () -> create.findViewById(R.id.group_header_image_text).getVisibility() == View.GONE);
        createBtn.performClick();
        assertEquals("请输入群组简介", dialogText());

        EditText description = create.findViewById(R.id.group_description_edit);
        // new char[201] holds 201 '\0' characters, each replaced, so the text is 201 characters
        // long, one over the 200 in the error message.
        description.setText(new String(new char[201]).replace('\0', '善'));
        createBtn.performClick();
        assertEquals("群组简介不能超过200个字符", dialogText());
        description.setText("每天早上六点一起跑步");
        createBtn.performClick();
        // Success shows a dialog whose title and message are checked, while the main list reloads
        // in the background with the new group.
        waitUntil("created", () -> "快去分享群组，吸引小伙伴加入!".equals(dialogText()));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("创建成功", ((TextView) done.findViewById(R.id.title_text)).getText().toString());
        waitUntil("my groups reload", () -> rows(list(main)).size() == 1);
        assertEquals("一二三四五六七八九十", rows(list(main)).get(0).get(0));

        // OK on the success dialog starts the QR code screen with the new group's id and name and
        // finishes the create screen.
        clickDialogButton(R.id.btn_ok);
        Intent share = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupQrcodeActivity.class.getName(), target(share));
        assertEquals(1001, share.getIntExtra("group_id", 0));
        assertEquals("一二三四五六七八九十", share.getStringExtra("group_name"));
        assertTrue(create.isFinishing());
    }

    @Test
    public void ownerEditsTheGroupAndTheDetailReloads() {
        MemberInfo owner = loggedInMember();
        int groupId = createGroup(owner, "晨跑群");
        GroupDetailActivity detail = detail(groupId);
        // Row 15 exists only on the owner's detail (16 rows, where an outsider sees 14), and it
        // opens the edit screen.
        Intent edit = tap(detail, 15);
        GroupCreateOrUpdateActivity update = open(GroupCreateOrUpdateActivity.class, edit);
        // The edit screen fills its fields after it opens, so the name is waited for before the
        // checks.
        waitUntil("profile", () -> "晨跑群".equals(text(update, R.id.group_name_text)));
        assertEquals("晨跑群的简介", text(update, R.id.group_description_edit));

        update.findViewById(R.id.name_layout).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.content_edit)).setText("夜跑群");
        nameDialog.findViewById(R.id.btn_ok).performClick();
        ((EditText) update.findViewById(R.id.group_description_edit)).setText("改到晚上跑");
        update.findViewById(R.id.right_btn).performClick();
        waitUntil("saved", update::isFinishing);
        // A toast confirms the save, and the still-open detail reloads with the new name in row 0
        // and the new description in row 5.
        assertEquals("修改成功", toastText());
        waitUntil("detail reload", () -> rows(list(detail)).get(0).contains("夜跑群"));
        assertEquals(Arrays.asList("群组简介", "改到晚上跑"), rows(list(detail)).get(5));
    }

    @Test
    public void searchByNameOrNumberAndScanAGroupCode() throws Exception {
        MemberInfo me = loggedInMember();
        createGroup(me, "晨跑群");
        int books = createGroup(register(newMobile(), "secret123"), "读书会");
        GroupSearchActivity search = open(GroupSearchActivity.class, new Intent());
        EditText keyword = search.findViewById(R.id.keyword_edit);
        // Search runs as the keyword changes, with no button; the results start with a heading
        // row, so 2 rows means one match.
        keyword.setText("晨跑");
        waitUntil("by name", () -> rows(list(search)).size() == 2);
        assertEquals("相关群组", rows(list(search)).get(0).get(0));
        assertEquals("晨跑群", rows(list(search)).get(1).get(0));
        // A group number as the keyword finds that group by id, and tapping it opens its detail
        // with that id.
        keyword.setText(String.valueOf(books));
        waitUntil("by number", () -> rows(list(search)).size() == 2 && rows(list(search)).get(1).contains("读书会"));
        Intent opened = tap(search, 1);
        assertEquals(GroupDetailActivity.class.getName(), target(opened));
        assertEquals(books, opened.getIntExtra("group_id", 0));

        // a keyword cleared before its reply comes: the late reply leaves the scan row
        keyword.setText("晨跑");
        keyword.setText("");
        settle();
        // After the keyword is cleared only one row remains, the scan row, and that must still be
        // true once the late reply has been handled.
        assertEquals(1, list(search).getAdapter().getCount());
        Intent scan = tap(search, 0);
        assertEquals(QrCodeActivity.class.getName(), target(scan));
        assertEquals(1, scan.getIntExtra("qr_code_type", 0));
        QrCodeActivity scanner = open(QrCodeActivity.class, scan);
        // The scanner's private camera field is read by reflection so the test can feed preview
        // frames into it.
        Field field = QrCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        // A 300 by 300 preview matches the frames built below, which are size by size.
        parameters.setPreviewSize(300, 300);
        camera.setParameters(parameters);
        // Text that is not a group link is refused with a toast; a group link with the books id
        // opens that group's detail and finishes the scanner.
        shadowOf(camera).invokePreviewCallback(frame("hello", 300));
        assertEquals("无法识别的二维码：hello", toastText());
        shadowOf(camera).invokePreviewCallback(frame("http://www.charity.example/rxys-web/website/download?groupId=" + books, 300));
        Intent group = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), target(group));
        assertEquals(books, group.getIntExtra("group_id", 0));
        assertTrue(scanner.isFinishing());
    }

    /** A camera preview frame (NV21) that shows a QR code of the text. */
    private static byte[] frame(String text, int size) throws Exception {
        // The QR matrix is size by size, with true for a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is a full-size luma plane followed by an interleaved chroma plane a quarter of its
        // size, twice: 300 by 300 gives 90000 luma bytes plus 45000 chroma, 135000 in all.
        byte[] frame = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the picture is plain grey scale; the loop below then
        // overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The luma plane is row-major: dark modules become 0 and light ones 255, black on
                // white.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void detailForAnOutsiderWhoAppliesThenForAMemberAndTheOwner() {
        MemberInfo owner = register(newMobile(), "secret123");
        MemberInfo member = register(newMobile(), "secret123");
        // The owner and one member are in the group and the owner has one moment; the viewer logs
        // in last, as an outsider.
        int groupId = createGroup(owner, "晨跑群");
        join(owner, groupId, member);
        postMoment(owner, "起跑");
        MemberInfo outsider = loggedInMember();

        GroupDetailActivity detail = detail(groupId);
        List<List<String>> rows = rows(list(detail));
        // An outsider sees 14 rows; the header in row 0 carries the apply button.
        assertEquals(14, rows.size());
        assertEquals(Arrays.asList("晨跑群", "群成员 2 / 200", "申请加入"), rows.get(0));
        assertEquals(Arrays.asList("所属地区", "江苏省 南京市"), rows.get(2));
        assertEquals("创建时间", rows.get(3).get(0));
        assertEquals(Arrays.asList("群组号", String.valueOf(groupId)), rows.get(4));
        assertEquals(Arrays.asList("群组简介", "晨跑群的简介"), rows.get(5));
        assertEquals("群主", rows.get(8).get(0));
        assertEquals("成员(1)", rows.get(9).get(0));
        // Rows 11 to 13 are the action, feeling and moment counts, and only the moment count is 1.
        assertEquals(Arrays.asList("行动(0)", "感悟(0)", "瞬间(1)"),
                Arrays.asList(rows.get(11).get(0), rows.get(12).get(0), rows.get(13).get(0)));
        // An outsider gets no more button.
        assertEquals(View.GONE, detail.findViewById(R.id.right_btn).getVisibility());

        Intent description = tap(detail, 5);
        assertEquals("晨跑群的简介", text(open(GroupDescriptionActivity.class, description), R.id.content_text));
        Intent qr = tap(detail, 6);
        assertEquals(GroupQrcodeActivity.class.getName(), target(qr));
        assertEquals("晨跑群", qr.getStringExtra("group_name"));
        Intent members = tap(detail, 9);
        assertEquals(GroupPersonActivity.class.getName(), target(members));
        // The default of true makes the assert fail if the extra is missing, not only if it is
        // true.
        assertFalse(members.getBooleanExtra("is_master", true));
        // Each of rows 11 to 13 opens its index filtered by the group's id and name, in the order
        // action, feeling, moment; row - 11 picks the expected class.
        for (int row = 11; row <= 13; row++) {
            Intent posts = tap(detail, row);
            assertEquals("晨跑群", posts.getStringExtra("group_name"));
            assertEquals(groupId, posts.getIntExtra("group_id", 0));
            assertEquals(Arrays.asList(ActionIndexActivity.class, FeelingIndexActivity.class, MomentIndexActivity.class)
                    .get(row - 11).getName(), target(posts));
        }

        // the owner row opens the owner's profile popup, and its button their page
        clickRow(list(detail), 8);
        // The owner row opens a popup with the owner's name and their counts, and its button
        // starts the owner's own page with their user_id.
        waitUntil("owner popup", () -> latestPopup() != null && latestPopup().isShowing());
        View profile = latestPopup().getContentView();
        assertEquals(owner.getNickname(), ((TextView) profile.findViewById(R.id.member_name_text)).getText().toString());
        assertEquals("行动 0 | 感悟 0 | 瞬间 1", ((TextView) profile.findViewById(R.id.other_text)).getText().toString());
        profile.findViewById(R.id.gohome_btn).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewHisMemberActivity.class.getName(), target(page));
        assertEquals(owner.getUserId(), page.getIntExtra("user_id", 0));

        // apply: the quota line, a reason is required; the detail then waits and the owner is told
        View header = list(detail).getAdapter().getView(0, null, list(detail));
        header.findViewById(R.id.apply_btn).performClick();
        GroupApplyActivity apply = open(GroupApplyActivity.class, shadowOf(detail).getNextStartedActivity());
        waitUntil("quota", () -> text(apply, R.id.description_text).length() > 0);
        // The quota line shows 0 groups joined and 5 more allowed for this outsider.
        assertEquals("你已加入0个群 最多还能加入5个群", text(apply, R.id.description_text));
        apply.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入申请理由", dialogText());
        ((EditText) apply.findViewById(R.id.content_edit)).setText("我也爱跑步");
        apply.findViewById(R.id.right_btn).performClick();
        waitUntil("applied", apply::isFinishing);
        assertEquals("申请已发送", toastText());
        // A new header view now shows the waiting label on a disabled button, and the owner's
        // first application holds the group name and the reason.
        Button wait = list(detail).getAdapter().getView(0, null, list(detail)).findViewById(R.id.apply_btn);
        assertEquals("等待审核…", wait.getText().toString());
        assertFalse(wait.isEnabled());
        assertEquals("申请加入晨跑群：我也爱跑步", applications(owner).get(0).getContent());

        // a member: no apply button, the more button; the owner also gets the edit row
        logIn(member);
        // As a member, the header carries no apply text and the more button is visible.
        GroupDetailActivity asMember = detail(groupId);
        assertEquals(Arrays.asList("晨跑群", "群成员 2 / 200"), rows(list(asMember)).get(0));
        assertEquals(View.VISIBLE, asMember.findViewById(R.id.right_btn).getVisibility());
        logIn(owner);
        GroupDetailActivity asOwner = detail(groupId);
        assertEquals(16, list(asOwner).getAdapter().getCount());
        // The default of false makes this assert fail if the extra is missing.
        assertTrue(tap(asOwner, 9).getBooleanExtra("is_master", false));
    }

    @Test
    public void ownerRemovesAMemberAnotherQuitsThenTheOwnerDismisses() {
        MemberInfo owner = register(newMobile(), "secret123");
        MemberInfo kicked = register(newMobile(), "secret123");
        MemberInfo leaving = register(newMobile(), "secret123");
        int groupId = createGroup(owner, "晨跑群");
        join(owner, groupId, kicked);
        join(owner, groupId, leaving);

        logIn(owner);
        GroupPersonActivity persons = open(GroupPersonActivity.class,
                new Intent().putExtra("group_id", groupId).putExtra("is_master", true));
        // Seven rows: rows 1 and 2 are the owner heading and name, and rows 4 to 6 the members
        // heading and the two members; rows 0 and 3 are not checked.
        waitUntil("members", () -> list(persons).getAdapter().getCount() == 7);
        List<List<String>> rows = rows(list(persons));
        assertEquals(Arrays.asList(Arrays.asList("群主"), Arrays.asList(owner.getNickname()), Arrays.asList("群成员"),
                Arrays.asList(kicked.getNickname()), Arrays.asList(leaving.getNickname())),
                Arrays.asList(rows.get(1), rows.get(2), rows.get(4), rows.get(5), rows.get(6)));
        ListView personList = list(persons);
        // A long press on position 5, the member to remove, asks for a confirm; OK removes them
        // and the person screen finishes with a toast.
        personList.getOnItemLongClickListener().onItemLongClick(personList, null, 5, 5);
        assertEquals("确定要删除该成员吗？", dialogText());
        clickDialogButton(R.id.btn_ok);
        waitUntil("kicked", persons::isFinishing);
        assertEquals("已移除", toastText());

        // a member quits from the more menu after the confirm dialog; their groups drop it
        logIn(leaving);
        // The leaving member's group list is opened first, so it can be seen to empty and show its
        // empty text after the quit.
        GroupMainActivity leavingGroups = open(GroupMainActivity.class, new Intent());
        waitUntil("their groups", () -> rows(list(leavingGroups)).size() == 1);
        GroupDetailActivity asMember = detail(groupId);
        asMember.findViewById(R.id.right_btn).performClick();
        // For a member, row 0 of the more popup is the quit item, and it asks for a confirm before
        // leaving.
        assertEquals("退出该群组", name((ListView) latestPopup().getContentView(), 0));
        clickRow((ListView) latestPopup().getContentView(), 0);
        assertEquals("您将退出群组\"晨跑群\"，退群组通知仅群主可见。", dialogText());
        clickDialogButton(R.id.btn_ok);
        waitUntil("quit", asMember::isFinishing);
        assertEquals("已退出群组", toastText());
        assertEquals(0, list(leavingGroups).getAdapter().getCount());
        assertEquals(View.VISIBLE, leavingGroups.findViewById(R.id.empty_text).getVisibility());

        // the owner dismisses with the captcha that the stand-in draws
        logIn(owner);
        GroupMainActivity ownerGroups = open(GroupMainActivity.class, new Intent());
        waitUntil("owner groups", () -> rows(list(ownerGroups)).size() == 1);
        // A second owned group's detail stays open, to prove that the dismissal dialog closes only
        // the dismissed group's screen.
        GroupDetailActivity otherGroup = detail(createGroup(owner, "读书会"));
        GroupDetailActivity asOwner = detail(groupId);
        asOwner.findViewById(R.id.right_btn).performClick();
        assertEquals("解散该群组", name((ListView) latestPopup().getContentView(), 0));
        clickRow((ListView) latestPopup().getContentView(), 0);
        GroupDismissActivity dismiss = open(GroupDismissActivity.class, shadowOf(asOwner).getNextStartedActivity());
        // The test waits for the server to record a captcha for this group and for the screen to
        // show an image before typing.
        waitUntil("captcha drawn", () -> server.lastCaptcha(groupId) != null);
        waitUntil("captcha shown", () -> ((ImageView) dismiss.findViewById(R.id.captcha_img)).getDrawable() != null);
        EditText captcha = dismiss.findViewById(R.id.captcha_edit);
        // A wrong code is refused with a toast and the screen stays open; the code the server
        // recorded then dismisses the group.
        captcha.setText("abcd");
        dismiss.findViewById(R.id.confirm_btn).performClick();
        waitUntil("refused", () -> "验证码错误".equals(toastText()));
        assertFalse(dismiss.isFinishing());
        captcha.setText(server.lastCaptcha(groupId));
        dismiss.findViewById(R.id.confirm_btn).performClick();
        waitUntil("dismissed", dismiss::isFinishing);
        // The owner's group list is empty after the dismissal and a dialog reports it.
        assertEquals(0, list(ownerGroups).getAdapter().getCount());
        assertEquals("群组已经解散", dialogText());
        // OK closes the dismissed group's screen, not the owner's other group's
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // More than one dialog can be showing, so every one that has an OK button is clicked.
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_ok) != null) {
                dialog.findViewById(R.id.btn_ok).performClick();
            }
        }
        assertTrue(asOwner.isFinishing());
        assertFalse(otherGroup.isFinishing());
    }

    @Test
    public void qrCodeScreenShowsTheGroupLinkSavesAndShares() throws Exception {
        GroupQrcodeActivity qr = open(GroupQrcodeActivity.class, new Intent().putExtra("group_id", 1005)
                .putExtra("group_name", "晨跑群").putExtra("avatar", ""));
        assertEquals("晨跑群", text(qr, R.id.group_name_text));
        assertEquals("群号：1005", text(qr, R.id.group_no_text));
        ImageView code = qr.findViewById(R.id.group_qrcode_img);
        waitUntil("qr image", () -> code.getDrawable() != null);
        // The screen writes its code image into the external cache as qr_ plus the id, with a .jpg
        // ending, and the test decodes that file back into the group link.
        File file = new File(qr.getExternalCacheDir(), "group_qrcode/qr_1005.jpg");
        assertEquals("http://www.charity.example/rxys-web/website/download?groupId=1005", decode(file));

        qr.findViewById(R.id.save_btn).performClick();
        assertEquals("保存图片成功", toastText());
        qr.findViewById(R.id.share_btn).performClick();
        View share = latestPopup().getContentView();
        // other_layout is hidden in this share popup; the QQ share must record a non-empty image
        // file.
        assertEquals(View.GONE, share.findViewById(R.id.other_layout).getVisibility());
        int shared = UMSocialService.SHARED.size();
        share.findViewById(R.id.share_qq_btn).performClick();
        // Waits for the list to grow and then reads its last entry.
        waitUntil("shared", () -> UMSocialService.SHARED.size() > shared);
        UMSocialService.SharedContent content = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.QQ, content.platform);
        assertTrue(new File(content.image).length() > 0);
    }

    /**
     * Reads the image file with ImageIO, turns its ARGB pixels into a luminance source and decodes
     * it with a hybrid binarizer into the encoded text.
     */
    private static String decode(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * The first text in the row view at that position, such as a province, a district or a popup
     * item.
     */
    private static String name(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).get(0);
    }

    /**
     * Text of any TextView (or EditText) on the screen, read by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
