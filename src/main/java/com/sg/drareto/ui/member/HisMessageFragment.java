/*
 * A screen showing another user's profile menu with three fixed entries: their groups, the people
 * they follow and their fans. The user id and group count arrive as fragment arguments. Tapping an
 * entry opens the matching activity with that user id. The groups entry only shows a toast when
 * the group count is not positive.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.drareto.ui.MyBaseMemberFragment;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupHisActivity;
import com.sg.drareto.ui.member.friendship.FansMineActivity;
import com.sg.drareto.ui.member.friendship.FollowMineActivity;
import com.sg.drareto.utils.MyDialogUtils;

/**
 * 他人的个人信息
 * 
 */
public class HisMessageFragment extends MyBaseMemberFragment {
  /**
   * The order sets the list positions, and the click switch relies on it: 0 is groups, 1 is
   * following, 2 is fans.
   */
  private static final int[] dataArrays = {R.string.he_group, R.string.he_attention, R.string.he_fans};
  private MessageAdapter messageAdapter;
  private ListView listView;
  private int userId;
  private int groupNum;

  @Override
  public int getContentLayoutId() {
    return R.layout.fragment_my_message;
  }

  @Override
  public void initContentView() { // 初始化视图
    Bundle bundle = getArguments();
    // Without arguments, userId and groupNum stay 0. The groups entry then only toasts, and the
    // other two entries open with user_id 0.
    if(bundle != null){
      userId = getArguments().getInt("user_id");
      groupNum = getArguments().getInt("group_num");
    }
    messageAdapter = new MessageAdapter(getActivity());

    listView = (ListView) findViewById(R.id.list_view);
    listView.setAdapter(messageAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
          case 0: // 他的群组
            // The group count comes from the caller. A count of 0 or below skips opening
            // GroupHisActivity.
            if(groupNum >0) {
              Intent groupHisIntent = new Intent(getActivity(), GroupHisActivity.class);
              groupHisIntent.putExtra("user_id", userId);
              startActivity(groupHisIntent);
            }else{
              MyDialogUtils.showToast(getActivity(), "没有加入群组");
            }
            break;
          case 1://他的关注
            Intent mineFollowIntent = new Intent(getActivity(), FollowMineActivity.class);
            mineFollowIntent.putExtra("user_id",userId);
            startActivity(mineFollowIntent);
            break;
          case 2://他的粉丝
            Intent mineFansIntent = new Intent(getActivity(), FansMineActivity.class);
            mineFansIntent.putExtra("user_id",userId);
            startActivity(mineFansIntent);
            break;
        }
      }
    });

    showContentView(); // 显示 内容View
  }

  @Override
  public void initContentData() {

  }

  public class MessageAdapter extends ArrayAdapter<Integer> {

    public MessageAdapter(Context context) {
      // No layout resource is given because getView below inflates its own row. The adapter's
      // internal list stays empty.
      super(context, -1);
    }

    @Override
    public int getCount() {
      // The count comes from the static array rather than the adapter's list, so the menu always
      // has three rows.
      return dataArrays.length;
    }

    @Override
    public Integer getItem(int position) {
      return dataArrays[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MessageViewHolder holder;
      // Rows are reused: a new view is inflated and given a holder only when no recycled view is
      // supplied.
      if (convertView == null) {
        convertView = myInflater.inflate(R.layout.view_mine_messsage_item, parent, false);
        holder = new MessageViewHolder();
        holder.titleText = (TextView) convertView
                .findViewById(R.id.title_text);
        convertView.setTag(holder);
      } else {
        holder = (MessageViewHolder) convertView.getTag();
      }

      // The array holds string resource ids, so this uses the setText overload that looks up the
      // text.
      holder.titleText.setText(dataArrays[position]);

      return convertView;
    }
  }

  static class MessageViewHolder {
    TextView titleText;
  }

}
