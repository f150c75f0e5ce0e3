/*
 * Binds a list of feeling posts to recycled item views, caching one ViewHolder in each view's tag
 * so child lookups happen only when a view is first inflated. Items come from the adapter's own
 * dataList: setDataList appends to it or replaces it, deleteFeelingInfo removes from it, and each
 * calls notifyDataSetChanged afterwards. Tapping an avatar opens either the viewer's own member
 * screen or another user's screen, unless isMemberMain is set. Tapping the like button is passed
 * to an injected ZanViewOnClickListener.
 */
package com.sg.drareto.ui.feeling;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.model.action.AuthorInfo;
import com.sg.drareto.model.feeling.FeelingInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FeelingIndexGridAdapter extends ArrayAdapter<FeelingInfo> {

	/**
	 * Holds the child views found on first inflation; it is stored with setTag so a recycled
	 * convertView can skip findViewById.
	 */
	static class FeelingViewHolder {
		RelativeLayout mainLayout;
		ImageView headerImage;
		TextView usernameText, contentText, postTimeText, zanNumText;
		Button zanBtn;
	}

	private LayoutInflater layoutInflater;
	/**
	 * getCount, getItem and getView all read this list instead of ArrayAdapter's own storage, so
	 * items added through ArrayAdapter.add would never show; use setDataList.
	 */
	private List<FeelingInfo> dataList = new ArrayList<FeelingInfo>();
	private ZanViewOnClickListener zanViewOnClickListener;
	/**
	 * When true, getView attaches no avatar click listener.
	 */
	private boolean isMemberMain = false;

	public FeelingIndexGridAdapter(Context context) {
		// This resource id is never used for inflation because getView inflates view_feeling_item
		// itself.
		super(context, -1);

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public FeelingInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FeelingViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.view_feeling_item,
					parent, false);

			viewHolder = new FeelingViewHolder();
			viewHolder.mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.main_layout);
			viewHolder.headerImage = (ImageView) convertView
					.findViewById(R.id.header_img);
			viewHolder.usernameText = (TextView) convertView
					.findViewById(R.id.username_text);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.content_text);
			viewHolder.postTimeText = (TextView) convertView
					.findViewById(R.id.post_time_text);
			viewHolder.zanNumText = (TextView) convertView
					.findViewById(R.id.zan_num_text);
			viewHolder.zanBtn = (Button) convertView.findViewById(R.id.zan_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeelingViewHolder) convertView.getTag();
		}

		// Backgrounds cycle through four drawables by position; for example, position 6 gives 6 %
		// 4 = 2 and so uses feeling_round_03_bg.
		int bgPosition = position % 4;
		switch (bgPosition) {
		case 0:
			viewHolder.mainLayout
					.setBackgroundResource(R.drawable.feeling_round_01_bg);
			break;
		case 1:
			viewHolder.mainLayout
					.setBackgroundResource(R.drawable.feeling_round_02_bg);
			break;
		case 2:
			viewHolder.mainLayout
					.setBackgroundResource(R.drawable.feeling_round_03_bg);
			break;
		case 3:
			viewHolder.mainLayout
					.setBackgroundResource(R.drawable.feeling_round_04_bg);
			break;
		}

		final FeelingInfo feelingInfo = dataList.get(position);
		AuthorInfo authorInfo = feelingInfo.getAuthor();

		ImageLoader.getInstance().displayImage(authorInfo.getAvatar(),
				viewHolder.headerImage, ImageOptionsFactory.getHeaderPhotoOptions());

		if (!isMemberMain) {
			viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the member stored in preferences with the post's author. If no
					// member is stored or the userIds differ, it opens the other-user screen with
					// a user_id extra.
					MemberInfo memberInfo = PreferencesUtils
							.getObject(getContext(), "member_info");

					if (memberInfo != null
							&& memberInfo.getUserId() == feelingInfo
									.getUserId()) {
						Intent intent = new Intent(getContext(),
								NewMemberActivity.class);
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(),
								NewHisMemberActivity.class);
						intent.putExtra("user_id", feelingInfo.getUserId());
						getContext().startActivity(intent);
					}
				}
			});
		}

		viewHolder.usernameText.setText(authorInfo.getNickname());
		viewHolder.contentText.setText(MyStringUtils.replaceLineChar(feelingInfo
				.getContent()));
		viewHolder.postTimeText.setText(feelingInfo.getPostTime());
		// String.valueOf turns the count into text; setText with an int would be read as a string
		// resource id.
		viewHolder.zanNumText.setText(String.valueOf(feelingInfo.getFavors()));

		// Selected is set in both branches because a recycled view may still carry the previous
		// row's state.
		if (feelingInfo.isFavorited()) {
			viewHolder.zanBtn.setSelected(true);
		} else {
			viewHolder.zanBtn.setSelected(false);
		}
		
		// Captured as final so the click handler can pass the count view to the listener, which
		// can then update the shown number directly.
		final TextView zanNumText = viewHolder.zanNumText;
		viewHolder.zanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no listener is registered, the tap only shows a toast.
				if (zanViewOnClickListener != null) {
					zanViewOnClickListener.zanViewOnClick(v, zanNumText, position);
				} else {
					MyDialogUtils.showToast(getContext(), "未绑定事件");
				}
			}
		});

		return convertView;
	}

	/**
	 * With isClear true this replaces the contents, as on a refresh; with false it appends, as for
	 * a further page. addAll copies the element references, so later changes to the caller's list
	 * do not affect this one, and a null list throws from addAll.
	 */
	public void setDataList(List<FeelingInfo> dataList, boolean isClear) {
		if (isClear) {
			this.dataList.clear();
		}

		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * position indexes dataList directly; an out-of-range value throws IndexOutOfBoundsException.
	 */
	public void deleteFeelingInfo(int position) {
		dataList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * The click handler reads this field at tap time, so rows that are already bound also use a
	 * newly set listener.
	 */
	public void setZanViewOnClickListener(
			ZanViewOnClickListener zanViewOnClickListener) {
		this.zanViewOnClickListener = zanViewOnClickListener;
	}

	/**
	 * This flag is read only in getView, so it affects only rows bound after the call.
	 */
	public void setIsMemberMain(boolean isMemberMain) {
		this.isMemberMain = isMemberMain;
	}

}
