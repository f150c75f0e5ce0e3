/*
 * Shows another member's profile as a header view above a three-row list of groups, follows and
 * fans, and opens the matching screen with that member's id when a row is tapped. The header's tab
 * buttons and the events it listens for both work through the hosting activity, which must
 * implement MemberMainOperation. initContentView builds the views, stores the header's view holder
 * as the header's tag, and registers with EventBus. initContentData and both event handlers read
 * that tag back, so they rely on initContentView having run first. onDestroy undoes the
 * registration.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberHisInfo;
import com.sg.drareto.model.member.MemberLoginFragmentEvent;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupHisActivity;
import com.sg.drareto.ui.member.friendship.FansMineActivity;
import com.sg.drareto.ui.member.friendship.FollowMineActivity;
import com.sg.drareto.utils.MyDialogUtils;

import de.greenrobot.event.EventBus;

public class NewHisMessageFragment extends MyBaseMemberFragment {
    /**
     * Row labels in display order; a row's index here is the case it reaches in the click switch
     * below.
     */
    private static final int[] dataArrays = new int[]{R.string.he_group, R.string.he_attention, R.string.he_fans};
    /**
     * Member whose data is shown, taken from the "user_id" argument; stays 0 when the fragment has
     * no arguments.
     */
    private int userId;
    private MessageAdapter messageAdapter;
    private ListView listView;
    private View headerView;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_my_message;
    }

    @Override
    public void initContentView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = getArguments().getInt("user_id");
        }
        messageAdapter = new MessageAdapter(getActivity());
        listView = (ListView)findViewById(R.id.list_view);
        headerView = myInflater.inflate(R.layout.view_member_his_header, null);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // list position 0 and pushes every row down by one.
        listView.addHeaderView(headerView);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one undoes the header's offset: tapping the second row (position 2)
                // reaches case 1, and tapping the header gives -1, which matches no case and does
                // nothing.
                switch (position - 1) {
                    case 0:// group message
                        // The host's current member is cast to MemberHisInfo; it is null until the
                        // member has been loaded, and then the user gets a network-error toast
                        // instead.
                        MemberHisInfo memberHisInfo = (MemberHisInfo)((MemberMainOperation)getActivity()).getShowMember();
                        if (memberHisInfo == null) {
                            MyDialogUtils.showToast(getActivity(), "网络连接错误，请稍后重试");
                            return;
                        }
                        // The group list opens only when the member belongs to at least one group;
                        // otherwise a toast says they have joined none.
                        if (memberHisInfo.getGroups() > 0) {
                            Intent intent = new Intent(getActivity(), GroupHisActivity.class);
                            intent.putExtra("user_id", userId);
                            startActivity(intent);
                        } else {
                            MyDialogUtils.showToast(getActivity(), "没有加入群组");
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), FollowMineActivity.class);
                        intent.putExtra("user_id", userId);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), FansMineActivity.class);
                        intent2.putExtra("user_id", userId);
                        startActivity(intent2);
                        break;
                }
            }
        });
        // The holder gathers the header's child views once, and the tag makes them reachable from
        // initContentData and the event handlers.
        MemberHeaderViewHolder memberHeaderViewHolder = new MemberHeaderViewHolder();
        memberHeaderViewHolder.headerImage = (ImageView)headerView.findViewById(R.id.header_img);
        memberHeaderViewHolder.nicknameText = (TextView)headerView.findViewById(R.id.nickname_text);
        memberHeaderViewHolder.genderImage = (ImageView)headerView.findViewById(R.id.gender_img);
        memberHeaderViewHolder.otherText = (TextView)headerView.findViewById(R.id.other_text);
        memberHeaderViewHolder.followImage = (ImageView)headerView.findViewById(R.id.follow_img);
        memberHeaderViewHolder.actionBtn = (TextView)headerView.findViewById(R.id.action_btn);
        memberHeaderViewHolder.feelingBtn = (TextView)headerView.findViewById(R.id.feeling_btn);
        memberHeaderViewHolder.momentBtn = (TextView)headerView.findViewById(R.id.moment_btn);
        memberHeaderViewHolder.messageBtn = (TextView)headerView.findViewById(R.id.message_btn);
        headerView.setTag(memberHeaderViewHolder);
        // Marks the message tab as the selected one in the header's tab row.
        memberHeaderViewHolder.messageBtn.setSelected(true);
        // The guard stops a second initContentView call from registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showContentView();
    }

    @Override
    public void initContentData() {
        // Reads the holder that initContentView stored, so this must run after it.
        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder)headerView.getTag();
        // Each tab button asks the host to swap to its fragment.
        memberHeaderViewHolder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation)getActivity()).gotoActionFragment();
            }
        });
        memberHeaderViewHolder.feelingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation)getActivity()).gotoFeelingFragment();
            }
        });
        memberHeaderViewHolder.momentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation)getActivity()).gotoMomentFragment();
            }
        });
        // The follow image may be absent from the header layout, so its listener is attached only
        // when the view was found; the click casts the host to NewHisMemberActivity.
        if (memberHeaderViewHolder.followImage != null) {
            memberHeaderViewHolder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewHisMemberActivity)getActivity()).followOperation();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in initContentView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignores ArrayAdapter's own item storage: the count and the items come from dataArrays, and
     * the -1 resource id is never used because getView inflates its own layout.
     */
    public class MessageAdapter extends ArrayAdapter<Integer> {
        public MessageAdapter(Context context) {
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataArrays.length;
        }

        @Override
        public Integer getItem(int position) {
            return dataArrays[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder messageViewHolder;
            // A recycled row already carries its holder as its tag, so the lookup is done only
            // when the row is first inflated.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.view_mine_messsage_item, parent, false);
                messageViewHolder = new MessageViewHolder();
                messageViewHolder.titleText = (TextView)convertView.findViewById(R.id.title_text);
                convertView.setTag(messageViewHolder);
            } else {
                messageViewHolder = (MessageViewHolder)convertView.getTag();
            }
            messageViewHolder.titleText.setText(dataArrays[position]);
            return convertView;
        }
    }

    /**
     * EventBus delivers onEventMainThread calls on the UI thread; each event has the host refill
     * every header view from the holder.
     */
    public void onEventMainThread(MemberHeaderUpdateEvent memberHeaderUpdateEvent) {
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
    }

    public void onEventMainThread(MemberLoginFragmentEvent memberLoginEvent) {
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
    }

    /**
     * Caches the title view of a list row.
     */
    static class MessageViewHolder {
        TextView titleText;
    }
}
