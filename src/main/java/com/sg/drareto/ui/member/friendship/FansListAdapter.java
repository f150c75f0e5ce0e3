/*
 * List adapter for a member's fans, backed by its own list instead of ArrayAdapter's storage,
 * which is why getCount and getItem are overridden. Each row shows an avatar, a nickname and a
 * follow toggle, and the toggle is hidden on the row whose user id matches the member stored under
 * "member_info". Tapping a row that is not yet followed sends a follow request directly and flips
 * the row to followed on success. Tapping a followed row is handed to the FollowOnClickListener,
 * so the owning screen handles unfollowing.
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

public class FansListAdapter extends ArrayAdapter<FriendShipInfo> {

    /**
     * The rows are drawn from this list, and only setDataList changes it.
     */
    private List<FriendShipInfo> dataList = new ArrayList<FriendShipInfo>();
    private LayoutInflater layoutInflater;
    private FollowOnClickListener followOnClickListener;
    private WeakReference<BaseActivity> reference;
    private MemberInfo memberInfo;

    /**
     * The context must be a BaseActivity, since it is cast for the weak reference used to show the
     * waiting dialog; the member is read once here to hide the toggle on the member's own row.
     */
    public FansListAdapter(Context context) {
        // No row resource id is given because getView inflates its own row layout.
        super(context, -1);
        layoutInflater = LayoutInflater.from(context);
        reference = new WeakReference<BaseActivity>((BaseActivity) context);
        memberInfo = PreferencesUtils.getObject(context, "member_info");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public FriendShipInfo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FansViewHolder fansViewHolder;
        // View-holder pattern: a new row is inflated and its child views are looked up once, and
        // recycled rows reuse them through the tag.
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

        ImageLoader.getInstance().displayImage(friendShipInfo.getAvatar(), fansViewHolder.headerImage,
                ImageOptionsFactory.getHeaderOptions());
        fansViewHolder.nameText.setText(friendShipInfo.getNickname());
        // With no stored member, every row shows the toggle; otherwise only the member's own row
        // hides it.
        if (memberInfo == null || memberInfo.getUserId() != friendShipInfo.getUserId()) {
            fansViewHolder.followImage.setVisibility(View.VISIBLE);
            if (friendShipInfo.isFollowed()) {
                fansViewHolder.followImage.setImageResource(R.mipmap.icon_follow_cancel);
            } else {
                fansViewHolder.followImage.setImageResource(R.mipmap.icon_follow_ok);
            }
            final ImageView followImage = fansViewHolder.followImage;
            // The listener is reset on every bind, so a recycled row always acts on the item now
            // shown rather than on the one it was first built for.
            fansViewHolder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (friendShipInfo.isFollowed()) {
                        // setFollowOnClickListener must have been called before a followed row is
                        // tapped, as the listener is used here without a null check.
                        followOnClickListener.unFollowOnClick(friendShipInfo, followImage);
                    } else {
                        requestFollowData(friendShipInfo, followImage);
                    }
                }
            });
        } else {
            fansViewHolder.followImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class FansViewHolder {
        ImageView headerImage;
        TextView nameText;
        ImageView followImage;

    }

    /**
     * isClear true replaces the contents and false appends: with 20 rows, appending a page of 10
     * gives 30. Either way the list view is told to redraw.
     */
    public void setDataList(boolean isClear, List<FriendShipInfo> dataList) {
        if (isClear) {
            this.dataList.clear();
        }
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setFollowOnClickListener(FollowOnClickListener followOnClickListener) {
        this.followOnClickListener = followOnClickListener;
    }

    private void requestFollowData(final FriendShipInfo friendShipInfo, final ImageView followImage) {
        // If the activity has been collected the tap does nothing; otherwise the member is read
        // again from preferences, so the request carries the current record rather than the one
        // cached at construction.
        final BaseActivity baseActivity = reference.get();
        if (baseActivity != null) {
            MemberInfo memberInfo = PreferencesUtils.getObject(baseActivity, "member_info");
            FriendShipFollowRequest request = new FriendShipFollowRequest(new AbstractRequestCallBack() {
                @Override
                public void onBefore() {
                    baseActivity.waitingShow();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(baseActivity);
                }

                @Override
                public void onResponse(EntityWrapper response) {
                    if (response.isSuccess()) {
                        MyDialogUtils.showToast(baseActivity, response.getMessage());
                        // The model is updated as well as the icon so that the next tap and the
                        // next rebind agree; a later tap on this row goes to the unfollow
                        // listener.
                        friendShipInfo.setFollowed(true);
                        followImage.setImageResource(R.mipmap.icon_follow_cancel);

                    } else {
                        AppUtils.failureResponseUtils(response, baseActivity);
                    }
                }

                @Override
                public void onAfter() {
                    baseActivity.waitingDismiss();
                }
            }, memberInfo);
            request.setUserId(friendShipInfo.getUserId());
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * Implemented by the owning screen to handle unfollowing; it receives the row's item and its
     * follow icon.
     */
    public interface FollowOnClickListener {
        void unFollowOnClick(FriendShipInfo friendShipInfo, ImageView followImage);
    }
}
