/*
 * Backs a list of groups from its own GroupInfo list, so getCount and getItem read that list and
 * not the ArrayAdapter storage, which nothing here fills. getView inflates a row once and keeps
 * its child views in a holder stored as the row's tag. On every call it rebinds the avatar, name,
 * member-count line and master badge. setDataList, clearDataList and removeGroupInfo each change
 * the list and then call notifyDataSetChanged so the attached ListView redraws.
 */
package com.sg.drareto.ui.group;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表
 */
public class GroupListAdapter extends ArrayAdapter<GroupInfo> {

	private LayoutInflater layoutInflater;

	/**
	 * Owned by the adapter; setDataList copies elements in, so later changes to the caller's list
	 * do not alter the rows.
	 */
	private List<GroupInfo> dataList = new ArrayList<GroupInfo>();

	// 群成员数颜色
	private int groupNumColor;

	public GroupListAdapter(Context context) {
		// The -1 resource id is never inflated because getView supplies its own layout.
		super(context, -1);
		layoutInflater = LayoutInflater.from(context);

		groupNumColor = context.getResources().getColor(R.color.color_green_text);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public GroupInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.view_group_list_item, parent, false);

			holder = new GroupViewHolder();
			holder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.description_text);
			holder.masterImage = (ImageView) convertView.findViewById(R.id.master_img);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		GroupInfo groupInfo = dataList.get(position);
		ImageLoader.getInstance().displayImage(groupInfo.getAvatar(), holder.headerImage, ImageOptionsFactory.getHeaderOptions());
		holder.nameText.setText(groupInfo.getGroupName());
		String memberCountText = "" + groupInfo.getMemberCount();
		// For a count of 35 this builds "35 / 200 " followed by province and city with no
		// separator between them; the span below covers indexes 0 to 2, coloring only "35".
		SpannableString memberCountSpan = new SpannableString(memberCountText + " / 200 " + groupInfo.getProvince() + groupInfo.getCity());
		memberCountSpan.setSpan(new ForegroundColorSpan(groupNumColor), 0, memberCountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.descriptionText.setText(memberCountSpan);
		// Both branches set visibility because recycled rows keep their last state, so a badge
		// from a master group would otherwise appear on other rows.
		if (groupInfo.isMaster()) {
			holder.masterImage.setVisibility(View.VISIBLE);
		} else {
			holder.masterImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setDataList(List<GroupInfo> dataList) {

		this.dataList.clear();
		// A null list leaves the adapter empty.
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}

		notifyDataSetChanged();
	}

	public void clearDataList() {

		dataList.clear();
		notifyDataSetChanged();
	}

	public void removeGroupInfo(int groupId) {

		int dataSize = dataList.size();
		// Removes only the first row whose id matches, and the break stops the loop before it
		// indexes past the shrunk list. The redraw still happens when no row matched.
		for (int i = 0; i < dataSize; i++) {
			GroupInfo groupInfo = dataList.get(i);
			if (groupInfo.getGroupId() == groupId) {
				dataList.remove(i);
				break;
			}
		}

		notifyDataSetChanged();
	}

	static class GroupViewHolder {
		ImageView headerImage;
		TextView nameText;
		TextView descriptionText;
		ImageView masterImage;
	}
}
