/*
 * Lets a member search for other users by nickname or account name. Each non-blank edit of the
 * keyword box sends a search request, and a successful reply replaces the list with a header row
 * plus one row per user found. When the box is cleared by typing, the delete button or the cancel
 * button, the list falls back to the single scan row kept in sweepDataList. Tapping the scan row
 * opens the QR scanner, and tapping a user opens that user's page.
 */
package com.sg.drareto.ui.member.friendship;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.MemberSearchRequest;
import com.sg.drareto.model.friendship.FriendShipInfo;
import com.sg.drareto.model.friendship.FriendShipSearchWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.qrcode.QrCodeActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemberSearchActivity extends MyBaseMemberActivity {

    private ListView listView;
    //EditText中的取消按钮
    private Button cancelBtn;
    //关键字
    private EditText keywordEdit;
    // 列表适配器
    private MemberSearchListAdapter memberListAdapter;
    // 扫一扫项
    private List<MineListData> sweepDataList;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_group_search;
    }

    @Override
    public void initContentView() {
        // 设置标题
        setTitleText(R.string.member_search_title);
        // 默认扫一扫项
        sweepDataList = new ArrayList<>();
        sweepDataList.add(new MineListData(MemberSearchListAdapter.TYPE_SWEEP));
        // 搜索关键字编辑框
        keywordEdit = (EditText) findViewById(R.id.keyword_edit);
        keywordEdit.setHint("用户昵称/用户帐号");
        keywordEdit.setOnTouchListener(new View.OnTouchListener() {
            // Counts every touch event the box receives. The second event, normally the release of
            // the first tap, shows the cancel button; later events leave it as it is.
            int touchFlag = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchFlag++;
                if(touchFlag == 2){
                    //显示取消按钮
                    cancelBtn.setVisibility(View.VISIBLE);
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // the cursor behave as usual.
                return false;
            }
        });
        // 关键字内容改变监听
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString().trim();
                // The trimmed text decides: "  ab " searches for "ab", while input of only spaces
                // shows the scan row again.
                if (newText.length() > 0) {
                    // 需要搜索
                    requestMemberSearch(newText);
                } else {
                    // 默认数据
                    memberListAdapter.setDataList(sweepDataList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 清除输入关键字按钮
        Button keywordDeleteBtn = (Button) findViewById(R.id.keyword_delete_btn);
        keywordDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged with empty text, which already
                // restores the scan row.
                keywordEdit.setText(null);
                memberListAdapter.setDataList(sweepDataList);
            }
        });
        // 取消按钮点击事件
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText(null);
                // Unlike the delete button, cancel also hides the soft keyboard.
                hideKeyboardPanel(keywordEdit);
                memberListAdapter.setDataList(sweepDataList);
            }
        });
        // 扫一扫列表内容
        listView = (ListView) findViewById(R.id.list_view);
        memberListAdapter = new MemberSearchListAdapter(this);
        // The first list is a separate one-row list holding an equivalent scan item, not
        // sweepDataList itself.
        List<MineListData> dataList = new ArrayList<>();
        dataList.add(new MineListData(MemberSearchListAdapter.TYPE_SWEEP));
        memberListAdapter.setDataList(dataList);
        listView.setAdapter(memberListAdapter);
        // 扫一扫列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MineListData mineListData = memberListAdapter.getItem(position);
                // Type 0 opens the scanner and type 2, a found user, that user's page; the type 1
                // header row does nothing.
                if (mineListData.getType() == MemberSearchListAdapter.TYPE_SWEEP){
                    Intent intent = new Intent(MemberSearchActivity.this, QrCodeActivity.class);
                    intent.putExtra("qr_code_type", 2);
                    startActivity(intent);
                }else if (mineListData.getType() == MemberSearchListAdapter.TYPE_MEMBER) {
                    // Member rows carry their FriendShipInfo as content, as set in
                    // requestMemberSearch.
                    FriendShipInfo friendShipInfo = (FriendShipInfo) mineListData.getContent();
                    Intent intent = new Intent(MemberSearchActivity.this, NewHisMemberActivity.class);
                    intent.putExtra("user_id", friendShipInfo.getUserId());
                    startActivity(intent);
                }
            }
        });
        // 默认展示内容
        showContentView();
    }

    /**
     * Nothing is fetched up front; searches start only from text changes.
     */
    @Override
    public void initContentData() {
    }

    /**
     * 请求搜索到的数据
     */
    private void requestMemberSearch(final String keyword) {
        // memberInfo is not declared here, so it comes from the base class and is sent with the
        // request. At most 20 users are requested per keyword.
        MemberSearchRequest request = new MemberSearchRequest(new AbstractRequestCallBack<FriendShipSearchWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MemberSearchActivity.this);
            }

            @Override
            public void onResponse(FriendShipSearchWrapper response) {
                // A reply for a keyword that is no longer in the box is dropped.
                if (!keyword.equals(keywordEdit.getText().toString().trim())) {
                    return;
                }
                if (response.isSuccess()) {
                    // 返回数据成功
                    List<MineListData> dataList = new ArrayList<>();
                    // A reply with no users still replaces the list, leaving only this header row.
                    dataList.add(new MineListData(MemberSearchListAdapter.TYPE_TITLE, "相关用户"));
                    for (FriendShipInfo friendShipInfo : response.getData()) {
                        dataList.add(new MineListData(MemberSearchListAdapter.TYPE_MEMBER, friendShipInfo));
                    }
                    memberListAdapter.setDataList(dataList);
                } else {
                    AppUtils.failureResponseUtils(response, MemberSearchActivity.this);
                }
            }
        }, memberInfo);
        request.setKeyword(keyword);
        request.setLimit(20);
        OkHttpClientManager.getInstance().doRequest(request);
    }
}
