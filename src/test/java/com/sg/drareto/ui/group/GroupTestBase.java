/*
 * Test helpers that set up state by sending the app's own requests directly, and that read what
 * the app shows on screen. Each request goes out through send with an anonymous Await subclass as
 * its callback, and the helper either asserts on the reply or returns it. join chains two members'
 * actions: first the member's application, then the owner's acceptance of the first pending
 * application that applications finds in the owner's notices.
 */
package com.sg.drareto.ui.group;

import android.app.Dialog;
import android.provider.MediaStore;

import com.sg.drareto.AppTestBase;
import com.sg.drareto.internal.impl.group.GroupAcceptRequest;
import com.sg.drareto.internal.impl.group.GroupApplyRequest;
import com.sg.drareto.internal.impl.message.MessageNoticeRequest;
import com.sg.drareto.internal.impl.moment.MomentAddRequest;
import com.sg.drareto.internal.impl.utils.ImageUploadFileRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.message.MessageNoticeInfo;
import com.sg.drareto.model.message.MessageNoticeWrapper;
import com.sg.drareto.model.utils.ImageFileInfo;
import com.sg.drareto.model.utils.ImageFileWrapper;
import com.sg.drareto.ui.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-up through the app's own requests, and readers of the app's dialogs, toasts and popups. */
public abstract class GroupTestBase extends AppTestBase {

    /** Adds a picture to the device's gallery. */
    protected static String galleryPicture(String name) throws Exception {
        // Writes a 200 by 150 JPEG under the app's external files directory, then passes that file
        // to addToGallery and returns whatever it returns.
        return addToGallery(jpeg(new File(context().getExternalFilesDir(null), name), 200, 150));
    }

    /** The member applies and the owner accepts the application from their notices. */
    protected static void join(MemberInfo owner, int groupId, MemberInfo member) {
        Await<EntityWrapper> applyCallBack = new Await<EntityWrapper>() { };
        GroupApplyRequest apply = new GroupApplyRequest(applyCallBack, member);
        apply.setGroupId(groupId);
        apply.setReason("一起做好事");
        // The application has to succeed, or the owner would have no notice for the accept step
        // below to find.
        assertTrue(send(applyCallBack, apply).isSuccess());
        // Takes the first pending application in the owner's notices. If the owner has others
        // pending, whichever one the server lists first is accepted. An empty list throws here.
        MessageNoticeInfo notice = applications(owner).get(0);
        Await<EntityWrapper> acceptCallBack = new Await<EntityWrapper>() { };
        GroupAcceptRequest accept = new GroupAcceptRequest(acceptCallBack, owner);
        // The accept request takes the group id as a string and uses the notice's id as the
        // application id.
        accept.setGroupId(String.valueOf(groupId));
        accept.setApplyId(notice.getId());
        assertTrue(send(acceptCallBack, accept).isSuccess());
    }

    /** The member's pending group applications (notice action 1, state 1), newest first. */
    protected static List<MessageNoticeInfo> applications(MemberInfo member) {
        Await<MessageNoticeWrapper> callBack = new Await<MessageNoticeWrapper>() { };
        MessageNoticeRequest request = new MessageNoticeRequest(callBack, member);
        // Only the first page of up to 50 notices is read, so any applications past that page are
        // not returned.
        request.setPage(1);
        request.setSize(50);
        List<MessageNoticeInfo> result = new ArrayList<>();
        for (MessageNoticeInfo n : send(callBack, request).getData().getItems()) {
            // Notices with any other action or state are left out of the result.
            if (n.getAction() == 1 && n.getState() == 1) {
                result.add(n);
            }
        }
        return result;
    }

    /** Posts a moment with the given photos (uploaded first), as MomentAddActivity does. */
    protected static void postMoment(MemberInfo member, String content, File... photos) {
        List<String> ids = new ArrayList<>();
        // With no photos, nothing is uploaded and the moment is posted with an empty id list.
        if (photos.length > 0) {
            Await<ImageFileWrapper> upload = new Await<ImageFileWrapper>() { };
            ImageUploadFileRequest request = new ImageUploadFileRequest(upload);
            List<String> paths = new ArrayList<>();
            for (File f : photos) {
                paths.add(f.getAbsolutePath());
            }
            request.setFileList(paths);
            // The file ids from the upload reply become the moment's photos, in the order the
            // reply lists them.
            for (ImageFileInfo info : send(upload, request).getImageFileList()) {
                ids.add(info.getFileId());
            }
        }
        Await<EntityWrapper> callBack = new Await<EntityWrapper>() { };
        MomentAddRequest request = new MomentAddRequest(callBack, member);
        request.setContent(content);
        request.setPhotos(ids);
        assertTrue(send(callBack, request).isSuccess());
    }

    /** Whether a waiting dialog (BaseActivity.waitingShow) is on screen. */
    protected static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts only while it is showing and only if its layout has the message text
            // view, which tells the waiting dialog apart from other shown dialogs.
            if (dialog.isShowing() && dialog.findViewById(R.id.message_text) != null) {
                return true;
            }
        }
        return false;
    }
}
