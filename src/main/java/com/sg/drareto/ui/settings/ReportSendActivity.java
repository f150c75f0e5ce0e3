/*
 * Lets a member type a report, shows how many of 300 characters remain as they type, and submits
 * the text when the title bar's right button is tapped. Blank input is stopped on the device with
 * a dialog. A successful submission shows the server's message as a toast and closes the screen. A
 * failed one keeps the screen open with the text still in place.
 */
package com.sg.drareto.ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.ReportRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ReportSendActivity extends MyBaseMemberActivity {
    private TextView numText;
    private EditText contentEdit;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.report_title);

        numText = (TextView)findViewById(R.id.num_text);
        contentEdit = (EditText)findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remaining characters out of 300
                int inputLength = s.toString().trim().length();
                int leftLength = 300 - inputLength;
                if (leftLength < 0) {
                    leftLength = 0;
                }
                numText.setText(String.valueOf(leftLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Uses the layout's right button as the submit action.
        Button rightBtn = (Button)findViewById(R.id.right_btn);
        rightBtn.setText(R.string.submit);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReport();
            }
        });

        showContentView();
    }

    @Override
    public void initContentData() {

    }

    private void requestReport() {
        // If trimToNull returns null, the dialog branch runs and no request is sent. Otherwise the
        // returned string is what gets submitted.
        final String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
        if(content == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, getString(R.string.action_content_empty_error), null).show();
        }else {
            ReportRequest request = new ReportRequest(new AbstractRequestCallBack<EntityWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(ReportSendActivity.this);
                }

                @Override
                public void onResponse(EntityWrapper response) {
                    // The screen closes only on success, after the server's message is shown as a
                    // toast.
                    if (response.isSuccess()) {
                        MyDialogUtils.showToast(ReportSendActivity.this, response.getMessage());

                        finish();
                    } else {
                        // Error responses are passed to AppUtils.failureResponseUtils, and the
                        // screen stays open so the text can be sent again.
                        AppUtils.failureResponseUtils(response, ReportSendActivity.this);
                    }
                }

                @Override
                public void onBefore() {
                    waitingShow();
                }

                @Override
                public void onAfter() {
                    waitingDismiss();
                }
            }, memberInfo);
            // The content is set after construction and before doRequest sends the request.
            // memberInfo from the member base activity goes in through the constructor.
            request.setContent(content);

            OkHttpClientManager.getInstance().doRequest(request);
        }
    }
}
