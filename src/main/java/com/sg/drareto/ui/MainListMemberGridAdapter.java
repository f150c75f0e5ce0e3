/*
 * Shows a ranked list of UserRankInfo items as grid cells. setUserRankInfoList copies the caller's
 * items into the adapter's own list, and getCount, getItem and getView all read that list rather
 * than ArrayAdapter's storage. Each cell shows an avatar, a nickname, a welldoings count and a
 * 1-based rank whose color sets apart the first three positions. Cell views are recycled through a
 * view holder kept in each view's tag.
 */
package com.sg.drareto.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.utils.UserRankInfo;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class MainListMemberGridAdapter extends ArrayAdapter<UserRankInfo> {
	/**
	 * The adapter owns this list, so adding to or removing from the caller's list later does not
	 * change the grid.
	 */
	private List<UserRankInfo> userRankInfoList = new ArrayList<UserRankInfo>();
	private LayoutInflater layoutInflater;
	private int firstColor;
	private int secondColor;
	private int thirdColor;
	private int otherColor;

	public MainListMemberGridAdapter(Context context) {
		// The resource id is -1 because getView inflates its own layout and never asks
		// ArrayAdapter for a default view.
		super(context, -1);
		layoutInflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		// The colors are looked up once here, so getView does no resource lookups for each cell.
		firstColor = resources.getColor(R.color.color_first_num_01);
		secondColor = resources.getColor(R.color.color_second_num_01);
		thirdColor = resources.getColor(R.color.color_third_num_01);
		otherColor = resources.getColor(R.color.color_other_num);
	}

	@Override
	public int getCount() {
		return userRankInfoList.size();
	}

	@Override
	public UserRankInfo getItem(int position) {
		return userRankInfoList.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MemberViewHolder memberViewHolder;
		// A cell and its holder are built only when no recycled view is offered; otherwise the
		// holder is read back from the tag set below.
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.view_index_group_item, parent, false);
			memberViewHolder = new MemberViewHolder();
			memberViewHolder.headerImage = (ImageView) view.findViewById(R.id.header_img);
			memberViewHolder.usernameText = (TextView) view.findViewById(R.id.username_text);
			memberViewHolder.fansText = (TextView) view.findViewById(R.id.fans_text);
			memberViewHolder.numText = (TextView) view.findViewById(R.id.num_text);
			view.setTag(memberViewHolder);
		} else {
			view = convertView;
			memberViewHolder = (MemberViewHolder) view.getTag();
		}
		UserRankInfo userRankInfo = userRankInfoList.get(position);
		ImageLoader.getInstance().displayImage(userRankInfo.getAvatar(), memberViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
		memberViewHolder.usernameText.setText(userRankInfo.getNickname());
		memberViewHolder.fansText.setText(String.valueOf(userRankInfo.getWelldoings()));
		// The rank is position + 1, so position 0 shows 1 in firstColor and position 5 shows 6 in
		// otherColor. Every branch of the switch sets a color because a recycled view keeps the
		// color of the row it last showed.
		memberViewHolder.numText.setText(String.valueOf(position + 1));
		switch (position) {
		case 0:
			memberViewHolder.numText.setTextColor(firstColor);
			break;
		case 1:
			memberViewHolder.numText.setTextColor(secondColor);
			break;
		case 2:
			memberViewHolder.numText.setTextColor(thirdColor);
			break;
		default:
			memberViewHolder.numText.setTextColor(otherColor);
			break;
		}
		return view;
	}

	/**
	 * Replaces the whole contents, then calls notifyDataSetChanged so the grid redraws with the
	 * new count.
	 */
	public void setUserRankInfoList(List<UserRankInfo> userRankInfoList) {
		this.userRankInfoList.clear();
		this.userRankInfoList.addAll(userRankInfoList);
		notifyDataSetChanged();
	}

	static class MemberViewHolder {
		ImageView headerImage;
		TextView usernameText;
		TextView fansText;
		TextView numText;
	}
}
