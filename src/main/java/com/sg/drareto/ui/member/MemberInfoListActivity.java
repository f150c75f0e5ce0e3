/*
 * Shows the member's profile as a fixed eight-row list and lets the user change the avatar and
 * gender here or open other screens for nickname, mobile, QR code and account binding. Clicks on
 * the main list either start another activity or open one bottom popup, whose adapter and click
 * listener are swapped between the avatar menu and the gender menu. An avatar change runs camera
 * or gallery, then a crop activity, then writes the cropped bitmap to a cache file, uploads a
 * compressed copy, and sends the returned URL as the new avatar. A successful gender or avatar
 * change updates the shared memberInfo, saves it under "member_info" and posts
 * MemberHeaderUpdateEvent, which this activity also receives to reload memberInfo from
 * preferences. EventBus registration in initContentView is paired with unregistration in
 * onDestroy.
 */
package com.sg.drareto.ui.member;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.UpdateAvatarRequest;
import com.sg.drareto.internal.impl.member.UpdateGenderRequest;
import com.sg.drareto.internal.impl.utils.UploadFileRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberHeaderUpdateEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.utils.UploadFileInfo;
import com.sg.drareto.model.utils.UploadFileWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The activity takes memberInfo and myInflater from its base class; every row and popup item reads
 * memberInfo directly, so it must be loaded before the list is shown.
 */
public class MemberInfoListActivity extends MyBaseMemberActivity {

    /**
     * View type ids for the main list; ListView uses getItemViewType as an index into its
     * recycler, so each value must stay in the range 0 to TYPE_COUNT - 1.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_COUNT = 4;

    /**
     * View type ids for the popup list, under the same rule against TYPE_HEAD_COUNT.
     */
    private static final int TYPE_HEAD_TITLE = 0;
    private static final int TYPE_HEAD_TEXT = 1;
    private static final int TYPE_HEAD_EMPTY = 2;
    private static final int TYPE_HEAD_COUNT = 3;

    /**
     * Row order is fixed and hard-coded elsewhere: 0 spacer, 1 avatar, 2 nickname, 3 mobile, 4
     * gender, 5 QR code, 6 spacer, 7 account binding. Both the click switch in initContentData and
     * the position switch in getView depend on these indices, so any reordering must change all
     * three together. The content is always null here because each row reads its values from
     * memberInfo.
     */
    private MineListData[] dataArray = new MineListData[]{
            new MineListData(TYPE_EMPTY, null),
            new MineListData(TYPE_HEADER, null),
            new MineListData(TYPE_TEXT, null),
            new MineListData(TYPE_TEXT, null),
            new MineListData(TYPE_TEXT, null),
            new MineListData(TYPE_IMAGE, null),
            new MineListData(TYPE_EMPTY, null),
            new MineListData(TYPE_TEXT, null)
    };

    //修改头像
    private final static MineListData[] HEADER_ARRAY = new MineListData[]{
            new MineListData(TYPE_HEAD_TITLE, "修改头像"),
            new MineListData(TYPE_HEAD_TEXT, "拍照"),
            new MineListData(TYPE_HEAD_TEXT, "从手机相册选择"),
            new MineListData(TYPE_HEAD_EMPTY, null),
            new MineListData(TYPE_HEAD_TEXT, "取消")
    };

    //修改性别
    private final static MineListData[] GENDER_ARRAY = new MineListData[]{
            new MineListData(TYPE_HEAD_TITLE, "修改性别"),
            new MineListData(TYPE_HEAD_TEXT, "男"),
            new MineListData(TYPE_HEAD_TEXT, "女"),
            new MineListData(TYPE_HEAD_EMPTY, null),
            new MineListData(TYPE_HEAD_TEXT, "取消")
    };

    private ListView listView;
    private MyListAdapter listAdapter;

    /**
     * Both names are appended straight to the string from getMainExternalCacheDir, with no
     * separator added here. Each new avatar overwrites the same two files.
     */
    private final static String HEAD_PATH = "head.jpg";//头像路径
    private final static String TEMP_HEAD_PATH = "tempHead.jpg";//临时头像路径

    //图片裁剪
    private final static int PICTURE_CROP = 3;
    //相机选择
    private final static int CAMERA_CHOOSE = 2;
    //相机拍摄
    private final static int CAMERA_TAKE = 1;

    /**
     * Created on first use by showPopupWindow and then reused for both menus; only its adapter's
     * data and its list's click listener change between shows.
     */
    private PopupWindow myPopupWindow;
    private MyListItemAdapter myPopupListAdapter;

    /**
     * Anchor view for showing the popup at the bottom of the screen.
     */
    private RelativeLayout mainLayout;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_member_info_list;
    }

    /**
     * Registering here means onEventMainThread can fire as soon as the view exists; the matching
     * unregister is in onDestroy.
     */
    @Override
    public void initContentView() {
        setTitleText(R.string.personal_info);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        listView = (ListView) findViewById(R.id.list_view);
        EventBus.getDefault().register(this);
        showContentView();
    }

    /**
     * Runs after initContentView, so listView is already bound when the adapter is attached.
     */
    @Override
    public void initContentData() {
        listAdapter = new MyListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases follow the row indices of dataArray. Positions 0 and 6 are spacer rows,
                // and isEnabled keeps them from being clicked.
                switch (position) {
                    case 1://修改头像
                        showPopupWindow(CAMERA_TAKE);
                        break;
                    case 2: {//修改昵称
                        Intent intent = new Intent(MemberInfoListActivity.this, MemberNicknameActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {//修改手机号
                        // A null mobile picks the bind screen, and a non-null one picks the update
                        // screen. getView makes the same test to choose between the number and a
                        // hint.
                        if (memberInfo.getMobile() != null) {
                            Intent intent = new Intent(MemberInfoListActivity.this, UpdateMobile1Activity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MemberInfoListActivity.this, BindMobileActivity.class);
                            startActivity(intent);
                        }
                        break;
                    }
                    case 4://修改性别
                        // The request-code constants double as menu selectors: CAMERA_TAKE opens
                        // the avatar menu, and any other value opens the gender menu.
                        showPopupWindow(CAMERA_CHOOSE);
                        break;
                    case 5: {//二维码
                        Intent intent = new Intent(MemberInfoListActivity.this, MyQrcodeActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 7: {//账户绑定
                        Intent intent = new Intent(MemberInfoListActivity.this, AccountBindActivity.class);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops any later event from reaching a destroyed
        // activity and its adapter.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 更新包含用户名称的信息
     */
    public void onEventMainThread(MemberHeaderUpdateEvent memberHeaderUpdateEvent) {
        // Reloads the member from preferences instead of trusting the copy in memory. This
        // activity posts the same event itself after each gender or avatar update, so it also
        // reloads what it has just saved.
        memberInfo = PreferencesUtils.getObject(MemberInfoListActivity.this, "member_info");
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, picker or crop, is ignored,
        // so the avatar is left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_TAKE://相机拍摄
                case CAMERA_CHOOSE: {//相机选择
                    // Both sources go through the crop activity. A camera result is read from
                    // TEMP_HEAD_PATH, because the capture intent was given that file as
                    // EXTRA_OUTPUT and its returned intent is not used. A gallery result comes as
                    // the content URI in data.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    Uri finalUri = null;
                    if (requestCode == CAMERA_TAKE) {
                        finalUri = Uri.fromFile(new File(AppUtils.getMainExternalCacheDir(MemberInfoListActivity.this) + TEMP_HEAD_PATH));
                    } else {
                        finalUri = data.getData();
                    }
                    intent.setDataAndType(finalUri, "image/*");
                    intent.putExtra("crop", "true");
                    // Asks for a square crop scaled to 200 by 200 pixels. Because return-data is
                    // true, the crop activity returns the bitmap itself in the "data" extra and
                    // does not write a file.
                    intent.putExtra("aspectX", 1);//X比例
                    intent.putExtra("aspectY", 1);//Y比例
                    intent.putExtra("outputX", 200);//输出尺寸
                    intent.putExtra("outputY", 200);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", true);
                    intent.putExtra("scale", true);
                    intent.putExtra("circleCrop", false);
                    startActivityForResult(intent, PICTURE_CROP);
                    break;
                }
                case PICTURE_CROP: {//图片裁剪
                    // A null intent on the crop result means no bitmap came back, so nothing is
                    // saved or uploaded.
                    if (data != null) {
                        Bitmap myHeadBitmap = data.getParcelableExtra("data");
                        //临时文件，减少内存凸溢
                        //从内存中写入
                        FileOutputStream tempHeadFos = null;
                        try {
                            // The cropped bitmap is written as a JPEG at quality 100 to HEAD_PATH,
                            // which replaces any earlier avatar file in the cache directory.
                            tempHeadFos = new FileOutputStream(AppUtils.getMainExternalCacheDir(MemberInfoListActivity.this) + HEAD_PATH);
                            myHeadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempHeadFos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Without the new picture nothing is uploaded.
                            return;
                        } finally {
                            // The stream stays null if the constructor threw, and the finally
                            // block still runs on the early return above, so this check is needed.
                            if (tempHeadFos != null) {
                                try {
                                    tempHeadFos.flush();
                                    tempHeadFos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The upload reads HEAD_PATH from disk, so it must start only after the
                        // finally block has flushed and closed the stream.
                        requestUploadData();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds the popup once, then fills it from HEADER_ARRAY or GENDER_ARRAY and installs a click
     * handler whose positions match that array.
     */
    private void showPopupWindow(int showType) {
        ListView popupWindowListView;
        if (myPopupWindow == null) {
            // The inflated root is itself the ListView. The reuse branch below depends on this
            // when it casts getContentView back to ListView.
            popupWindowListView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            // Full width, height that wraps the content, and focusable, so the popup takes key and
            // touch focus while it is shown.
            myPopupWindow = new PopupWindow(popupWindowListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            myPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            myPopupWindow.setTouchable(true);
            myPopupWindow.setOutsideTouchable(true);
            // A non-null background drawable is what lets PopupWindow dismiss on outside touches
            // and the back key.
            myPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Undoes the dimming applied just before showAtLocation, whatever the reason the popup
            // was closed.
            myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            // The adapter is attached only when the popup is first built, and later calls reuse it
            // through the retained content view.
            if (myPopupListAdapter == null) {
                myPopupListAdapter = new MyListItemAdapter(this);
                popupWindowListView.setAdapter(myPopupListAdapter);
            }
        } else {
            popupWindowListView = (ListView) myPopupWindow.getContentView();
        }
        // The listener is replaced on every show, so the same positions mean different actions in
        // the two menus.
        if (showType == CAMERA_TAKE) {
            myPopupListAdapter.setDataArray(HEADER_ARRAY);
            popupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow HEADER_ARRAY: 1 take a photo, 2 pick from the album, 4
                    // cancel. Position 0, the title, and position 3, the spacer, are disabled by
                    // isEnabled.
                    switch (position) {
                        case 1: {//拍照
                            myPopupWindow.dismiss();
                            //拍照
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //指定图片文件位置
                            Uri tempImageUri = Uri.fromFile(new File(AppUtils.getMainExternalCacheDir(MemberInfoListActivity.this) + TEMP_HEAD_PATH));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                            startActivityForResult(intent, CAMERA_TAKE);
                            break;
                        }
                        case 2: {//选择图片
                            myPopupWindow.dismiss();
                            // Opens a picker over external images, and the chosen image's URI
                            // comes back in the result intent's data.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, CAMERA_CHOOSE);
                            break;
                        }
                        case 4://取消
                            myPopupWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            myPopupListAdapter.setDataArray(GENDER_ARRAY);
            popupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow GENDER_ARRAY. Position 1 sends gender 1 and position 2
                    // sends gender 2, the same codes getView maps to the male and female labels.
                    switch (position) {
                        case 1://男
                            myPopupWindow.dismiss();
                            requestUpdateUserGender(1);
                            break;
                        case 2://女
                            myPopupWindow.dismiss();
                            requestUpdateUserGender(2);
                            break;
                        case 4://取消
                            myPopupWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Halves the activity window's alpha and sets the dim flag while the popup is shown. The
        // dismiss listener restores alpha 1 and clears the flag.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        myPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        myPopupWindow.update();
    }

    /**
     * The waiting indicator is shown in onBefore and hidden in onAfter. On success the new gender
     * is set on memberInfo, saved, and announced to other screens through the event, and the list
     * is redrawn.
     */
    private void requestUpdateUserGender(final int gender) {
        UpdateGenderRequest updateGenderRequest = new UpdateGenderRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MemberInfoListActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    MyDialogUtils.showToast(MemberInfoListActivity.this, response.getMessage());
                    // memberInfo is changed only after the server reports success, so a failed
                    // call leaves the displayed gender as it was.
                    memberInfo.setGender(gender);
                    //保存到本地
                    PreferencesUtils.saveObject(MemberInfoListActivity.this, "member_info", memberInfo);
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                    listAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.failureResponseUtils(response, MemberInfoListActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // The gender is set on the request after it is built with memberInfo, and before doRequest
        // sends it.
        updateGenderRequest.setGender(gender);
        OkHttpClientManager.getInstance().doRequest(updateGenderRequest);
    }

    /**
     * The waiting indicator stays up for the whole two-step chain. It is hidden here only on
     * upload failure, and otherwise it is hidden in requestUpdateAvatar's onAfter. The saved
     * avatar file is compressed into a new file with a random UUID name on each call, and that
     * file is the single one uploaded.
     */
    private void requestUploadData() {
        waitingShow();
        List<String> compressImgList = new ArrayList<>(1);
        String tempImagePath = AppUtils.getMainExternalCacheDir(this);
        String fileName = tempImagePath + UUID.randomUUID().toString() + ".jpg";
        try {
            AppUtils.compressImage(tempImagePath + HEAD_PATH, fileName);
            compressImgList.add(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This callback has no onBefore or onAfter, which is why waitingShow is called directly
        // above and waitingDismiss is called on each failure branch.
        UploadFileRequest uploadFileRequest = new UploadFileRequest(new AbstractRequestCallBack<UploadFileWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                waitingDismiss();
                MyDialogUtils.showRequestFailure(MemberInfoListActivity.this);
            }

            @Override
            public void onResponse(UploadFileWrapper response) {
                if (response.isSuccess()) {
                    // Only one file is sent, so the first entry of the returned list carries the
                    // URL of the new avatar.
                    UploadFileInfo fileInfo = response.getFilePathList().get(0);
                    requestUpdateAvatar(fileInfo.getUrl());
                } else {
                    waitingDismiss();
                    AppUtils.failureResponseUtils(response, MemberInfoListActivity.this);
                }
            }
        });
        uploadFileRequest.setFileList(compressImgList);
        OkHttpClientManager.getInstance().doRequest(uploadFileRequest);
    }

    /**
     * The second step of the avatar change. Its onAfter hides the indicator that requestUploadData
     * showed. On success memberInfo takes the uploaded URL, is saved to preferences, and the list
     * and other listeners are refreshed.
     */
    private void requestUpdateAvatar(final String avatar) {
        UpdateAvatarRequest updateAvatarRequest = new UpdateAvatarRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MemberInfoListActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    memberInfo.setAvatar(avatar);
                    //保存到本地
                    PreferencesUtils.saveObject(MemberInfoListActivity.this, "member_info", memberInfo);
                    listAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new MemberHeaderUpdateEvent());
                } else {
                    AppUtils.failureResponseUtils(response, MemberInfoListActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        updateAvatarRequest.setAvatar(avatar);
        OkHttpClientManager.getInstance().doRequest(updateAvatarRequest);
    }

    /**
     * The rows come from the outer dataArray rather than from ArrayAdapter's own storage, so
     * getCount and getItem are overridden. The -1 resource id is passed because getView here never
     * falls back to ArrayAdapter's default view.
     */
    class MyListAdapter extends ArrayAdapter<MineListData> {

        public MyListAdapter(Context context) {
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

        /**
         * Spacer rows are not clickable. Every other row type is enabled, and the item click
         * listener decides what each position does.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != TYPE_EMPTY;
        }

        /**
         * A recycled convertView always comes from a row of the same view type, so the tag cast in
         * each branch matches the holder created for that type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_HEADER: {
                    HeaderViewHolder headerViewHolder;
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_header_item, parent, false);
                        headerViewHolder = new HeaderViewHolder();
                        headerViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
                        convertView.setTag(headerViewHolder);
                    } else {
                        headerViewHolder = (HeaderViewHolder) convertView.getTag();
                    }
                    // The avatar URL is loaded again on every bind, which also shows the new URL
                    // after notifyDataSetChanged.
                    ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), headerViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
                    break;
                }
                case TYPE_TEXT: {
                    TextViewHolder textViewHolder;
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_text_item, parent, false);
                        textViewHolder = new TextViewHolder();
                        textViewHolder.leftText = (TextView) convertView.findViewById(R.id.left_text);
                        textViewHolder.rightText = (TextView) convertView.findViewById(R.id.right_text);
                        convertView.setTag(textViewHolder);
                    } else {
                        textViewHolder = (TextViewHolder) convertView.getTag();
                    }
                    // Four rows share TYPE_TEXT, so the label and value are chosen by position,
                    // and those positions must match dataArray.
                    switch (position) {
                        case 2: {
                            textViewHolder.leftText.setText(R.string.nickname);
                            // A null or empty nickname shows the hint string.
                            if (memberInfo.getNickname() != null && memberInfo.getNickname().length() > 0) {
                                textViewHolder.rightText.setText(memberInfo.getNickname());
                            } else {
                                textViewHolder.rightText.setText(R.string.nickname_hint);
                            }
                            break;
                        }
                        case 3: {
                            textViewHolder.leftText.setText(R.string.account_name);
                            if (memberInfo.getMobile() != null) {
                                textViewHolder.rightText.setText(memberInfo.getMobile());
                            } else {
                                textViewHolder.rightText.setText(R.string.account_name_hint);
                            }
                            break;
                        }
                        case 4: {
                            textViewHolder.leftText.setText(R.string.sex_label);
                            // Gender 1 shows male and 2 shows female. Any other value, for example
                            // 0 before a gender is set, shows no text.
                            switch (memberInfo.getGender()) {
                                case 1:
                                    textViewHolder.rightText.setText(R.string.sex_male);
                                    break;
                                case 2:
                                    textViewHolder.rightText.setText(R.string.sex_female);
                                    break;
                                default:
                                    // The text is cleared rather than left alone, because a
                                    // recycled view may still show another row's value.
                                    textViewHolder.rightText.setText(null);
                                    break;
                            }
                            break;
                        }
                        case 7: {
                            textViewHolder.leftText.setText(R.string.account_bind);
                            // The binding row has no value, and it is cleared for the same
                            // recycling reason.
                            textViewHolder.rightText.setText(null);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case TYPE_IMAGE: {
                    ImageViewHolder imageViewHolder;
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_image_item, parent, false);
                        imageViewHolder = new ImageViewHolder();
                        imageViewHolder.leftText = (TextView) convertView.findViewById(R.id.left_text);
                        imageViewHolder.rightImage = (ImageView) convertView.findViewById(R.id.right_img);
                        convertView.setTag(imageViewHolder);
                    } else {
                        imageViewHolder = (ImageViewHolder) convertView.getTag();
                    }
                    imageViewHolder.leftText.setText(R.string.my_qrcode);//二维码
                    imageViewHolder.rightImage.setImageResource(R.mipmap.icon_qrcode);
                    break;
                }
                // Spacer rows are only inflated and keep no holder, because nothing in them
                // changes.
                case TYPE_EMPTY: //空白分割线
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * Holders are kept in each row view's tag, so child views are looked up once at inflation
     * rather than on every bind.
     */
    static class HeaderViewHolder {
        ImageView headerImage;
    }

    static class TextViewHolder {
        TextView leftText;
        TextView rightText;
    }

    static class ImageViewHolder {
        TextView leftText;
        ImageView rightImage;
    }

    /**
     * Backs the popup menu. Its own dataArray field hides the activity's field of the same name,
     * so inside this class dataArray always means the current menu.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {

        private int greyTextColor;
        private int blackTextColor;

        /**
         * Starts empty, so the list shows nothing until setDataArray supplies HEADER_ARRAY or
         * GENDER_ARRAY.
         */
        private MineListData[] dataArray = new MineListData[0];

        public MyListItemAdapter(Context context) {
            super(context, -1);
            // Both colors are read once here because getView switches between them on every bind.
            Resources res = context.getResources();
            greyTextColor = res.getColor(R.color.color_grey_text2);
            blackTextColor = res.getColor(android.R.color.black);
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
            return TYPE_HEAD_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only option rows can be clicked, while the title and the spacer cannot.
            return getItemViewType(position) == TYPE_HEAD_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                // Title and option rows share one layout and one holder, and only the text color
                // set below tells them apart.
                case TYPE_HEAD_TITLE://一般是标题
                case TYPE_HEAD_TEXT: {
                    TypeHeaderViewHolder typeHeaderViewHolder;
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    // Index 0 is the title in both menus, so it is drawn grey, and the options are
                    // drawn black. The color is set on every bind because views are recycled
                    // between positions.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(greyTextColor);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(blackTextColor);
                    }
                    // Title and option entries always carry a string. The spacer entry, whose
                    // content is null, takes the other branch.
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    break;
                }
                case TYPE_HEAD_EMPTY: {
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        // The grey background is set only when the view is inflated, and a
                        // recycled spacer view keeps it.
                        convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Swaps the menu contents by reference and redraws. showPopupWindow calls this before
         * installing the click handler that matches the new positions.
         */
        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }
    }

    static class TypeHeaderViewHolder {
        TextView titleText;
    }

}
