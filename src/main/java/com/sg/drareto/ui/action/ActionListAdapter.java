/*
 * Binds a list of posts (ActionInfo) into rows showing author avatar, nickname, post time, text,
 * optional location, a like count with icon and up to three photo thumbnails. Rows are built from
 * view_list_action_item and their child views are cached in an ActionViewHolder stored as the
 * row's tag. Clicks on the avatar open a profile screen, while clicks on the like area and on
 * thumbnails go to listeners that the host sets through the two setters. setDataList,
 * deleteActionInfo and zanActionInfo change the backing list and then call notifyDataSetChanged so
 * visible rows are bound again.
 */
package com.sg.drareto.ui.action;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.events.PhotoViewShowListener;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.PhotoGridView;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends ArrayAdapter<ActionInfo> {

    private PhotoViewShowListener showListener;
    private ZanViewOnClickListener zanViewOnClickListener;

    private LayoutInflater layoutInflater;
    /**
     * Backing list for every row, used in place of ArrayAdapter's own storage because getCount and
     * getItem read it directly; it is changed only by setDataList, deleteActionInfo and
     * zanActionInfo.
     */
    private List<ActionInfo> dataList = new ArrayList<>();

    /**
     * When true, getView attaches no avatar click listener, so tapping a head image does not open
     * a profile.
     */
    private boolean isMemberMain = false;

    public ActionListAdapter(Context context) {
        // View.NO_ID is passed as the layout resource because getView inflates its own layout and
        // never uses the base class's resource.
        super(context, View.NO_ID);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ActionInfo getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ActionViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child is looked up once and cached in the holder; recycled rows get the holder back
        // from their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_list_action_item, viewGroup, false);
            holder = new ActionViewHolder();
            holder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
            holder.usernameText = (TextView) convertView.findViewById(R.id.username_text);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.create_time_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.photoGrid = (PhotoGridView) convertView.findViewById(R.id.photo_grid);
            // Returns false for every action passed in; what PhotoGridView does with that result
            // is decided inside that view.
            holder.photoGrid.setTouchInvalidPositionListener(new PhotoGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            });

            holder.addressImage = (ImageView) convertView.findViewById(R.id.address_img);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_text);

            holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zan_layout);
            holder.zanImage = (ImageView) convertView.findViewById(R.id.zan_img);
            holder.zanNumText = (TextView) convertView.findViewById(R.id.zan_num_text);

            convertView.setTag(holder);
        } else {
            holder = (ActionViewHolder) convertView.getTag();
        }

        // The row's post is captured as final so the click listeners below act on this post, not
        // on whatever post the recycled row shows later.
        final ActionInfo actionInfo = dataList.get(position);

        //显示头像
        ImageLoader.getInstance().displayImage(actionInfo.getAuthor().getAvatar(), holder.headerImage, ImageOptionsFactory.getHeaderPhotoOptions());
        // The avatar click sends the user to one of two profile screens, depending on whether the
        // post's author is the logged-in member.
        if (!isMemberMain) {
            holder.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberInfo myMemberInfo = PreferencesUtils.getObject(getContext(), "member_info");
                    // The logged-in member comes from the preference key "member_info"; if none is
                    // stored, or the user ids differ, the other-member screen opens with the
                    // author's id under "user_id", otherwise NewMemberActivity opens with no
                    // extras.
                    if (myMemberInfo != null && myMemberInfo.getUserId() == actionInfo.getUserId()) { //自己
                        Intent intent = new Intent(getContext(), NewMemberActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), NewHisMemberActivity.class);
                        intent.putExtra("user_id", actionInfo.getUserId());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        //显示用户名
        holder.usernameText.setText(actionInfo.getAuthor().getNickname());
        //显示时间
        holder.createTimeText.setText(MyStringUtils.splitPostTime(actionInfo.getPostTime()));
        //显示内容
        holder.contentText.setText(MyStringUtils.replaceLineChar(actionInfo.getContent()));
        //显示地址
        if (actionInfo.getLocation() != null && actionInfo.getLocation().length() > 0) {
            holder.addressImage.setVisibility(View.VISIBLE);
            holder.addressText.setText(actionInfo.getLocation());
        } else {
            // The icon is hidden and the text cleared so a recycled row does not keep the previous
            // post's address when this post has a null or empty location.
            holder.addressImage.setVisibility(View.GONE);
            holder.addressText.setText(null);
        }
        //显示点赞
        holder.zanNumText.setText(String.valueOf(actionInfo.getFavors()));
        // The like icon reflects isFavorited only; the count shown above comes from getFavors and
        // is not checked against it.
        if (actionInfo.isFavorited()) {
            holder.zanImage.setImageResource(R.mipmap.icon_zan_selected);
        } else {
            holder.zanImage.setImageResource(R.mipmap.icon_zan_normal);
        }
        // The row's views are copied into final locals so the anonymous listener can hand them to
        // the like listener, which receives them together with the row position.
        final ImageView zanImage = holder.zanImage;
        final TextView zanNumText = holder.zanNumText;
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no like listener set, the tap only shows a toast and changes nothing.
                if (zanViewOnClickListener != null) {
                    zanViewOnClickListener.zanViewOnClick(zanImage, zanNumText, position);
                } else {
                    MyDialogUtils.showToast(getContext(), "未绑定事件");
                }
            }
        });
        //显示图片
        final List<String> photosList = actionInfo.getPhotos();
        // A new ActionPhotoGridAdapter is created on each bind; because its detail flag is never
        // set here, it shows at most three thumbnails, so a post with 5 photos gets 3 cells.
        if (photosList != null && !photosList.isEmpty()) {
            ActionPhotoGridAdapter gridAdapter = new ActionPhotoGridAdapter(getContext(), actionInfo.getPhotos());
            holder.photoGrid.setAdapter(gridAdapter);
            holder.photoGrid.setVisibility(View.VISIBLE);

            holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped thumbnail's index inside the grid, not the row
                    // position; the full photo list is passed so the viewer can reach photos
                    // beyond the three shown.
                    if (showListener != null) {
                        showListener.showPhotoWithPosition(photosList, position);
                    } else {
                        MyDialogUtils.showToast(getContext(), "未绑定事件");
                    }
                }
            });
        } else {
            holder.photoGrid.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setShowListener(PhotoViewShowListener showListener) {
        this.showListener = showListener;
    }

    public void setZanViewOnClickListener(ZanViewOnClickListener zanViewOnClickListener) {
        this.zanViewOnClickListener = zanViewOnClickListener;
    }

    public void setIsMemberMain(boolean isMemberMain) {
        this.isMemberMain = isMemberMain;
    }

    /**
     * With isClear true the list is replaced by the given items; with false they are appended
     * after the existing ones, and either way the list view is refreshed.
     */
    public void setDataList(List<ActionInfo> dataList, boolean isClear) {
        if (isClear) {
            this.dataList.clear();
        }
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first post whose id matches and stops; the view is refreshed only if a
     * match was found, so an unknown id costs no redraw.
     */
    public void deleteActionInfo(int postId) {
        boolean isFind = false;
        ActionInfo actionInfo;
        for (int i = 0, size = dataList.size(); i < size; i++) {
            actionInfo = dataList.get(i);
            if (actionInfo.getPostId() == postId) {
                dataList.remove(i);
                isFind = true;
                break;
            }
        }

        if (isFind) {
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the first matching post as liked or unliked and moves its count by one in the same
     * direction, for example 4 becomes 5 on a like; the refresh then redraws the icon and the
     * count from the model.
     */
    public void zanActionInfo(int postId, boolean isZan) {
        boolean isFind = false;
        ActionInfo actionInfo;
        for (int i = 0, size = dataList.size(); i < size; i++) {
            actionInfo = dataList.get(i);
            if (actionInfo.getPostId() == postId) {
                if (isZan) {
                    actionInfo.setFavorited(true);
                    actionInfo.setFavors(actionInfo.getFavors() + 1);
                } else {
                    actionInfo.setFavorited(false);
                    actionInfo.setFavors(actionInfo.getFavors() - 1);
                }
                isFind = true;
                break;
            }
        }

        if (isFind) {
            notifyDataSetChanged();
        }
    }

    /**
     * Cached child views of one row, kept in the row's tag so getView does not search the layout
     * again for recycled rows.
     */
    static class ActionViewHolder {
        ImageView headerImage;
        TextView usernameText;

        TextView createTimeText;
        TextView contentText; //动态内容

        PhotoGridView photoGrid; //图片列表

        ImageView addressImage;
        TextView addressText;

        ImageView zanImage;
        TextView zanNumText;
        LinearLayout zanLayout;
    }
}
