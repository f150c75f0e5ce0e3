/*
 * Drives the main list. Each MineListData row carries a type that picks one of six layouts, and
 * its content is cast to what that type expects: header page maps, a member rank list, an
 * ActionInfo, a title object, a group rank list, or nothing for the empty row. The header, member
 * and group rows reuse single adapters created in the constructor, so every row of such a type
 * shares one pager or grid adapter, and refilling it affects all of them. Callers supply rows
 * through setDataList and may set groupId and the photo and like listeners. Taps on avatars or
 * grid cells open member or group screens.
 */
package com.sg.drareto.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.events.PhotoViewShowListener;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.utils.GroupRankInfo;
import com.sg.drareto.model.utils.UserRankInfo;
import com.sg.drareto.ui.action.ActionPhotoGridAdapter;
import com.sg.drareto.ui.group.GroupDetailActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.PhotoGridView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainListAdapter extends ArrayAdapter<MineListData> {

    /**
     * Backing rows for this adapter. getCount and getItem read this list, not ArrayAdapter's own
     * storage, so add or clear on the superclass would not change what is shown.
     */
    private List<MineListData> dataList = new ArrayList<MineListData>();

    private LayoutInflater layoutInflater;
    private MainHeaderFragmentPagerAdapter headerFragmentPagerAdapter;
    private MainListMemberGridAdapter userGridAdapter;
    private MainListGroupGridAdapter groupGridAdapter;

    private PhotoViewShowListener showListener;
    private ZanViewOnClickListener zanViewOnClickListener;

    /**
     * A value above zero switches the member row's title to the group wording; zero or below keeps
     * the default string resource.
     */
    private int groupId;

    /**
     * Row types. They must stay in the range 0 to TYPE_COUNT - 1, because getItemViewType returns
     * them unchanged and ListView uses them to index its pools of recycled views.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_ACTION = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_GROUP = 4;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_COUNT = 6;

    public MainListAdapter(Context context) {
        // The resource id -1 is never used, because getView inflates every row itself.
        super(context, -1);

        layoutInflater = LayoutInflater.from(context);

        // The context must be a MainActivity, or this cast fails. The pager adapter is built once
        // here and shared by every header row.
        headerFragmentPagerAdapter = new MainHeaderFragmentPagerAdapter(((MainActivity) context).getSupportFragmentManager());
        userGridAdapter = new MainListMemberGridAdapter(context);
        groupGridAdapter = new MainListGroupGridAdapter(context);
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
        MineListData mineListData = getItem(position);
        return mineListData.getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only action rows are enabled as list items. The other rows receive taps only through
        // their own child views, such as grid cells.
        int itemType = getItemViewType(position);
        if (itemType == TYPE_ACTION) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MineListData mineListData = dataList.get(position);
        final int type = mineListData.getType();

        switch (type) {

            case TYPE_HEADER: {

                HeaderViewHolder headerViewHolder;
                // A newly inflated header row gets its pager wired to the shared adapter once. A
                // recycled row already carries that wiring through its holder.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_main_header_viewpager, parent, false);

                    headerViewHolder = new HeaderViewHolder();
                    headerViewHolder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
                    headerViewHolder.indicator = (CirclePageIndicator) convertView.findViewById(R.id.indicator);

                    headerViewHolder.viewPager.setAdapter(headerFragmentPagerAdapter);

                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }

                // The content must be a list of maps with the keys that setSourceList reads.
                List<Map<String, Object>> sourceList = (List<Map<String, Object>>) mineListData.getContent();
                headerFragmentPagerAdapter.setSourceList(sourceList);
                // The indicator is rebound after setSourceList so it reads the current page count.
                headerViewHolder.indicator.setViewPager(headerViewHolder.viewPager);


                break;
            }

            case TYPE_MEMBER: {

                MemberViewHolder memberViewHolder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_index_gridview, parent, false);

                    memberViewHolder = new MemberViewHolder();
                    memberViewHolder.titleText = (TextView) convertView.findViewById(R.id.home_type_text);
                    memberViewHolder.memberGrid = (GridView) convertView.findViewById(R.id.photo_grid);

                    convertView.setTag(memberViewHolder);
                } else {
                    memberViewHolder = (MemberViewHolder) convertView.getTag();
                }

                // groupId is read on every bind, so a change made through setGroupId appears the
                // next time this row is drawn.
                if(groupId > 0) {
                    memberViewHolder.titleText.setText("群组最具正能量善行大使");
                } else {
                    memberViewHolder.titleText.setText(R.string.home_type_title_01);
                }
                // The shared member adapter is set again on every bind, which makes the grid
                // reload its cells.
                memberViewHolder.memberGrid.setAdapter(userGridAdapter);

                List<UserRankInfo> userRankInfoList = (List<UserRankInfo>) mineListData.getContent();
                // A null list leaves the members from the last bind in the shared adapter.
                if(userRankInfoList != null) {
                    userGridAdapter.setUserRankInfoList(userRankInfoList);
                }

                memberViewHolder.memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped member's id is compared with the signed-in member stored in
                        // preferences under member_info. A match opens the own-profile screen.
                        // Otherwise, including when nothing is stored, the other-user screen opens
                        // with the id as user_id.
                        UserRankInfo userRankInfo = userGridAdapter.getItem(position);
                        MemberInfo memberInfo = PreferencesUtils.getObject(getContext(), "member_info");
                        if(memberInfo != null && memberInfo.getUserId() == userRankInfo.getUserId()) {
                            Intent intent = new Intent(getContext(), NewMemberActivity.class);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), NewHisMemberActivity.class);
                            intent.putExtra("user_id", userRankInfo.getUserId());
                            getContext().startActivity(intent);
                        }
                    }
                });

                break;
            }

            case TYPE_ACTION: {

                ActionViewHolder actionViewHolder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_list_action_item, parent, false);

                    actionViewHolder = new ActionViewHolder();
                    actionViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
                    actionViewHolder.usernameText = (TextView) convertView.findViewById(R.id.username_text);
                    actionViewHolder.createTimeText = (TextView) convertView.findViewById(R.id.create_time_text);
                    actionViewHolder.contentText = (TextView) convertView.findViewById(R.id.content_text);
                    actionViewHolder.photoGrid = (PhotoGridView) convertView.findViewById(R.id.photo_grid);
                    actionViewHolder.photoGrid.setTouchInvalidPositionListener(new PhotoGridView.OnTouchInvalidPositionListener() {
                        @Override
                        public boolean onTouchInvalidPosition(int action) {
                            return false;
                        }
                    });
                    actionViewHolder.addressImage = (ImageView) convertView.findViewById(R.id.address_img);
                    actionViewHolder.addressText = (TextView) convertView.findViewById(R.id.address_text);
                    actionViewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zan_layout);
                    actionViewHolder.zanImage = (ImageView) convertView.findViewById(R.id.zan_img);
                    actionViewHolder.zanNumText = (TextView) convertView.findViewById(R.id.zan_num_text);

                    convertView.setTag(actionViewHolder);
                } else {
                    actionViewHolder = (ActionViewHolder) convertView.getTag();
                }

                // The action's content must be an ActionInfo with a non-null author, because the
                // avatar and nickname are read from getAuthor.
                final ActionInfo actionInfo = (ActionInfo) mineListData.getContent();

                ImageLoader.getInstance().displayImage(actionInfo
                        .getAuthor().getAvatar(), actionViewHolder.headerImage, ImageOptionsFactory.getHeaderPhotoOptions());
                // Applies the same own-or-other profile choice as the member grid, using the
                // action's user id.
                actionViewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberInfo memberInfo = PreferencesUtils.getObject(getContext(), "member_info");
                        if(memberInfo != null && memberInfo.getUserId() == actionInfo.getUserId()) {
                            Intent intent = new Intent(getContext(), NewMemberActivity.class);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), NewHisMemberActivity.class);
                            intent.putExtra("user_id", actionInfo.getUserId());
                            getContext().startActivity(intent);
                        }
                    }
                });
                actionViewHolder.usernameText.setText(actionInfo.getAuthor().getNickname());
                // The post time and content go through MyStringUtils before display, rather than
                // being set raw.
                actionViewHolder.createTimeText.setText(MyStringUtils.splitPostTime(actionInfo.getPostTime()));
                actionViewHolder.contentText.setText(MyStringUtils.replaceLineChar(actionInfo.getContent()));
                // An empty or null location hides the pin icon and clears the text, so a recycled
                // row never shows an earlier address.
                if (actionInfo.getLocation() != null && actionInfo.getLocation().length() > 0) {
                    actionViewHolder.addressImage.setVisibility(View.VISIBLE);
                    actionViewHolder.addressText.setText(actionInfo.getLocation());
                } else {
                    actionViewHolder.addressImage.setVisibility(View.GONE);
                    actionViewHolder.addressText.setText(null);
                }
                actionViewHolder.zanNumText.setText(String.valueOf(actionInfo.getFavors()));
                // Both branches set an icon, so a recycled row never keeps the like state of the
                // previous action.
                if (actionInfo.isFavorited()) {
                    actionViewHolder.zanImage.setImageResource(R.mipmap.icon_zan_selected);
                } else {
                    actionViewHolder.zanImage.setImageResource(R.mipmap.icon_zan_normal);
                }

                // These are captured as finals for the click handler, which passes them to the
                // listener along with this row's list position.
                final ImageView zanImage = actionViewHolder.zanImage;
                final TextView zanNumText = actionViewHolder.zanNumText;
                actionViewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no listener was set through setZanViewOnClickListener, the tap only
                        // shows a toast.
                        if (zanViewOnClickListener != null) {
                            zanViewOnClickListener.zanViewOnClick(zanImage, zanNumText, position);
                        } else {
                            MyDialogUtils.showToast(getContext(), "未绑定事件");
                        }
                    }
                });

                final List<String> photosList = actionInfo.getPhotos();
                if (photosList != null && !photosList.isEmpty()) {
                    // A new grid adapter is made on every bind because each action has its own
                    // photos. With no photos, the grid is hidden instead.
                    ActionPhotoGridAdapter photoGridAdapter = new ActionPhotoGridAdapter(getContext(), actionInfo.getPhotos());
                    actionViewHolder.photoGrid.setAdapter(photoGridAdapter);
                    actionViewHolder.photoGrid.setVisibility(View.VISIBLE);

                    actionViewHolder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (showListener != null) {
                                showListener.showPhotoWithPosition(photosList, position);
                            } else {
                                MyDialogUtils.showToast(getContext(), "未绑定事件");
                            }
                        }
                    });
                } else {
                    actionViewHolder.photoGrid.setVisibility(View.GONE);
                }

                break;
            }

            case TYPE_TITLE: {

                TitleViewHolder titleViewHolder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_home_title_item, parent, false);

                    titleViewHolder = new TitleViewHolder();
                    titleViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);

                    convertView.setTag(titleViewHolder);
                } else {
                    titleViewHolder = (TitleViewHolder) convertView.getTag();
                }

                // The title is shown through toString, so the content must be non-null.
                titleViewHolder.titleText.setText(mineListData.getContent().toString());

                break;
            }

            case TYPE_GROUP: {

                GroupViewHolder groupViewHolder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_index_gridview, parent, false);

                    groupViewHolder = new GroupViewHolder();
                    groupViewHolder.titleText = (TextView) convertView.findViewById(R.id.home_type_text);
                    groupViewHolder.groupGrid = (GridView) convertView.findViewById(R.id.photo_grid);

                    convertView.setTag(groupViewHolder);
                } else {
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                }

                // Group rows always use the second fixed title and the one shared group adapter.
                groupViewHolder.titleText.setText(R.string.home_type_title_02);
                groupViewHolder.groupGrid.setAdapter(groupGridAdapter);

                List<GroupRankInfo> groupRankInfoList = (List<GroupRankInfo>) mineListData.getContent();
                // A null list keeps the groups from the last bind.
                if(groupRankInfoList != null) {
                    groupGridAdapter.setGroupRankInfoList(groupRankInfoList);
                }

                groupViewHolder.groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens the group detail screen with the tapped group's id as group_id.
                        GroupRankInfo groupRankInfo = groupGridAdapter.getItem(position);
                        Intent intent = new Intent(getContext(), GroupDetailActivity.class);
                        intent.putExtra("group_id", groupRankInfo.getGroupId());
                        getContext().startActivity(intent);
                    }
                });

                break;
            }

            case TYPE_EMPTY: {

                // The empty row has no data to bind; it is only inflated the first time.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_main_empty_item, parent, false);
                }

                break;
            }
        }

        return convertView;
    }

    /**
     * Copies the entries into the internal list, so later changes to the caller's list do not
     * appear until the next call.
     */
    public void setDataList(List<MineListData> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind of a member row, since only getView reads it.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setShowListener(PhotoViewShowListener showListener) {
        this.showListener = showListener;
    }

    public void setZanViewOnClickListener(ZanViewOnClickListener zanViewOnClickListener) {
        this.zanViewOnClickListener = zanViewOnClickListener;
    }

    /**
     * Each holder caches the child views found once per inflated row and is kept in that row's
     * tag.
     */
    static class HeaderViewHolder {
        ViewPager viewPager;
        CirclePageIndicator indicator;
    }

    static class MemberViewHolder {
        TextView titleText;
        GridView memberGrid;
    }

    static class ActionViewHolder {
        ImageView headerImage;
        TextView usernameText;
        TextView createTimeText;
        TextView contentText;
        PhotoGridView photoGrid;
        ImageView addressImage;
        TextView addressText;
        LinearLayout zanLayout;
        ImageView zanImage;
        TextView zanNumText;
    }

    static class GroupViewHolder {
        TextView titleText;
        GridView groupGrid;
    }

    static class TitleViewHolder {
        TextView titleText;
    }

}
