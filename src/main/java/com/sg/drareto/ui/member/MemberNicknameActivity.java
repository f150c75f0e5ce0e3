/*
 * Lets the member edit their nickname and save it to the server. initContentView binds the text
 * field and shows the title bar's right button as Save, and initContentData then wires the clear
 * and save clicks, so it depends on those views already being bound. On save, the trimmed text is
 * checked and sent with UpdateNicknameRequest. A successful reply updates the inherited
 * memberInfo, stores it in preferences, posts a header-update event and closes the screen.
 */
package com.sg.drareto.ui.member;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.UpdateNicknameRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class MemberNicknameActivity extends MyBaseMemberActivity {

    private Button rightBtn;
    private Button deleteBtn;
    private EditText nicknameEdit;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_member_nickname;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.nickname);

        nicknameEdit = (EditText)findViewById(R.id.nickname_edit);
        deleteBtn = (Button)findViewById(R.id.delete_btn);
        rightBtn = (Button)findViewById(R.id.right_btn);
        // The title bar's right button serves as the save action on this screen.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.save);

        showContentView();
    }

    @Override
    public void initContentData() {
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText(null);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdateNickname();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestUpdateNickname() {
        // trimToNull makes whitespace-only input count as empty, so "   " ends up at the dialog
        // below and no request is sent.
        final String nickname = MyStringUtils.trimToNull(nicknameEdit.getText().toString());

        if(nickname == null) {
            MyDialogUtils.showDialogWithOneButton(MemberNicknameActivity.this, null, getString(R.string.nickname_empty_error), null).show();
            return;
        }

        // The callback shows the waiting indicator in onBefore and hides it in onAfter, around
        // either the failure path or the response path.
        UpdateNicknameRequest updateNicknameRequest = new UpdateNicknameRequest(new AbstractRequestCallBack() {
            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MemberNicknameActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper wrapper) {
                if(wrapper.isSuccess()) {
                    // The nickname captured before the request is written to memberInfo only after
                    // the server reports success, so a failed save leaves the stored member
                    // unchanged.
                    memberInfo.setNickname(nickname);
                    // Persisting under "member_info" is what lets other screens, such as
                    // MomentFragment, read the new nickname from preferences.
                    PreferencesUtils.saveObject(MemberNicknameActivity.this, "member_info", memberInfo);
                    // Subscribers to MemberHeaderUpdateEvent learn that the header data changed;
                    // the event carries no data, so they must reread it themselves.
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                    MyDialogUtils.showToast(MemberNicknameActivity.this, wrapper.getMessage());
                    finish();
                }else{
                    AppUtils.failureResponseUtils(wrapper, MemberNicknameActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // The nickname is set after the request object is built and before it is handed to the
        // client, so the request is sent with it.
        updateNicknameRequest.setNickname(nickname);
        OkHttpClientManager.getInstance().doRequest(updateNicknameRequest);
    }
}
