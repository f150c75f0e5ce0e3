/*
 * Turns a flat list of members into a sectioned list of MineListData rows of three view types:
 * spacer rows, title rows and person rows. setDataList puts the master at the front between title
 * and spacer rows and appends the other members in arrival order. getView picks a layout by row
 * type and caches child views in a holder for that type. getItemViewType makes ListView pass back
 * only recycled views of the same type, so the tag casts match. isEnabled keeps header rows and
 * the master row from being clicked.
 */
package com.sg.drareto.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.group.GroupPersonInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表
 */
public class GroupPersonAdapter extends ArrayAdapter<MineListData> {

	/**
	 * ListView requires view types in the range 0 to TYPE_COUNT - 1, so a new type needs a new
	 * constant and a larger count.
	 */
	public static final int TYPE_COUNT = 3;
	public static final int TYPE_PERSON = 0;
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_EMPTY = 2;

	private LayoutInflater layoutInflater;

	private List<MineListData> dataList = new ArrayList<MineListData>();

	public GroupPersonAdapter(Context context) {
		super(context, -1);
		layoutInflater = LayoutInflater.from(context);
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
		return dataList.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// With a master, the rows are 0 spacer, 1 title, 2 master, 3 spacer and 4 title, with
		// members from 5 on, so position > 3 also disables the master row. Without a master, the
		// first four members are disabled as well.
		return type == TYPE_PERSON && position > 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonViewHolder personViewHolder;
		TextViewHolder textViewHolder;
		MineListData mineListData = dataList.get(position);
		switch (mineListData.getType()) {
		case TYPE_PERSON:
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_person_list_item, parent, false);

				personViewHolder = new PersonViewHolder();
				personViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
				personViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
				personViewHolder.genderImage = (ImageView) convertView.findViewById(R.id.gender_img);

				convertView.setTag(personViewHolder);
			} else {
				personViewHolder = (PersonViewHolder) convertView.getTag();
			}

			GroupPersonInfo personInfo = (GroupPersonInfo) mineListData.getContent();
			ImageLoader.getInstance().displayImage(personInfo.getAvatar(), personViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
			personViewHolder.nameText.setText(personInfo.getName());
			// Gender 1 picks the male icon; any other value, including an unknown one, picks the
			// female icon.
			if (personInfo.getGender() == 1) {
				personViewHolder.genderImage.setImageResource(R.mipmap.icon_group_male);
			} else {
				personViewHolder.genderImage.setImageResource(R.mipmap.icon_group_female);
			}
			break;
		case TYPE_TITLE:
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_title_item, parent, false);

				textViewHolder = new TextViewHolder();
				textViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);

				convertView.setTag(textViewHolder);
			} else {
				textViewHolder = (TextViewHolder) convertView.getTag();
			}

			textViewHolder.titleText.setText(mineListData.getContent().toString());
			break;
		case TYPE_EMPTY:
			if (convertView == null) {
				// Spacer rows have no data to bind.
				convertView = layoutInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
			}
			break;
		}

		return convertView;
	}

	public void setDataList(List<GroupPersonInfo> dataList) {

		// Rows are added to whatever the list already holds; a null list throws here.
		int dataSize = dataList.size();
		for (int i = 0; i < dataSize; i++) {
			GroupPersonInfo personInfo = dataList.get(i);

			if (personInfo.isMaster()) {// 群主
				// Each insert goes to index 0, so these five calls end up in reverse order:
				// spacer, first title, master, spacer, second title. Members appended earlier in
				// the loop are pushed down behind them.
				this.dataList.add(0, new MineListData(TYPE_TITLE, "群成员"));
				this.dataList.add(0, new MineListData(TYPE_EMPTY));
				this.dataList.add(0, new MineListData(TYPE_PERSON, personInfo));
				this.dataList.add(0, new MineListData(TYPE_TITLE, "群主"));
				this.dataList.add(0, new MineListData(TYPE_EMPTY));
			} else {
				this.dataList.add(new MineListData(TYPE_PERSON, personInfo));
			}
		}

		notifyDataSetChanged();
	}

	static class PersonViewHolder {
		ImageView headerImage;
		TextView nameText;
		ImageView genderImage;
	}

	static class TextViewHolder {
		TextView titleText;
	}
}
