/*
 * Shows one moment taken from the launching intent: a photo pager with a "current/total" title,
 * the author's avatar and name, the post time and text, and a like toggle with its count. The
 * like, reload and delete calls each build a request with a callback and hand it to
 * OkHttpClientManager; the callbacks show and dismiss a waiting indicator and update momentInfo,
 * which is the state they share. Like and delete results are posted on EventBus so other screens
 * can follow. Actions that need a user read the stored "member_info" preference and open
 * LoginActivity when it is missing. A result code of LOGIN_RESULT triggers a detail reload, and
 * the share popup's position index picks a share platform, the delete confirmation, or the main
 * screen.
 */
package com.sg.drareto.ui.moment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.moment.MomentDeleteRequest;
import com.sg.drareto.internal.impl.moment.MomentDetailRequest;
import com.sg.drareto.internal.impl.moment.MomentFavorRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.AuthorInfo;
import com.sg.drareto.model.action.ZanActionEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.moment.MomentDeleteEvent;
import com.sg.drareto.model.moment.MomentDetailWrapper;
import com.sg.drareto.model.moment.MomentInfo;
import com.sg.drareto.model.moment.MomentPhotoInfo;
import com.sg.drareto.ui.BaseActivity;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.utils.ShareUtils;
import com.sg.drareto.views.PhotoViewPager;
import com.sg.drareto.views.PhotoViewPagerAdapter;
import com.sg.drareto.views.SharePopupWindow;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MomentDetailActivity extends BaseActivity implements SharePopupWindow.ShareButtonOnClickListener {
    /**
     * Read from the "moment_info" intent extra. The like callback mutates it and a detail reload
     * replaces it. Every request reads its getPostId().
     */
    private MomentInfo momentInfo;
    private TextView titleText;
    private Button zanBtn;
    private TextView zanNumText;
    /**
     * Number of photos, used as the denominator of the title; it stays 0 when the moment has no
     * photo list, so the title then reads "1/0".
     */
    private int photoSize;
    private RelativeLayout mainLayout;
    private SharePopupWindow sharePopupWindow;
    /**
     * Delete-confirmation popup, built lazily on the first showPopupWindow call and reused
     * afterwards.
     */
    private PopupWindow operationPopupWindow;
    private PhotoViewPager photoViewPager;
    private PhotoViewPagerAdapter photoViewPagerAdapter;
    private MyListItemAdapter operationAdapter;

    /**
     * Share service that ShareUtils configures in onCreate and every share call goes through; its
     * listeners are cleaned in onDestroy.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
        ShareUtils.configPlatforms(mController, this);

        // The extra is dereferenced right away without a null check, so callers must always put a
        // MomentInfo under "moment_info".
        momentInfo = (MomentInfo) getIntent().getSerializableExtra("moment_info");
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // The pager is only set up when the photo list is non-null; otherwise photoViewPager stays
        // null, which onDestroy checks for.
        if (null != momentInfo.getPhotos()) {
            photoSize = momentInfo.getPhotos().size();
            // URLs are added in photo order, so pager page n shows photo n and the title index
            // lines up with it.
            List<String> dataList = new ArrayList<>(photoSize);
            for (MomentPhotoInfo momentPhotoInfo : momentInfo.getPhotos()) {
                dataList.add(momentPhotoInfo.getUrl());
            }
            photoViewPager = (PhotoViewPager) findViewById(R.id.photo_pager);
            photoViewPagerAdapter = new PhotoViewPagerAdapter();
            photoViewPagerAdapter.setDataList(dataList);
            photoViewPager.setAdapter(photoViewPagerAdapter);
            photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Pages are zero-based, and updateTitleText turns them into a one-based label.
                    updateTitleText(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        titleText = (TextView) findViewById(R.id.title_text);
        // Sets the starting label before any page is selected, so 3 photos show "1/3".
        updateTitleText(0);
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        // The right title button gets the "more" icon and opens the share popup, which also holds
        // the delete and home entries.
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_more), null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow();
            }
        });

        ImageView headerImage = (ImageView) findViewById(R.id.header_img);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentDetailActivity.this, NewHisMemberActivity.class);
                // Opens the author's member page, keyed by the moment's user id rather than the
                // author object.
                intent.putExtra("user_id", momentInfo.getUserId());
                startActivity(intent);
            }
        });
        TextView nicknameText = (TextView) findViewById(R.id.nickname_text);
        TextView postTimeText = (TextView) findViewById(R.id.post_time_text);
        TextView contentText = (TextView) findViewById(R.id.content_text);
        // ScrollingMovementMethod lets long post text scroll inside the TextView instead of being
        // cut off.
        contentText.setMovementMethod(new ScrollingMovementMethod());
        AuthorInfo authorInfo = momentInfo.getAuthor();
        ImageLoader.getInstance().displayImage(authorInfo.getAvatar(), headerImage, ImageOptionsFactory.getHeaderOptions());
        nicknameText.setText(authorInfo.getNickname());
        // The post time and text pass through MyStringUtils before display rather than being shown
        // raw.
        postTimeText.setText(MyStringUtils.splitPostTime(momentInfo.getPostTime()));
        contentText.setText(MyStringUtils.replaceLineChar(momentInfo.getContent()));

        zanBtn = (Button) findViewById(R.id.zan_btn);
        // The selected state of the button mirrors the server's favorited flag; requestZanData and
        // the reload keep it in step afterwards.
        if (momentInfo.isFavorited()) {
            zanBtn.setSelected(true);
        } else {
            zanBtn.setSelected(false);
        }
        zanNumText = (TextView) findViewById(R.id.zan_num_text);
        zanNumText.setText(String.valueOf(momentInfo.getFavors()));
        zanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a stored member. Without one, LoginActivity is started for a
                // result, and onActivityResult reloads the detail after login.
                MemberInfo memberInfo = PreferencesUtils.getObject(MomentDetailActivity.this, "member_info");
                if (null != memberInfo) {
                    requestZanData(memberInfo);
                } else {
                    Intent intent = new Intent(MomentDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, Constants.LOGIN_RESULT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The pager exists only when the moment had a photo list, hence the null check.
        if (photoViewPager != null) {
            photoViewPager.clearOnPageChangeListeners();
        }
        mController.getConfig().cleanListeners();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code, so the login screen must finish with
        // LOGIN_RESULT as its result. The reload then fetches the like state as seen by the newly
        // logged-in user.
        if (Constants.LOGIN_RESULT == resultCode) {
            requestMomentDetail();
        }
        // Every result is also forwarded to the share SDK's SSO handler for the matching request
        // code, so platform logins started while sharing can complete.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void shareButtonOnClick(int position) {
        String title = getString(R.string.app_name) + "-瞬间";
        String content = momentInfo.getContent();
        // The first photo's URL is used as the share image; it stays null when the moment has no
        // photos or an empty list.
        String imagePath = null;
        if (momentInfo.getPhotos() != null && !momentInfo.getPhotos().isEmpty()) {
            imagePath = momentInfo.getPhotos().get(0).getUrl();
        }
        switch (position) {
            case 0://微博
                ShareUtils.shareWeiBo(mController, this, title, content, imagePath);
                break;
            case 1://微信
                ShareUtils.shareWeixin(mController, this, title, content, imagePath);
                break;
            case 2://朋友圈
                ShareUtils.shareWeixinCircle(mController, this, title, content, imagePath);
                break;
            case 3://QQ
                ShareUtils.shareQQ(mController, this, title, content, imagePath);
                break;
            case 4://QQ空间
                ShareUtils.shareQzone(mController, this, title, content, imagePath);
                break;
            case 5://腾讯微博
                ShareUtils.shareQQWeibo(mController, this, title, content, imagePath);
                break;
            case 6: {
                // Deleting needs a logged-in member; the confirmation popup receives that member
                // so the delete request can carry it.
                MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
                if (null != memberInfo) {
                    showPopupWindow(memberInfo);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, Constants.LOGIN_RESULT);
                }

            }
            break;
            case 7:
                // Returns to the main screen through AppManager rather than just finishing this
                // activity.
                AppManager.getInstance().gotoActivity(MainActivity.class);
                break;
        }
    }

    public void showSharePopupWindow() {
        // Created once, with this activity registered as its button listener.
        if (null == sharePopupWindow) {
            sharePopupWindow = new SharePopupWindow(this);
            sharePopupWindow.setShareButtonOnClickListener(this);
        }
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        //登录用户即为作者，显示删除按钮
        if (null != memberInfo && memberInfo.getUserId() == momentInfo.getUserId()) {
            sharePopupWindow.showDeleteBtn();
        } else {
            sharePopupWindow.hiddenDeleteBtn();
        }
        sharePopupWindow.showWithCustom(mainLayout);
    }

    private void updateTitleText(int selectItem) {
        // Builds the label from the zero-based index, so index 1 of 4 photos reads "2/4".
        titleText.setText((selectItem + 1) + "/" + photoSize);
    }

    private void requestZanData(MemberInfo memberInfo) {
        // The callback shows the waiting indicator in onBefore and hides it in onAfter, while the
        // response branch updates the view.
        MomentFavorRequest favorRequest = new MomentFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MomentDetailActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper entityWrapper) {
                // On success the local state is flipped instead of being fetched again. For
                // example, 5 favors with favorited false becomes 6 with favorited true; with
                // favorited true it becomes 4 and false.
                if (entityWrapper.isSuccess()) {
                    MyDialogUtils.showToast(MomentDetailActivity.this, entityWrapper.getMessage());
                    if (momentInfo.isFavorited()) {
                        momentInfo.setFavors(momentInfo.getFavors() - 1);
                        momentInfo.setFavorited(false);
                        zanBtn.setSelected(false);
                    } else {
                        momentInfo.setFavors(momentInfo.getFavors() + 1);
                        momentInfo.setFavorited(true);
                        zanBtn.setSelected(true);
                    }
                    zanNumText.setText(String.valueOf(momentInfo.getFavors()));
                    // Broadcasts the post id and the new favorited flag so other screens showing
                    // this moment can update their like state.
                    EventBus.getDefault().post(new ZanActionEvent(momentInfo.getPostId(), momentInfo.isFavorited()));
                } else {
                    AppUtils.failureResponseUtils(entityWrapper, MomentDetailActivity.this);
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
        // The action comes from the state before the request: 0 removes the like and 1 adds it.
        // The response callback flips that same state, so the two must agree.
        if (momentInfo.isFavorited()) {
            favorRequest.setAction(0);//取消收藏
        } else {
            favorRequest.setAction(1);
        }
        favorRequest.setTargetId(momentInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(favorRequest);
    }

    private void requestMomentDetail() {
        // Runs after login, so the stored member is expected to be present. It is passed to the
        // request as read.
        MemberInfo memberInfo = PreferencesUtils.getObject(this, "member_info");
        MomentDetailRequest momentDetailRequest = new MomentDetailRequest(new AbstractRequestCallBack<MomentDetailWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MomentDetailActivity.this);
            }

            @Override
            public void onResponse(MomentDetailWrapper momentDetailWrapper) {
                if (momentDetailWrapper.isSuccess()) {
                    // Replaces the whole moment, but only the like button and count are refreshed;
                    // the photos, title and text stay as first shown.
                    momentInfo = momentDetailWrapper.getData();
                    if (momentInfo.isFavorited()) {
                        zanBtn.setSelected(true);
                    } else {
                        zanBtn.setSelected(false);
                    }
                    zanNumText.setText(String.valueOf(momentInfo.getFavors()));
                } else {
                    AppUtils.failureResponseUtils(momentDetailWrapper, MomentDetailActivity.this);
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
        // The reload is keyed by the current moment's post id.
        momentDetailRequest.setMomentId(momentInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(momentDetailRequest);
    }

    private void requestMomentDelete(MemberInfo memberInfo) {
        MomentDeleteRequest deleteRequest = new MomentDeleteRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MomentDetailActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper entityWrapper) {
                if (entityWrapper.isSuccess()) {
                    // The delete event is posted before finishing, so screens listing this moment
                    // can drop it by post id.
                    EventBus.getDefault().post(new MomentDeleteEvent(momentInfo.getPostId()));
                    MyDialogUtils.showToast(MomentDetailActivity.this, entityWrapper.getMessage());
                    // Closes the detail screen only on success; on a failure response this screen
                    // stays open.
                    finish();
                } else {
                    AppUtils.failureResponseUtils(entityWrapper, MomentDetailActivity.this);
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
        deleteRequest.setId(momentInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(deleteRequest);
    }

    private void showPopupWindow(final MemberInfo memberInfo) {
        ListView contentView;
        // On the first call the list view, popup and adapter are built; later calls reuse the
        // popup's existing content view.
        if (null == operationPopupWindow) {
            contentView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            // Passing true makes the popup focusable, so it takes key and touch input while shown.
            operationPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            operationPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            operationPopupWindow.setTouchable(true);
            operationPopupWindow.setOutsideTouchable(true);
            // A background drawable, together with outside-touchable, lets a tap outside the popup
            // dismiss it.
            operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Whether dismissed by a tap outside or by an item click, the window is brought back
            // from the dim applied before showing.
            operationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // 在dismiss中恢复透明度
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            operationAdapter = new MyListItemAdapter(this);
            // Four rows: the prompt at position 0, confirm at 1, a spacer at 2 and cancel at 3.
            // These positions must match the switch in the item click listener.
            operationAdapter.setDataArray(new MineListData[]{
                        new MineListData(MyListItemAdapter.TYPE_TEXT, "确定要删除该组瞬间吗？此操作不可逆。"),
                        new MineListData(MyListItemAdapter.TYPE_TEXT, "确定"),
                        new MineListData(MyListItemAdapter.TYPE_EMPTY),
                        new MineListData(MyListItemAdapter.TYPE_TEXT, "取消"),
            });
            contentView.setAdapter(operationAdapter);
        } else {
            contentView = (ListView) operationPopupWindow.getContentView();
        }
        // The listener is set again on each call so that it captures the member passed in this
        // time, not the one from the first call.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is a text row and so is enabled, but a click on it falls through the
                // switch and leaves the popup open.
                switch (position) {
                    case 1:
                        operationPopupWindow.dismiss();
                        requestMomentDelete(memberInfo);
                        break;
                    case 3:
                        operationPopupWindow.dismiss();
                        break;
                }
            }
        });
        // Dims the activity to half opacity while the popup is open; onDismiss undoes both the
        // alpha and the flag.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        operationPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Caches the title TextView of a text row in the row view's tag, so recycled rows skip
     * findViewById.
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }

    /**
     * An inner, non-static class, because it inflates rows through the activity's myInflater and
     * reads its resources.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {
        /**
         * Starts as an empty array, so the list shows no rows and getItem is never called before
         * setDataArray.
         */
        private MineListData[] dataArray = new MineListData[0];
        /**
         * Must equal the number of distinct types; getItemViewType returns each item's own type,
         * which has to be 0 or 1 here.
         */
        private static final int TYPE_COUNT = 2;
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_EMPTY = 1;

        public MyListItemAdapter(Context context) {
            // No layout resource is given because getView inflates every row itself.
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(int position) {
            return dataArray[position];
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            int viewType = getItemViewType(position);
            // Only text rows react to clicks; the spacer row between confirm and cancel is
            // disabled.
            return viewType == TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_TEXT: {
                    TypeHeaderViewHolder typeHeaderViewHolder;
                    // Recycled views always come from the same view type, so a text row's tag is
                    // always a TypeHeaderViewHolder.
                    if (convertView == null) {
                        convertView = MomentDetailActivity.this.myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    // The prompt row at position 0 is grey and the action rows are black. The
                    // colour is set on every bind because recycled views keep the old one.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(Color.GRAY);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(Color.BLACK);
                    }
                }
                break;
                case TYPE_EMPTY:
                    // The spacer row is inflated once with a grey background, and recycled spacer
                    // views keep that background.
                    if (convertView == null) {
                        convertView = MomentDetailActivity.this.myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        convertView.setBackgroundColor(MomentDetailActivity.this.getResources().getColor(R.color.color_grey_text));
                    }
                    break;
            }
            return convertView;
        }

        public void setDataArray(MineListData[] dataArray) {
            // Replaces the rows wholesale and notifies the list so it redraws with the new count
            // and types.
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }
    }
}
