/*
 * Shows the signed-in member's own menu page: the shared profile header with the message tab
 * selected, above a fixed four-row list. Each row opens profile info, groups, followed users or
 * fans. Header tab taps are handed to the hosting activity through MemberMainOperation. A
 * registered EventBus handler lets header-update events refill the header from its stored view
 * holder.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupMainActivity;
import com.sg.drareto.ui.member.friendship.FansMineActivity;
import com.sg.drareto.ui.member.friendship.FollowMineActivity;

import de.greenrobot.event.EventBus;

/**
 * 类描述:      我的 消息界面
 */
public class NewMineMessageFragment extends MyBaseMemberFragment {

    /**
     * String resource ids of the menu rows in display order. Their indices are the cases in the
     * click switch.
     */
    private static final int[] dataArrays = {
            R.string.personal_info, R.string.my_group, R.string.my_attention,
            R.string.my_fans};

    private ListView listView;
    private MessageAdapter messageAdapter;
    private View headerView;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_my_message;
    }

    @Override
    public void initContentView() {
        messageAdapter = new MessageAdapter(getActivity());
        listView = (ListView) this.findViewById(R.id.list_view);

        headerView = myInflater.inflate(R.layout.view_member_his_header, null);
        // The header takes list position 0, so menu rows start at position 1.
        listView.addHeaderView(headerView);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 removes the header row. For example, tapping list position 3 gives
                // case 2 and opens the follow list, while tapping the header gives -1, which
                // matches no case.
                switch (position - 1) {
                    case 0://我的资料
                        Intent intent0 = new Intent(getActivity(), MemberInfoListActivity.class);
                        startActivity(intent0);
                        break;
                    case 1://我的群组
                        Intent intent1 = new Intent(getActivity(), GroupMainActivity.class);
                        startActivity(intent1);
                        break;
                    case 2://我的关注
                        Intent intent2 = new Intent(getActivity(), FollowMineActivity.class);
                        startActivity(intent2);
                        break;
                    case 3://我的粉丝
                        Intent intent3 = new Intent(getActivity(), FansMineActivity.class);
                        startActivity(intent3);
                        break;
                }
            }
        });

        MemberHeaderViewHolder memberHeaderViewHolder = new MemberHeaderViewHolder();
        memberHeaderViewHolder.headerImage = (ImageView) headerView.findViewById(R.id.header_img);
        memberHeaderViewHolder.nicknameText = (TextView) headerView.findViewById(R.id.nickname_text);
        memberHeaderViewHolder.genderImage = (ImageView) headerView.findViewById(R.id.gender_img);
        memberHeaderViewHolder.otherText = (TextView) headerView.findViewById(R.id.other_text);
        // The follow icon is hidden on one's own page and is never put in the holder, so
        // followImage and emptyText stay null here.
        headerView.findViewById(R.id.follow_img).setVisibility(View.GONE);

        memberHeaderViewHolder.actionBtn = (TextView) headerView.findViewById(R.id.action_btn);
        memberHeaderViewHolder.feelingBtn = (TextView) headerView.findViewById(R.id.feeling_btn);
        memberHeaderViewHolder.momentBtn = (TextView) headerView.findViewById(R.id.moment_btn);
        memberHeaderViewHolder.messageBtn = (TextView) headerView.findViewById(R.id.message_btn);
        headerView.setTag(memberHeaderViewHolder);
        // Marks the message tab as the current one. That is why initContentData gives click
        // listeners to the other three tabs only.
        memberHeaderViewHolder.messageBtn.setSelected(true);

        // The isRegistered check avoids registering twice, which EventBus rejects. onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        showContentView();
    }

    @Override
    public void initContentData() {
        MemberHeaderViewHolder memberHeaderViewHolder = (MemberHeaderViewHolder) headerView.getTag();
        memberHeaderViewHolder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation) getActivity()).gotoActionFragment();
            }
        });

        memberHeaderViewHolder.feelingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation) getActivity()).gotoFeelingFragment();
            }
        });

        memberHeaderViewHolder.momentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberMainOperation) getActivity()).gotoMomentFragment();
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(final MemberHeaderUpdateEvent memberHeaderUpdateEvent) {
        ((MemberMainOperation) getActivity()).updateHeaderView((MemberHeaderViewHolder) headerView.getTag());
    }

    /**
     * Caches the row's title view on the recycled row view so getView skips findViewById on reuse.
     */
    static class MessageViewHolder {
        TextView titleText;
    }

    /**
     * Rows come straight from dataArrays: count, item and text all read the static array, so the
     * ArrayAdapter's own item storage stays empty.
     */
    public class MessageAdapter extends ArrayAdapter<Integer> {
        public MessageAdapter(Context context) {
            // The -1 layout id is never inflated, because getView inflates view_mine_messsage_item
            // itself.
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
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.view_mine_messsage_item, parent, false);
                messageViewHolder = new MessageViewHolder();
                messageViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                convertView.setTag(messageViewHolder);
            } else {
                messageViewHolder = (MessageViewHolder) convertView.getTag();
            }

            // The element is a string resource id, so TextView.setText(int) shows the resolved
            // string.
            messageViewHolder.titleText.setText(dataArrays[position]);
            return convertView;
        }
    }
}
