/*
 * Shows three on/off notification toggles and keeps them in step with a setting record stored on
 * the server. The record is fetched once when data loads. Each toggle tap sends the complete new
 * combination of all three flags, and the local copy changes only after the server reports
 * success. List rows alternate between blank spacer rows and toggle rows, so the toggles sit at
 * positions 1, 3 and 5. The adapter and the send request both key their behaviour off those fixed
 * positions. The toggle at position 1 acts as a master switch, kept on whenever either of the
 * other two is on.
 */
package com.sg.drareto.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.message.MessageSettingSendRequest;
import com.sg.drareto.internal.impl.message.MessageSettingShowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.message.MessageSettingInfo;
import com.sg.drareto.model.message.MessageSettingWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageSettingActivity extends MyBaseMemberActivity {
    /**
     * Row view types. ListView requires getItemViewType to return values from 0 to TYPE_COUNT
     * minus 1, so TYPE_COUNT must match the number of types.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_COUNT = 2;

    /**
     * Fixed row list built in initContentView. Its order matters because positions 1, 3 and 5 are
     * tied to isPush, isGroup and isFriend in getView and in the send request.
     */
    private List<MineListData> dataList;
    private MyListAdapter myListAdapter;
    
    /**
     * Null until the show request succeeds. While it is null, toggle rows are bound with no
     * checked state and no click listener, so taps send nothing.
     */
    private MessageSettingInfo messageSettingInfo;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_message_setting;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.message_title);

        dataList = new ArrayList<MineListData>();

        // Spacer rows sit at the even positions 0, 2 and 4 and are made unclickable by isEnabled.
        dataList.add(new MineListData(TYPE_EMPTY, null));
        dataList.add(new MineListData(TYPE_TEXT, getString(R.string.message_remind)));

        dataList.add(new MineListData(TYPE_EMPTY, null));
        dataList.add(new MineListData(TYPE_TEXT, getString(R.string.group_remind)));

        dataList.add(new MineListData(TYPE_EMPTY, null));
        dataList.add(new MineListData(TYPE_TEXT, getString(R.string.fans_remind)));

        ListView listView = (ListView) findViewById(R.id.list_view);
        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);

        showContentView();
    }

    @Override
    public void initContentData() {
        requestMessageSettingShow();
    }

    private void requestMessageSettingShow() {
        MessageSettingShowRequest request = new MessageSettingShowRequest(new AbstractRequestCallBack<MessageSettingWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MessageSettingActivity.this);
            }

            @Override
            public void onResponse(MessageSettingWrapper response) {
                if (response.isSuccess()) {
                    messageSettingInfo = response.getData();
                    
                    // Turns push on if either sub-setting is on, regardless of what the server
                    // sent. This keeps the master toggle from showing off while a sub-toggle is
                    // on.
                    if(messageSettingInfo.isFriend() || messageSettingInfo.isGroup()){
                        messageSettingInfo.setPush(true);
                    }
                    
                    // Rebinding the rows is what shows the fetched state, because getView reads
                    // messageSettingInfo directly.
                    myListAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.failureResponseUtils(response, MessageSettingActivity.this);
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

        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Builds a request for the full flag combination that results from setting the toggle at this
     * position to isChecked, with the other flags keeping their current values. On success the
     * callback applies the same rule to messageSettingInfo. Example: group is on, friend is off,
     * and the user turns group off at position 3. The request carries group false, friend false
     * and push false, and on success all three local flags become false.
     */
    private void requestMessageSettingSend(final int position, final boolean isChecked) {
        MessageSettingSendRequest request = new MessageSettingSendRequest(new AbstractRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MessageSettingActivity.this);

                // messageSettingInfo was not changed, so redrawing from it returns the flipped
                // toggle to its stored state.
                myListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    // Mirrors the switch below that fills the request, so on success the local
                    // copy matches what was sent.
                    switch (position) {
                        case 1:
                            messageSettingInfo.setPush(isChecked);
                            messageSettingInfo.setGroup(isChecked);
                            messageSettingInfo.setFriend(isChecked);
                            break;
                        case 3:
                            messageSettingInfo.setGroup(isChecked);
                            if(isChecked || messageSettingInfo.isFriend()){
                                messageSettingInfo.setPush(true);
                            }else {
                                messageSettingInfo.setPush(false);
                            }
                            break;
                        case 5:
                            messageSettingInfo.setFriend(isChecked);
                            if(isChecked || messageSettingInfo.isGroup()){
                                messageSettingInfo.setPush(true);
                            }else {
                                messageSettingInfo.setPush(false);
                            }
                            break;
                    }
                } else {
                    AppUtils.failureResponseUtils(response, MessageSettingActivity.this);
                }

                // Runs after both success and error responses. After an error, the unchanged
                // settings flip the toggle back.
                myListAdapter.notifyDataSetChanged();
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

        // This block runs before the request is sent, even though it comes after the callback in
        // the code. Positions other than 1, 3 and 5 set no fields.
        switch (position) {
            case 1:
                // Position 1 is the master switch, and all three flags follow it.
                request.setPush(isChecked);
                request.setGroup(isChecked);
                request.setFriend(isChecked);
                break;
            case 3:
                request.setGroup(isChecked);
                if(isChecked || messageSettingInfo.isFriend()){
                    request.setPush(true);
                }else {
                    request.setPush(false);
                }
                // The friend flag is not being changed, but its current value is sent so the
                // server receives a complete state.
                request.setFriend(messageSettingInfo.isFriend());
                break;
            case 5:
                request.setGroup(messageSettingInfo.isGroup());
                request.setFriend(isChecked);
                if(isChecked || messageSettingInfo.isGroup()){
                    request.setPush(true);
                }else {
                    request.setPush(false);
                }
                break;
        }

        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Holds a toggle row's views in the row's tag so recycled rows skip findViewById.
     */
    static class MessageViewHolder {
        public TextView titleText;
        public ToggleButton remindBtn;
    }

    class MyListAdapter extends ArrayAdapter<MineListData> {
        public MyListAdapter(Context context) {
            // Passes -1 as the resource id because getView inflates the row layouts itself. Rows
            // come from dataList, which is why getCount and getItem are overridden.
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public MineListData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemViewType = getItemViewType(position);
            // Spacer rows cannot be selected or clicked.
            if (itemViewType == TYPE_EMPTY) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MessageViewHolder viewHolder;
            final MineListData mineListData = dataList.get(position);
            int itemViewType = mineListData.getType();
            switch (itemViewType) {
                case TYPE_TEXT:
                    // ListView only passes back a recycled view of the same view type, so a
                    // non-null convertView here already carries a MessageViewHolder tag.
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_remind_item, parent, false);
                        viewHolder = new MessageViewHolder();
                        viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        viewHolder.remindBtn = (ToggleButton) convertView.findViewById(R.id.remind_btn);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (MessageViewHolder) convertView.getTag();
                    }
                    viewHolder.titleText.setText(mineListData.getContent().toString());

                    if (messageSettingInfo != null) {
                        // The row's position, not its data, decides which flag the toggle shows.
                        switch (position) {
                            case 1:
                                viewHolder.remindBtn.setChecked(messageSettingInfo.isPush());
                                break;
                            case 3:
                                viewHolder.remindBtn.setChecked(messageSettingInfo.isGroup());
                                break;
                            case 5:
                                viewHolder.remindBtn.setChecked(messageSettingInfo.isFriend());
                                break;
                        }
                        final ToggleButton remindBtn = viewHolder.remindBtn;
                        // By the time this listener runs, the click has already flipped the
                        // toggle, so the new checked state is sent as the requested value. The
                        // listener is set again on every bind so it always uses the row's current
                        // position.
                        viewHolder.remindBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestMessageSettingSend(position, remindBtn.isChecked());
                            }
                        });
                    }
                    break;
                case TYPE_EMPTY:
                    // Spacer rows have no content that varies by position, so a recycled view is
                    // returned unchanged.
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                    }
                    break;
            }

            return convertView;
        }
    }
}
