/*
 * Lets a member search for groups by name or number while typing, and opens either the QR scanner
 * or the details of the tapped group. The list starts with a single scan entry. Each change that
 * leaves non-blank text sends a GroupSearchRequest carrying the member info. A successful reply
 * whose keyword still matches the box replaces the list with a title row followed by the groups
 * found. Emptying the box, or pressing the delete or cancel button, brings the scan entry back,
 * and taps are routed by each item's GroupSearchListAdapter type.
 */
package com.sg.drareto.ui.group;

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
import com.sg.drareto.internal.impl.group.GroupSearchRequest;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.qrcode.QrCodeActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组搜索页面
 */
public class GroupSearchActivity extends MyBaseMemberActivity {
    //列表控件
    private ListView listView;
    //关键字输入框
    private EditText keywordEdit;
    //取消按钮
    private Button cancelBtn;

    //列表适配器
    private GroupSearchListAdapter groupListAdapter;
    //扫一扫数据集合
    private List<MineListData> sweepDataList;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_group_search;
    }

    @Override
    public void initContentView() {
        //标题
        setTitleText(R.string.group_search_title);

        //数据
        sweepDataList = new ArrayList<>();
        // Kept as the list to restore whenever the keyword is emptied; the adapter copies whatever
        // it is given, so the same list can be passed again and again.
        sweepDataList.add(new MineListData(GroupSearchListAdapter.TYPE_SWEEP));

        //关键字输入框
        keywordEdit = (EditText) findViewById(R.id.keyword_edit);
        keywordEdit.setHint("群组名称/群组号");
        keywordEdit.setOnTouchListener(new View.OnTouchListener() {
            // Counts every touch event over the life of the screen, down, move and up alike, so
            // the down and up of a single tap already reach 2 and show the cancel button; later
            // touches never match again.
            int touchFlag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchFlag++;
                if(touchFlag == 2){
                    cancelBtn.setVisibility(View.VISIBLE);
                }
                // Returning false lets the EditText still handle the touch itself, for example to
                // take focus and place the cursor.
                return false;
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-blank change sends its own request, so fast typing sends one per
                // keystroke; the keyword check in the response keeps only the reply that matches
                // the box.
                String keyword = s.toString().trim();
                if(keyword.length() > 0){
                    //请求搜索
                    requestGroupSearch(keyword);
                }else {
                    groupListAdapter.setDataList(sweepDataList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //输入框删除按钮
        Button keywordDeleteBtn = (Button) findViewById(R.id.keyword_delete_btn);
        keywordDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText(null) also fires onTextChanged with empty text, which restores the scan
                // entry before the next line does the same.
                keywordEdit.setText(null);
                groupListAdapter.setDataList(sweepDataList);
            }
        });
        //取消按钮
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText(null);
                hideKeyboardPanel(keywordEdit);
                groupListAdapter.setDataList(sweepDataList);
            }
        });

        //列表控件
        listView = (ListView) findViewById(R.id.list_view);
        //列表适配器
        groupListAdapter = new GroupSearchListAdapter(this);
        // The initial list is a separate copy holding only the scan entry, the same content as
        // sweepDataList.
        List<MineListData> dataList = new ArrayList<>();
        dataList.add(new MineListData(GroupSearchListAdapter.TYPE_SWEEP));
        groupListAdapter.setDataList(dataList);
        listView.setAdapter(groupListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击数据
                MineListData mineListData = groupListAdapter.getItem(position);
                // Only scan and group items can reach this listener, since the adapter disables
                // title rows and a ListView sends no clicks for disabled items.
                if (mineListData.getType() == GroupSearchListAdapter.TYPE_SWEEP) {
                    //扫一扫界面
                    Intent intent = new Intent(GroupSearchActivity.this, QrCodeActivity.class);
                    intent.putExtra("qr_code_type", 1);
                    startActivity(intent);
                } else {
                    //群信息详情
                    GroupInfo groupInfo = (GroupInfo) mineListData.getContent();
                    Intent intent = new Intent(GroupSearchActivity.this, GroupDetailActivity.class);
                    intent.putExtra("group_id", groupInfo.getGroupId());
                    startActivity(intent);
                }
            }
        });

        showContentView();
    }

    @Override
    public void initContentData() {

    }

    /**
     * 请求群组搜索
     *
     * @param keyword 关键字
     */
    private void requestGroupSearch(final String keyword) {
        GroupSearchRequest request = new GroupSearchRequest(new AbstractRequestCallBack<GroupWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(GroupSearchActivity.this);
            }

            @Override
            public void onResponse(GroupWrapper response) {
                // A failed status goes to the shared failure handler even when the box no longer
                // holds this keyword.
                if (response.isSuccess()) {
                    // A late reply for a keyword no longer in the box must not replace the list.
                    if (!keyword.equals(keywordEdit.getText().toString().trim())) {
                        return;
                    }
                    List<MineListData> dataList = new ArrayList<>();
                    dataList.add(new MineListData(GroupSearchListAdapter.TYPE_TITLE, "相关群组"));
                    // An empty result still shows the "相关群组" title row, with no group rows under
                    // it.
                    for (GroupInfo info : response.getData()) {
                        dataList.add(new MineListData(GroupSearchListAdapter.TYPE_GROUP, info));
                    }
                    groupListAdapter.setDataList(dataList);
                } else {
                    AppUtils.failureResponseUtils(response, GroupSearchActivity.this);
                }
            }
        }, memberInfo);
        // The keyword is set after the callback is bound but before the request is sent.
        request.setKeyword(keyword);
        OkHttpClientManager.getInstance().doRequest(request);
    }

}
