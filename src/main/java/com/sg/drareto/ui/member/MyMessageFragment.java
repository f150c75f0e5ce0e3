/*
 * Shows a fixed four-row menu and opens another screen for the tapped row. The adapter reads its
 * titles straight from dataArrays instead of the ArrayAdapter's own list, so the row order in the
 * array and the cases in the click switch must stay aligned: personal info opens
 * MemberInfoListActivity, group opens GroupMainActivity, attention opens FollowMineActivity and
 * fans opens FansMineActivity. No data is loaded, which is why initContentData is empty.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupMainActivity;
import com.sg.drareto.ui.member.friendship.FansMineActivity;
import com.sg.drareto.ui.member.friendship.FollowMineActivity;

public class MyMessageFragment extends MyBaseMemberFragment {

    /**
     * String resource ids in row order; reordering them without changing the click switch would
     * open the wrong screen.
     */
    private static final int[] dataArrays = {R.string.personal_info, R.string.my_group, R.string.my_attention, R.string.my_fans};
    private MessageAdapter messageAdapter;
    private ListView listView;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_my_message;
    }

    @Override
    public void initContentView() {
        messageAdapter = new MessageAdapter(getActivity());
        listView = (ListView)findViewById(R.id.list_view);

        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match indexes into dataArrays; any position outside 0 to 3 does
                // nothing.
                switch (position){
                    case 0:
                        Intent memberInfoIntent = new Intent(getActivity(), MemberInfoListActivity.class);
                        startActivity(memberInfoIntent);
                        break;
                    case 1:
                        Intent groupIntent = new Intent(getActivity(), GroupMainActivity.class);
                        startActivity(groupIntent);
                        break;
                    case 2:
                        Intent followIntent = new Intent(getActivity(), FollowMineActivity.class);
                        startActivity(followIntent);
                        break;
                    case 3:
                        Intent fansIntent = new Intent(getActivity(), FansMineActivity.class);
                        startActivity(fansIntent);
                        break;
                }
            }
        });

        showContentView();
    }

    @Override
    public void initContentData() {

    }

    /**
     * Caches the title view in the row's tag so that recycled rows skip findViewById.
     */
    static class MessageViewHolder{
        TextView titleText;
    }

    public class MessageAdapter extends ArrayAdapter<Integer>{

        public MessageAdapter(Context context){
            // The -1 layout resource is never used because getView inflates its own row layout.
            super(context, -1);
        }

        @Override
        public int getCount() {
            // Count and items come from the static array, so the ArrayAdapter's internal list is
            // left empty.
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
            // setText with an int treats the value as a string resource id, which is what
            // dataArrays holds.
            messageViewHolder.titleText.setText(dataArrays[position]);
            return convertView;
        }
    }
}
