/*
 * Adapter for a list of users with a follow toggle image on each row, hidden on the signed-in
 * member's own row. Rows come from setDataList and removePosition, and getView binds the avatar,
 * nickname and follow state. Tapping the image of a followed user hands the item and row position
 * to the registered FollowOnClickListener. Tapping the image of a user who is not followed sends a
 * follow request from here, marks the item followed and redraws the list. The hosting activity is
 * held weakly and used for dialogs and the waiting indicator.
 */
package com.sg.drareto.ui.member.friendship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.friendship.FriendShipFollowRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.friendship.FriendShipInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.BaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends ArrayAdapter<FriendShipInfo> {

    /**
     * Owns the rows; the ArrayAdapter's own storage is not used, so getCount and getItem read from
     * this list.
     */
    private List<FriendShipInfo> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private FollowOnClickListener followOnClickListener;
    /**
     * Held weakly so the adapter does not keep the activity alive; the constructor needs the
     * context to be a BaseActivity, or the cast throws.
     */
    private WeakReference<BaseActivity> reference;
    /**
     * Read once at construction to recognise the member's own row.
     */
    private MemberInfo memberInfo;

    public FollowListAdapter(Context context) {
        super(context, -1);
        this.layoutInflater = LayoutInflater.from(context);
        reference = new WeakReference<>((BaseActivity) context);
        this.memberInfo = PreferencesUtils.getObject(context, "member_info");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public FriendShipInfo getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FansViewHolder fansViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_my_fans_list_item, parent, false);
            fansViewHolder = new FansViewHolder();
            fansViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
            fansViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            fansViewHolder.followImage = (ImageView) convertView.findViewById(R.id.follow_img);
            convertView.setTag(fansViewHolder);
        } else {
            fansViewHolder = (FansViewHolder) convertView.getTag();
        }

        final FriendShipInfo friendShipInfo = dataList.get(position);
        ImageLoader.getInstance().displayImage(friendShipInfo.getAvatar(), fansViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
        fansViewHolder.nameText.setText(friendShipInfo.getNickname());

        // The member cannot follow themselves, so their own row hides the button.
        if (memberInfo != null && memberInfo.getUserId() == friendShipInfo.getUserId()) {
            fansViewHolder.followImage.setVisibility(View.GONE);
        } else {
            // 复用的item可能被隐藏过
            fansViewHolder.followImage.setVisibility(View.VISIBLE);
            if (friendShipInfo.isFollowed()) {
                fansViewHolder.followImage.setImageResource(R.mipmap.icon_follow_cancel);
            } else {
                fansViewHolder.followImage.setImageResource(R.mipmap.icon_follow_ok);
            }

            final ImageView followImage = fansViewHolder.followImage;
            // A new listener is set on each bind so it captures this row's item and position, not
            // those of the row the recycled view showed before.
            fansViewHolder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // followOnClickListener must be set before a followed row is tapped; it
                    // receives the row's position rather than the image.
                    if (friendShipInfo.isFollowed()) {
                        // 是否取消关注
                        followOnClickListener.unFollowOnClick(friendShipInfo, position);
                    } else {
                        requestFollowData(friendShipInfo, followImage);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * add data list
     *
     * @param isClear   判断是否清空list
     * @param items     集合
     */
    public void setDataList(boolean isClear, List<FriendShipInfo> items) {
        // true replaces the list, as for a first page; false appends, as for a later page.
        if (isClear) {
            this.dataList.clear();
        }
        this.dataList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 移除
     *
     * @param position
     */
    public void removePosition(int position) {
        // position must be a valid index into the current list.
        this.dataList.remove(position);
        notifyDataSetChanged();
    }

    static class FansViewHolder {
        ImageView headerImage;
        TextView nameText;
        ImageView followImage;
    }

    public interface FollowOnClickListener {
        void unFollowOnClick(FriendShipInfo friendShipInfo, int position);
    }

    public void setFollowOnClickListener(FollowOnClickListener followOnClickListener) {
        this.followOnClickListener = followOnClickListener;
    }

    /**
     * 请求follow
     */
    private void requestFollowData(final FriendShipInfo friendShipInfo, final ImageView followImage) {
        BaseActivity baseActivity = reference.get();
        // If the activity has already been collected, the tap sends no request.
        if (baseActivity != null) {
            MemberInfo memberInfo = PreferencesUtils.getObject(baseActivity, "member_info");
            FriendShipFollowRequest request = new FriendShipFollowRequest(new AbstractRequestCallBack() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // 请求失败
                    MyDialogUtils.showRequestFailure(baseActivity);
                }

                @Override
                public void onResponse(EntityWrapper response) {
                    if (response.isSuccess()) {
                        // 请求返回结果成功
                        MyDialogUtils.showToast(baseActivity, response.getMessage());
                        friendShipInfo.setFollowed(true);
                        // Redraws from the data: the tapped view may show another row by now.
                        notifyDataSetChanged();
                    } else {
                        // 请求返回结果失败
                        AppUtils.failureResponseUtils(response, baseActivity);
                    }
                }

                @Override
                public void onBefore() {
                    // 请求开始前
                    baseActivity.waitingShow();
                }

                @Override
                public void onAfter() {
                    // 请求结束后
                    baseActivity.waitingDismiss();
                }
            }, memberInfo);
            // The user to follow is the row's user.
            request.setUserId(friendShipInfo.getUserId());
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

}
