/*
 * Shows the details of one post (an ActionInfo passed in the launching intent) and lets the user
 * like or unlike it, share it, open the author's page, view its photos full screen, or delete it
 * if they wrote it. initContentView must run before initContentData, because it reads actionInfo
 * from the intent and binds the views that initContentData fills. The logged-in user is read from
 * the "member_info" preference each time it is needed; when it is missing, like and delete open
 * LoginActivity instead. Successful like and delete requests update the shared ActionInfo and
 * announce the change on the default EventBus so other screens can follow.
 */
package com.sg.drareto.ui.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.events.PhotoViewShowListener;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionDeleteRequest;
import com.sg.drareto.internal.impl.action.ActionFavorRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionDeleteEvent;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.action.AuthorInfo;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.utils.ShareUtils;
import com.sg.drareto.views.AdaptiveGridView;
import com.sg.drareto.views.PhotoPopupWindow;
import com.sg.drareto.views.SharePopupWindow;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * 详情页面
 */
public class ActionDetailActivity extends MyBaseActivity implements PhotoViewShowListener,
        SharePopupWindow.ShareButtonOnClickListener {
    /**
     * Root scroll view; it anchors both the share popup and the delete-confirmation popup.
     */
    private ScrollView mainLayout;
    private ImageView headerImage; // 头像
    private TextView usernameText; // 发布者昵称
    private TextView createTimeText; // 时间
    private TextView contentText; // 正文内容
    private AdaptiveGridView photoGrid; // 图片列表
    private ImageView addressImage; // 地址图标
    private TextView addressText; // 地址描述
    private TextView zanNumText; // 赞
    private Button zanBtn; // 赞动作

    /**
     * The post being shown. The like handler changes its favors and favorited fields in place, so
     * later reads see the updated values.
     */
    private ActionInfo actionInfo;
    /**
     * Built lazily on first use and then reused; its delete button is shown or hidden again on
     * every open.
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * Built once on the first delete attempt and then reused; its list listener is reset on each
     * show so it captures the current member.
     */
    private PopupWindow operationPopupWindow;
    /**
     * Non-null only while the photo viewer is open; the dismiss listener clears it so the next
     * open builds a new viewer.
     */
    private PhotoPopupWindow photoPopupWindow;
    /**
     * Holds the four rows of the delete confirmation: prompt, confirm, blank spacer, cancel.
     */
    private MyListItemAdapter operationAdapter; // 选项栏adapter

    // 友盟分享服务
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    // 文字选项的ViewHolder
    static class TypeHeaderViewHolder {
        /**
         * Cached label of a text row, stored in the row view's tag so recycled rows skip
         * findViewById.
         */
        TextView titleText;
    }

    // 删除确认选项列表的adapter
    class MyListItemAdapter extends ArrayAdapter<MineListData> {
        // 先定义数据类型
        static final int TYPE_TEXT = 0;
        /**
         * Row type for the blank spacer; these rows are disabled and show no text.
         */
        static final int TYPE_EMPTY = 1;
        // 数据类型的数量
        private static final int TYPE_COUNT = TYPE_EMPTY + 1;

        /**
         * Starts empty, so the list shows zero rows until setDataArray is called.
         */
        private MineListData[] dataArray = new MineListData[0];

        /**
         * The -1 resource id is never used for inflation, because getView inflates its own layouts
         * for each row type.
         */
        public MyListItemAdapter(final Context context) {
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(final int position) {
            return dataArray[position];
        }

        /**
         * The type comes straight from the MineListData entry, so every entry must carry TYPE_TEXT
         * or TYPE_EMPTY; getViewTypeCount reports two types to match.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Only text rows can be clicked, so the blank spacer at index 2 gives no click feedback.
         * The prompt at index 0 is still enabled, but the click listener ignores it.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_TEXT;
        }

        /**
         * The ListView recycles views separately for each type, so a convertView here is already
         * the right layout for this row's type.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final int type = getItemViewType(position);
            View view = convertView;
            TypeHeaderViewHolder headerHolder;

            switch (type) {
                case TYPE_TEXT:
                    // 文字选项
                    if (view == null) {
                        view = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        headerHolder = new TypeHeaderViewHolder();
                        headerHolder.titleText = (TextView) view.findViewById(R.id.title_text);
                        view.setTag(headerHolder);
                    } else {
                        headerHolder = (TypeHeaderViewHolder) view.getTag();
                    }

                    // The content is turned into a string with toString, so it must not be null on
                    // any text row.
                    headerHolder.titleText.setText(dataArray[position].getContent().toString());
                    // Row 0 is the question prompt and is greyed; the confirm and cancel rows are
                    // drawn in black.
                    if (position == 0) {
                        headerHolder.titleText.setTextColor(Color.GRAY);
                    } else {
                        headerHolder.titleText.setTextColor(Color.BLACK);
                    }
                    break;
                case TYPE_EMPTY:
                    if (view == null) {
                        view = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        // The grey background is set only when the view is first inflated; a
                        // recycled spacer view keeps it because it is reused only for other spacer
                        // rows.
                        view.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
            }

            return view;
        }

        // 设置选项值
        public void setDataArray(final MineListData[] dataArray) {
            // Replaces the whole array and redraws the list; the array is stored as given, not
            // copied.
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_action_detail;
    }

    @Override
    public void initContentView() {
        // The right title-bar button shows the "more" icon and opens the share sheet, which also
        // holds the delete and close entries.
        setTitleText(R.string.detail);

        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.icon_more), null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePopupWindow();
            }
        });

        // The post arrives as a Serializable extra under the key "actionInfo"; the code below
        // assumes it is present.
        actionInfo = (ActionInfo) getIntent().getSerializableExtra("actionInfo");
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        headerImage = (ImageView) findViewById(R.id.header_img);
        usernameText = (TextView) findViewById(R.id.username_text);
        createTimeText = (TextView) findViewById(R.id.create_time_text);
        contentText = (TextView) findViewById(R.id.content_text);
        photoGrid = (AdaptiveGridView) findViewById(R.id.photo_grid);
        addressImage = (ImageView) findViewById(R.id.address_img);
        addressText = (TextView) findViewById(R.id.address_text);
        zanNumText = (TextView) findViewById(R.id.zan_num_text);
        zanBtn = (Button) findViewById(R.id.zan_btn);

        // Starts the like button in the state the server reported, so the first tap sends the
        // opposite action.
        if (actionInfo.isFavorited()) {
            zanBtn.setSelected(true);
        } else {
            zanBtn.setSelected(false);
        }

        // Registers the sharing platforms on the social service before any share button can be
        // pressed.
        ShareUtils.configPlatforms(mController, this); // 设置需要分享的平台

        showContentView();
    }

    @Override
    public void initContentData() {
        // Needs actionInfo and the views bound in initContentView, so it must run after that
        // method.
        AuthorInfo authorInfo = actionInfo.getAuthor();

        ImageLoader.getInstance().displayImage(authorInfo.getAvatar(), headerImage,
                ImageOptionsFactory.getHeaderPhotoOptions()); // 头像

        // 当前用户和该条信息的发送者不相同，才能进入他的空间
        MemberInfo memberInfo = PreferencesUtils.getObject(ActionDetailActivity.this, "member_info");
        // The avatar click is added only when nobody is logged in or the viewer is not the author,
        // so the author's own avatar is not clickable.
        if (memberInfo == null || memberInfo.getUserId() != actionInfo.getUserId()) {
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemberInfo memberInfo = PreferencesUtils.getObject(ActionDetailActivity.this, "member_info");
                    // Reads the member again at click time, since the user may have logged in
                    // after the screen loaded. If the viewer turns out to be the author, it opens
                    // their own page; otherwise it opens the author's page by user id.
                    if (memberInfo != null && memberInfo.getUserId() == actionInfo.getUserId()) {
                        Intent intent = new Intent(ActionDetailActivity.this, NewMemberActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ActionDetailActivity.this, NewHisMemberActivity.class);
                        intent.putExtra("user_id", actionInfo.getUserId());
                        startActivity(intent);
                    }
                }
            });
        }

        usernameText.setText(authorInfo.getNickname()); // 名字
        // The raw post time and content go through MyStringUtils helpers before display, not
        // straight into the views.
        createTimeText.setText(MyStringUtils.splitPostTime(actionInfo.getPostTime())); // 发表时间
        contentText.setText(MyStringUtils.replaceLineChar(actionInfo.getContent())); // 正文内容

        // 显示具体地址
        if (actionInfo.getLocation() != null && actionInfo.getLocation().length() > 0) {
            // A non-empty location shows the pin icon and text. A null or empty location hides the
            // icon and clears the text.
            addressImage.setVisibility(View.VISIBLE);
            addressText.setText(actionInfo.getLocation());
        } else {
            addressImage.setVisibility(View.GONE);
            addressText.setText(null);
        }

        // Shows the like count from the post; the like handler rewrites it after each successful
        // toggle.
        zanNumText.setText(String.valueOf(actionInfo.getFavors())); // 点赞数目
        // 点赞操作
        zanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberInfo memberInfo = PreferencesUtils.getObject(
                        ActionDetailActivity.this, "member_info");
                // A logged-in user sends the toggle request. Otherwise the login screen opens and
                // no like is sent.
                if (memberInfo != null) {
                    requestActionFavorData(memberInfo, actionInfo);
                } else {
                    Intent intent = new Intent(ActionDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, Constants.LOGIN_RESULT);
                }
            }
        });

        // 显示图片九宫格，需要判断下
        final List<String> photosList = actionInfo.getPhotos();
        // The grid gets an adapter only when there are photos; with none, no adapter or click
        // listener is set.
        if (photosList != null && !photosList.isEmpty()) {
            ActionPhotoGridAdapter photoGridAdapter = new ActionPhotoGridAdapter(this, photosList);
            // Sets the grid adapter to its detail-page mode before attaching it.
            photoGridAdapter.setIsDetailPage(true);
            photoGrid.setAdapter(photoGridAdapter);
            photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A tap opens the full-screen viewer at the tapped photo's index.
                    showPhotoWithPosition(photosList, position);
                }
            });
        }
    }

    @Override
    public void showPhotoWithPosition(final List<String> photosList, final int position) {
        // Reuses the viewer while it exists. Because dismissing it sets the field to null, each
        // new opening builds a viewer at full width and the window display height.
        if (photoPopupWindow == null) {
            photoPopupWindow = new PhotoPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.getWindowDisplayHeight(this), this, photosList);
            // 关闭后释放，下次重新创建
            photoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    photoPopupWindow = null;
                }
            });
        }
        // Opens the viewer over the activity's content view, starting at the given index.
        photoPopupWindow.showWithCustom(contentView, position);
    }

    @Override
    public void shareButtonOnClick(int position) {
        // 分享内容：标题、正文和第一张图片
        final String title = getString(R.string.app_name) + "-" + "行动";
        final String content = actionInfo.getContent();
        // The first photo, if there is one, becomes the share image; with no photos, null is
        // passed.
        String imagePath = null;
        if (actionInfo.getPhotos() != null && !actionInfo.getPhotos().isEmpty()) {
            imagePath = actionInfo.getPhotos().get(0);
        }

        // Positions match the share sheet order: 0 to 5 are share targets, 6 is delete and 7
        // closes the page. Any other value does nothing.
        switch (position) {
            case 0: // 微博
                ShareUtils.shareWeiBo(mController, this, title, content, imagePath);
                break;
            case 1: // 微信
                ShareUtils.shareWeixin(mController, this, title, content, imagePath);
                break;
            case 2: // 微信朋友圈
                ShareUtils.shareWeixinCircle(mController, this, title, content, imagePath);
                break;
            case 3: // QQ好友
                ShareUtils.shareQQ(mController, this, title, content, imagePath);
                break;
            case 4: // QQ空间
                ShareUtils.shareQzone(mController, this, title, content, imagePath);
                break;
            case 5: // 腾讯微博
                ShareUtils.shareQQWeibo(mController, this, title, content, imagePath);
                break;
            case 6: // 删除
                // Delete first needs a logged-in member; otherwise the login screen opens.
                MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
                if (memberInfo != null) {
                    showPopupWindow(memberInfo);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, Constants.LOGIN_RESULT);
                }
                break;
            case 7: // 关闭页面
                // Asks AppManager to bring back MainActivity rather than just finishing this page.
                AppManager.getInstance().gotoActivity(MainActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 根据requestCode获取对应的SsoHandler
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests that an SSO handler is registered for, such as share logins, pass their result
        // back to it. Other request codes, such as the login request, reach only the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 清除分享监听
     */
    @Override
    protected void onDestroy() {
        // Removes the share listeners from the social config before the activity is torn down.
        mController.getConfig().cleanListeners();
        super.onDestroy();
    }

    /**
     * 显示底部菜单栏
     */
    public void showSharePopupWindow() {
        // The popup is built once, with this activity listening for its buttons.
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this);
            sharePopupWindow.setShareButtonOnClickListener(this);
        }

        // 如果当前用户和记录发送者是同一个人，显示删除按钮
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        // The delete entry appears only when the logged-in user's id equals the post's user id.
        if (memberInfo != null && memberInfo.getUserId() == actionInfo.getUserId()) {
            sharePopupWindow.showDeleteBtn();
        } else {
            sharePopupWindow.hiddenDeleteBtn();
        }
        sharePopupWindow.showWithCustom(mainLayout);
    }

    /**
     * 请求赞或者取消赞
     */
    private void requestActionFavorData(MemberInfo memberInfo, final ActionInfo actionInfo) {
        // The callback shows the waiting indicator in onBefore and hides it in onAfter, around
        // either result.
        ActionFavorRequest request = new ActionFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(ActionDetailActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(ActionDetailActivity.this, response.getMessage());
                    // The toggle works from the local state. For example, with favors 12 and
                    // favorited true, a successful call sets favors to 11, unselects the button,
                    // sets favorited to false and posts a ZanActionEvent with the post id and
                    // false.
                    int favors = actionInfo.getFavors(); // 这取出来就是点赞的当前数量
                    if (actionInfo.isFavorited()) {
                        actionInfo.setFavors(favors - 1);
                        zanBtn.setSelected(false);
                    } else {
                        actionInfo.setFavors(favors + 1);
                        zanBtn.setSelected(true);
                    }
                    // Flipping the flag must come after the count update, because the branch above
                    // reads the old value.
                    actionInfo.setFavorited(actionInfo.isFavorited() ? false : true);
                    zanNumText.setText("" + actionInfo.getFavors());
                    // Other screens showing this post can update their like state from this event.
                    EventBus.getDefault().post(new ZanActionEvent(actionInfo.getPostId(), actionInfo.isFavorited()));
                } else {
                    AppUtils.failureResponseUtils(response, ActionDetailActivity.this);
                }
            }

            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);

        // Action 0 removes an existing like and action 1 adds one, chosen from the current
        // favorited flag.
        if (actionInfo.isFavorited()) {
            request.setAction(0); // 取消赞
        } else {
            request.setAction(1); // 赞
        }
        // The post id is sent as the like target.
        request.setTargetId(actionInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 请求删除行动
     */
    private void requestActionDelete(MemberInfo memberInfo) {
        // 请求删除服务器端action
        ActionDeleteRequest request = new ActionDeleteRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(ActionDetailActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(ActionDetailActivity.this, response.getMessage());
                    // Posts the deletion so list screens can drop the post, then closes this page.
                    EventBus.getDefault().post(new ActionDeleteEvent(actionInfo.getPostId()));
                    finish();
                } else {
                    AppUtils.failureResponseUtils(response, ActionDetailActivity.this);
                }
            }

            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // The delete request identifies the post by its post id.
        request.setId(actionInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 显示删除popupwindow
     */
    private void showPopupWindow(final MemberInfo memberInfo) {
        ListView operationListView;
        // On first use, the list view is inflated as the popup content and the adapter is filled.
        // Later calls get the same list back from the popup.
        if (operationPopupWindow == null) {
            operationListView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            operationPopupWindow = new PopupWindow(operationListView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // A background drawable made from a null bitmap is set so the outside-touchable popup
            // can be dismissed by touching outside it.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            // 设置pop关闭监听，用于改变背景透明度
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity after the popup closes, undoing the 0.5 alpha
                    // set when it opened.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                }
            });

            // The row order fixes the click positions handled below: 0 is the prompt, 1 confirms,
            // 2 is the spacer and 3 cancels.
            operationAdapter = new MyListItemAdapter(this);
            operationAdapter.setDataArray(new MineListData[]{
                            new MineListData(MyListItemAdapter.TYPE_TEXT, "确定要删除该条行动吗？此操作不可逆。"),
                            new MineListData(MyListItemAdapter.TYPE_TEXT, "确定"),
                            new MineListData(MyListItemAdapter.TYPE_EMPTY),
                            new MineListData(MyListItemAdapter.TYPE_TEXT, "取消"),
                    }
            );
            operationListView.setAdapter(operationAdapter);
        } else {
            operationListView = (ListView) operationPopupWindow.getContentView();
        }

        // The listener is set again on every show so it uses the memberInfo passed to this call,
        // not one from an earlier call.
        operationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Confirm closes the popup before sending the delete request; cancel only closes
                // it.
                switch (position) {
                    case 1: // 确定
                        operationPopupWindow.dismiss();
                        // 请求删除服务器端action
                        requestActionDelete(memberInfo);
                        break;
                    case 3: // 取消
                        operationPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Dims the activity window to half opacity while the confirmation is open; the dismiss
        // listener sets it back.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The popup slides up from the bottom edge, anchored to the main scroll view.
        operationPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }
}
