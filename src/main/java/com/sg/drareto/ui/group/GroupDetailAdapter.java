/*
 * Builds the group detail screen as a fixed sequence of typed rows. setGroupDetailInfo stores the
 * group, rebuilds the row list and notifies the list. getView then binds each row by its type and,
 * where rows share a type, by its position. The header row has a join button: its state comes from
 * the group's joined value, and it sends signed-out users to login. Rows of one type are recycled
 * with view holders kept in the view tag, so each bind resets every field it touches. Until
 * setGroupDetailInfo runs the list is empty, so getView never reads a null group.
 */
package com.sg.drareto.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.group.GroupDetailInfo;
import com.sg.drareto.model.group.GroupPersonInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.LogUtil;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailAdapter extends ArrayAdapter<MineListData> {

	/**
	 * Row type ids double as ListView view types, so they must stay within 0 to TYPE_COUNT - 1;
	 * adding a type means raising TYPE_COUNT.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_TEXT_01 = 1;
	public static final int TYPE_PERSON = 2;
	public static final int TYPE_TEXT_02 = 3;
	public static final int TYPE_EMPTY = 4;
	public static final int TYPE_QRCODE = 5;
	public static final int TYPE_TEXT_03 = 6;
	private static final int TYPE_COUNT = 7;

	private LayoutInflater layoutInflater;
	/**
	 * Rows in display order, rebuilt from scratch on every setGroupDetailInfo call; getView relies
	 * on their exact positions.
	 */
	private List<MineListData> dataList = new ArrayList<MineListData>();

	/**
	 * Viewer's user id, used only to decide whether the owner-only rows are appended. It stays 0
	 * until a non-null member is passed, and a later null member keeps the previous id.
	 */
	private int memberId;

	/**
	 * Group read by every row; it is set before any row exists, so getView reads it without a null
	 * check.
	 */
	private GroupDetailInfo groupDetailInfo;

	/**
	 * The -1 layout id goes unused, since getView is overridden and inflates a layout per row
	 * type.
	 */
	public GroupDetailAdapter(Context context) {
		super(context, -1);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Counts come from dataList rather than ArrayAdapter's own storage, which this class never
	 * fills.
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public MineListData getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Returns the stored row type; ListView only hands getView a convertView made for the same
	 * type, which is why each case can cast the tag to its own holder class.
	 */
	@Override
	public int getItemViewType(int position) {
		return dataList.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Only member, count, QR code and description rows react to taps; header, info text and spacer
	 * rows are disabled, so clicks on them are not delivered.
	 */
	@Override
	public boolean isEnabled(int position) {
		int type = dataList.get(position).getType();
		if (type == TYPE_PERSON || type == TYPE_TEXT_02 || type == TYPE_QRCODE || type == TYPE_TEXT_03) {
			return true;
		}
		return false;
	}

	// Row contents are chosen by position, matching the row order built in setGroupDetailInfo
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MineListData listData = dataList.get(position);
		switch (listData.getType()) {
		case TYPE_HEADER:
			// A view is inflated only when none is offered for reuse; the holder caches child
			// lookups in the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_detail_header_item, parent, false);

				HeaderViewHolder headerViewHolder = new HeaderViewHolder();
				headerViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
				headerViewHolder.groupNameText = (TextView) convertView.findViewById(R.id.group_name_text);
				headerViewHolder.groupNumText = (TextView) convertView.findViewById(R.id.group_num_text);
				headerViewHolder.applyButton = (Button) convertView.findViewById(R.id.apply_btn);
				convertView.setTag(headerViewHolder);
			}

			HeaderViewHolder headerViewHolder = (HeaderViewHolder) convertView.getTag();
			// joined 2 hides the button, 1 shows a disabled pending label, and any other value
			// shows the active apply button.
			if (groupDetailInfo.getJoined() == 2) {
				headerViewHolder.applyButton.setVisibility(View.GONE);
			} else if (groupDetailInfo.getJoined() == 1) {
				headerViewHolder.applyButton.setVisibility(View.VISIBLE);
				headerViewHolder.applyButton.setText("等待审核…");
				headerViewHolder.applyButton.setEnabled(false);
			} else {
				headerViewHolder.applyButton.setVisibility(View.VISIBLE);
				// A reused header may still show the pending state.
				headerViewHolder.applyButton.setText("申请加入");
				headerViewHolder.applyButton.setEnabled(true);
				// A new listener is set on each bind, replacing any from a recycled view; login is
				// checked at tap time from the stored member, not when the row is bound.
				headerViewHolder.applyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MemberInfo memberInfo = PreferencesUtils.getObject(getContext(),
								"member_info");
						if (memberInfo == null) {
							Intent intent = new Intent(getContext(), LoginActivity.class);
							getContext().startActivity(intent);
							return;
						}
						Intent intent = new Intent(getContext(), GroupApplyActivity.class);
						intent.putExtra("group_id", groupDetailInfo.getGroupId());
						getContext().startActivity(intent);
					}
				});
			}
			ImageLoader.getInstance().displayImage(groupDetailInfo.getAvatar(), headerViewHolder.headerImage,
					ImageOptionsFactory.getHeaderOptions());
			headerViewHolder.groupNameText.setText(groupDetailInfo.getGroupName());
			// Shows the count against a fixed limit of 200, e.g. 35 members gives 群成员 35 / 200.
			headerViewHolder.groupNumText.setText("群成员 " + groupDetailInfo.getMemberCount() + " / 200");
			break;
		case TYPE_TEXT_01:
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_detail_text01_item, parent, false);

				Text01ViewHolder text01ViewHolder = new Text01ViewHolder();
				text01ViewHolder.leftText = (TextView) convertView.findViewById(R.id.left_text);
				text01ViewHolder.rightText = (TextView) convertView.findViewById(R.id.right_text);
				convertView.setTag(text01ViewHolder);
			}

			Text01ViewHolder text01ViewHolder = (Text01ViewHolder) convertView.getTag();
			// Positions 2, 3 and 4 are the three info rows added in setGroupDetailInfo; changing
			// that order shifts which label lands where.
			switch (position) {
			case 2:
				text01ViewHolder.leftText.setText("所属地区");
				text01ViewHolder
						.rightText.setText(groupDetailInfo.getProvince() + " " + groupDetailInfo.getCity());
				break;
			case 3:
				text01ViewHolder.leftText.setText("创建时间");
				text01ViewHolder.rightText.setText(MyStringUtils.splitPostTime(groupDetailInfo.getCreateTime()));
				break;
			case 4:
				text01ViewHolder.leftText.setText("群组号");
				text01ViewHolder.rightText.setText(String.valueOf(groupDetailInfo.getGroupId()));
				break;
			}
			break;
		case TYPE_PERSON:
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_detail_person_item, parent, false);

				PersonViewHolder personViewHolder = new PersonViewHolder();
				personViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
				personViewHolder.person01Image = (ImageView) convertView.findViewById(R.id.person01_img);
				personViewHolder.person02Image = (ImageView) convertView.findViewById(R.id.person02_img);
				personViewHolder.person03Image = (ImageView) convertView.findViewById(R.id.person03_img);
				personViewHolder.person04Image = (ImageView) convertView.findViewById(R.id.person04_img);
				convertView.setTag(personViewHolder);
			}

			PersonViewHolder personViewHolder = (PersonViewHolder) convertView.getTag();
			// Position 8 is the owner row and 9 the member row; both share the four-image layout.
			switch (position) {
			case 8:
				GroupPersonInfo master = groupDetailInfo.getMaster();
				personViewHolder.titleText.setText("群主");

				personViewHolder.person01Image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(master.getAvatar(), personViewHolder.person01Image,
						ImageOptionsFactory.getHeaderOptions());
				// The owner row shows one image, so the other three are hidden in case the
				// recycled view showed members.
				personViewHolder.person02Image.setVisibility(View.GONE);
				personViewHolder.person03Image.setVisibility(View.GONE);
				personViewHolder.person04Image.setVisibility(View.GONE);
				break;
			case 9:
				// Shows getMemberCount() minus one. The span covers just the digits after the
				// three characters 成员(, so a count of 12 gives 成员(11), with characters 3 to 5 in
				// red.
				String memberCount = String.valueOf(groupDetailInfo.getMemberCount() - 1);
				Spannable memberTitle = new SpannableString("成员(" + memberCount + ")");
				memberTitle.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + memberCount.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				personViewHolder.titleText.setText(memberTitle);

				List<GroupPersonInfo> memberList = groupDetailInfo.getMembers();
				// With no member list all four images are hidden, leaving only the title.
				if (memberList == null || memberList.isEmpty()) {
					personViewHolder.person01Image.setVisibility(View.GONE);
					personViewHolder.person02Image.setVisibility(View.GONE);
					personViewHolder.person03Image.setVisibility(View.GONE);
					personViewHolder.person04Image.setVisibility(View.GONE);
					break;
				}

				personViewHolder.person01Image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(memberList.get(0).getAvatar(), personViewHolder.person01Image,
						ImageOptionsFactory.getHeaderOptions());
				// Up to four avatars are shown in list order, each slot only when the list is long
				// enough, e.g. size 2 fills slots one and two and hides three and four.
				int size = memberList.size();
				if (size > 1) {
					personViewHolder.person02Image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(memberList.get(1).getAvatar(),
							personViewHolder.person02Image, ImageOptionsFactory.getHeaderOptions());
				} else {
					personViewHolder.person02Image.setVisibility(View.GONE);
				}
				if (size > 2) {
					personViewHolder.person03Image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(memberList.get(2).getAvatar(),
							personViewHolder.person03Image, ImageOptionsFactory.getHeaderOptions());
				} else {
					personViewHolder.person03Image.setVisibility(View.GONE);
				}
				if (size > 3) {
					personViewHolder.person04Image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(memberList.get(3).getAvatar(),
							personViewHolder.person04Image, ImageOptionsFactory.getHeaderOptions());
				} else {
					personViewHolder.person04Image.setVisibility(View.GONE);
				}
				break;
			}
			break;
		case TYPE_TEXT_02:
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_detail_text02_item, parent, false);

				Text02ViewHolder text02ViewHolder = new Text02ViewHolder();
				text02ViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
				convertView.setTag(text02ViewHolder);
			}

			Text02ViewHolder text02ViewHolder = (Text02ViewHolder) convertView.getTag();
			// Positions 11 to 13 show the counts with the number in red, starting after the
			// three-character prefix as in the member row; position 15 exists only when the viewer
			// owns the group.
			switch (position) {
			case 11:
				String welldoings = String.valueOf(groupDetailInfo.getWelldoings());
				Spannable welldoInfo = new SpannableString("行动(" + welldoings + ")");
				welldoInfo.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + welldoings.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text02ViewHolder.titleText.setText(welldoInfo);
				break;
			case 12:
				String feelings = String.valueOf(groupDetailInfo.getFeelings());
				Spannable feelInfo = new SpannableString("感悟(" + feelings + ")");
				feelInfo.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + feelings.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text02ViewHolder.titleText.setText(feelInfo);
				break;
			case 13:
				String moments = String.valueOf(groupDetailInfo.getMoments());
				Spannable momentInfo = new SpannableString("瞬间(" + moments + ")");
				momentInfo.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + moments.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text02ViewHolder.titleText.setText(momentInfo);
				break;
			case 15:
				text02ViewHolder.titleText.setText("编辑群资料");
				break;
			}
			break;
		// Spacer and QR code rows bind no data, so the inflated or recycled view is returned as
		// is.
		case TYPE_EMPTY:

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
			}
			break;
		case TYPE_QRCODE:

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_detail_qrcode_item, parent, false);
			}
			break;
		case TYPE_TEXT_03:
			// The description row reuses Text01ViewHolder with its own layout; recycling by type
			// keeps the two layouts from being mixed.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.view_group_detail_text03_item, parent, false);

				Text01ViewHolder descriptionViewHolder = new Text01ViewHolder();
				descriptionViewHolder.leftText = (TextView) convertView.findViewById(R.id.left_text);
				descriptionViewHolder.rightText = (TextView) convertView.findViewById(R.id.right_text);
				convertView.setTag(descriptionViewHolder);
			}

			Text01ViewHolder descriptionViewHolder = (Text01ViewHolder) convertView.getTag();
			descriptionViewHolder.leftText.setText("群组简介");
			// Line breaks are removed before logging and display, and a null description clears
			// text left by a recycled view.
			if (groupDetailInfo.getDescription() != null) {
				LogUtil.logError(groupDetailInfo.getDescription().replace("\n", ""));
				descriptionViewHolder.rightText.setText("" + groupDetailInfo.getDescription().replace("\n", ""));
			} else {
				descriptionViewHolder.rightText.setText(null);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Rows go header, spacer, three info rows (2-4), description (5), QR code (6), spacer, owner
	 * and member rows (8-9), spacer, then three count rows (11-13). When the owner's user id
	 * equals memberId, a spacer and the edit row follow at 14 and 15. getView's position switches
	 * depend on this order.
	 */
	public void setGroupDetailInfo(GroupDetailInfo groupDetailInfo, MemberInfo memberInfo) {
		this.groupDetailInfo = groupDetailInfo;
		if (memberInfo != null) {
			this.memberId = memberInfo.getUserId();
		}

		// Clearing first keeps repeated calls from stacking rows.
		this.dataList.clear();
		dataList.add(new MineListData(TYPE_HEADER));
		dataList.add(new MineListData(TYPE_EMPTY));
		dataList.add(new MineListData(TYPE_TEXT_01));
		dataList.add(new MineListData(TYPE_TEXT_01));
		dataList.add(new MineListData(TYPE_TEXT_01));
		dataList.add(new MineListData(TYPE_TEXT_03));
		dataList.add(new MineListData(TYPE_QRCODE));
		dataList.add(new MineListData(TYPE_EMPTY));
		dataList.add(new MineListData(TYPE_PERSON));
		dataList.add(new MineListData(TYPE_PERSON));
		dataList.add(new MineListData(TYPE_EMPTY));
		dataList.add(new MineListData(TYPE_TEXT_02));
		dataList.add(new MineListData(TYPE_TEXT_02));
		dataList.add(new MineListData(TYPE_TEXT_02));

		// The owner check sets the list length: 14 rows for other viewers, 16 for the owner.
		GroupPersonInfo master = groupDetailInfo.getMaster();
		if (master.getUserId() == memberId) {
			dataList.add(new MineListData(TYPE_EMPTY));
			dataList.add(new MineListData(TYPE_TEXT_02));
		}

		// Makes the ListView query the count again and redraw every row with the new group.
		notifyDataSetChanged();
	}

	/**
	 * Holders cache child views per recycled row, so binding avoids repeated findViewById.
	 */
	static class HeaderViewHolder {
		ImageView headerImage;
		TextView groupNameText;
		TextView groupNumText;

		Button applyButton;
	}

	static class PersonViewHolder {
		TextView titleText;

		ImageView person01Image;
		ImageView person02Image;
		ImageView person03Image;
		ImageView person04Image;
	}

	static class Text01ViewHolder {
		TextView leftText;
		TextView rightText;
	}

	static class Text02ViewHolder {
		TextView titleText;
	}
}
