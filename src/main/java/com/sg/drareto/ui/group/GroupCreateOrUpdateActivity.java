/*
 * Runs one screen that either creates a new group or edits an existing one, depending on whether a
 * positive group id arrives in the launching intent. The user picks a region through
 * AreaPopupWindow, enters a name in a dialog and sets an avatar by camera or album. The chosen
 * image goes through the system crop screen, is written to a cache file, compressed and uploaded,
 * and the returned URL is kept as the avatar. In edit mode the same fields are first filled from
 * the server. They are shared state that the right-hand button validates before it sends a create
 * or update request through OkHttpClientManager, and both requests post a GroupUpdateEvent on
 * success.
 */
package com.sg.drareto.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupCreateRequest;
import com.sg.drareto.internal.impl.group.GroupProfileShowRequest;
import com.sg.drareto.internal.impl.group.GroupUpdateRequest;
import com.sg.drareto.internal.impl.utils.UploadFileRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.group.GroupInfoDetailWrapper;
import com.sg.drareto.model.group.GroupUpdateEvent;
import com.sg.drareto.model.utils.RegionInfo;
import com.sg.drareto.model.utils.UploadFileInfo;
import com.sg.drareto.model.utils.UploadFileWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.views.AreaPopupWindow;
import com.sg.drareto.views.MyDialogTwoButton;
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
 * Implements the area popup's listener so the region chosen in AreaPopupWindow is delivered back
 * to areaPopupButtonOnClick on this activity.
 */
public class GroupCreateOrUpdateActivity extends MyBaseMemberActivity implements AreaPopupWindow.AreaPopupButtonOnClickListener {

    // top
    private Button rightBtn;

    /**
     * Caches the row's TextView in the view tag so a recycled row skips findViewById; title rows
     * and text rows share it because both inflate the same layout.
     */
    static class TypeHeaderViewHolder {
        TextView titleText;
    }

    // ITEM TYPES
    private static final int TYPE_HEAD_TITLE = 0;
    /**
     * These values double as adapter view types, so they must stay in the range 0 to
     * TYPE_HEAD_COUNT - 1, because getViewTypeCount returns TYPE_HEAD_COUNT (3).
     */
    private static final int TYPE_HEAD_TEXT = 1;
    private static final int TYPE_HEAD_EMPTY = 2;
    private static final int TYPE_HEAD_COUNT = 3;

    /**
     * Row order matters: onItemClick acts on positions 1 (camera), 2 (album) and 4 (cancel),
     * getView colours position 0 grey as the title, and position 3 is a spacer; reordering this
     * array means updating those position checks.
     */
    private static final MineListData[] HEADER_ARRAY = new MineListData[]{
            new MineListData(TYPE_HEAD_TITLE, "修改头像"),
            new MineListData(TYPE_HEAD_TEXT, "拍照"),
            new MineListData(TYPE_HEAD_TEXT, "从手机相册选择"),
            new MineListData(TYPE_HEAD_EMPTY, null),
            new MineListData(TYPE_HEAD_TEXT, "取消")
    };

    /**
     * The temp file receives the full camera shot, while HEAD_PATH receives the cropped bitmap
     * that is later compressed and uploaded; each path is the cache directory string followed
     * directly by the name.
     */
    private static final String TEMP_HEAD_PATH = "tempGroupHeader.jpg";
    private static final String HEAD_PATH = "groupHeader.jpg";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; camera and
     * album results both lead to a crop request, and the crop result leads to the upload.
     */
    private static final int CAMERA_TAKE = 1;
    private static final int CAMERA_CHOOSE = 2;
    private static final int PICTURE_CROP = 3;

    /**
     * Comes from the "group_id" extra, defaulting to -1; a positive value selects update mode in
     * the click handler and triggers requestGroupDetail.
     */
    private int groupId;
    /**
     * Null until the name dialog accepts a non-null trimmed value or the detail load fills it; a
     * null value blocks both create and update.
     */
    private String groupName;

    private LinearLayout mainLayout;
    private RelativeLayout areaLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout headerLayout;
    private PopupWindow myHeaderPopupWindow;
    private MyListItemAdapter myHeaderPopupListAdapter;
    /**
     * The three regions are always assigned together, by the area popup callback or by
     * requestGroupDetail, so the non-null check on areaRegion alone guarantees provinceRegion and
     * cityRegion are set when the requests read their codes.
     */
    private RegionInfo provinceRegion;
    private RegionInfo cityRegion;
    private RegionInfo areaRegion;
    private AreaPopupWindow areaPopupWindow;

    private TextView groupAreaText;
    private TextView groupNameText;
    private TextView groupHeaderImageText;
    private ImageView groupHeaderImage;
    /**
     * Only its URL is used; it is set by a successful upload or by the detail load, and a null
     * value blocks submission.
     */
    private UploadFileInfo uploadGroupHeaderInfo;
    private EditText descriptionEdit;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_group_create;
    }

    @Override
    public void initContentView() {
        // -1 is the marker for create mode; the title and button text below switch on it.
        groupId = getIntent().getIntExtra("group_id", -1);

        rightBtn = (Button) findViewById(R.id.right_btn);

        if (groupId == -1) {
            setTitleText(R.string.group_create_title);
            rightBtn.setText(R.string.create);
        } else {
            setTitleText(R.string.group_update_title);
            rightBtn.setText(R.string.save);
        }

        rightBtn.setVisibility(View.VISIBLE);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first to block double submission; every validation failure, network
                // failure and unsuccessful response in the two request methods turns it back on,
                // while success ends with a dialog or finish and leaves it off.
                rightBtn.setEnabled(false);
                if (groupId > 0) {
                    requestGroupUpdate();
                } else {
                    requestGroupCreate();
                }
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);

        groupAreaText = (TextView) findViewById(R.id.group_area_text);
        groupNameText = (TextView) findViewById(R.id.group_name_text);
        groupHeaderImageText = (TextView) findViewById(R.id.group_header_image_text);
        groupHeaderImage = (ImageView) findViewById(R.id.group_header_img);
        descriptionEdit = (EditText) findViewById(R.id.group_description_edit);

        showContentView();
    }

    @Override
    public void initContentData() {
        // Uses the layouts looked up in initContentView, so that method must already have run;
        // each row opens its own picker.
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaPopupWindow();
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupNameDialog();
            }
        });
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // In edit mode, loads the current values so the user can save without re-entering every
        // field.
        if (groupId > 0) {
            requestGroupDetail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out of the camera, album or crop screen,
        // is ignored, so the avatar stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera and album both end in the system crop screen; the camera case reads the
                // image back from the temp file it asked the camera to write via EXTRA_OUTPUT, and
                // the album case uses the content URI returned in the result.
                case CAMERA_TAKE:
                case CAMERA_CHOOSE:
                    // 调用android的图片裁剪功能,
                    // 只能裁剪正方形
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    Uri uri;
                    if (requestCode == CAMERA_TAKE) {
                        uri = Uri.fromFile(new File(AppUtils.getMainExternalCacheDir(this) + TEMP_HEAD_PATH));
                    } else {
                        uri = data.getData();
                    }
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    // aspectX/aspectY 1:1 with outputX/outputY 200 asks for a 200 by 200 square;
                    // "return-data" true asks for the cropped bitmap in the result's "data" extra,
                    // which the PICTURE_CROP case reads.
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 200);
                    intent.putExtra("outputY", 200);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", true);
                    intent.putExtra("scale", true);
                    intent.putExtra("circleCrop", false);
                    startActivityForResult(intent, PICTURE_CROP);
                    break;
                case PICTURE_CROP:
                    // Writes the cropped bitmap as a quality-100 JPEG to HEAD_PATH; the finally
                    // block flushes and closes the stream before requestUploadData runs, so the
                    // compression step reads a complete file.
                    if (data != null) {
                        Bitmap headerBitmap = data.getParcelableExtra("data");
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(AppUtils.getMainExternalCacheDir(this) + HEAD_PATH);
                            headerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把数据写入文件
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outputStream != null) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        requestUploadData();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 区域选择
    @Override
    public void areaPopupButtonOnClick(RegionInfo provinceRegion, RegionInfo cityRegion, RegionInfo areaRegion) {
        // All three regions are stored for the request codes, but only the province and city names
        // are shown, separated by a space.
        this.provinceRegion = provinceRegion;
        this.cityRegion = cityRegion;
        this.areaRegion = areaRegion;
        groupAreaText.setText(provinceRegion.getName() + " " + cityRegion.getName());
    }

    // 上传文件
    private void requestUploadData() {
        // The waiting indicator shown here is dismissed in onAfter. The cropped file is compressed
        // into a new UUID-named file in the same cache directory, so each upload sends a distinct
        // file name, and that single path is the whole upload list.
        waitingShow();
        // 文件参数准备
        final List<String> compressList = new ArrayList<>(1);
        String mainDir = AppUtils.getMainExternalCacheDir(this);
        String compressPath = mainDir + UUID.randomUUID().toString() + ".jpg";
        try {
            AppUtils.compressImage(mainDir + HEAD_PATH, compressPath);
            compressList.add(compressPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        UploadFileRequest request = new UploadFileRequest(new AbstractRequestCallBack<UploadFileWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(GroupCreateOrUpdateActivity.this);
            }

            @Override
            public void onResponse(UploadFileWrapper response) {
                // On success the first returned entry becomes the avatar, because only one file
                // was sent; the placeholder text is hidden and the image view is shown with the
                // uploaded URL.
                if (response.isSuccess()) {
                    List<UploadFileInfo> fileInfoList = response.getFilePathList();
                    uploadGroupHeaderInfo = fileInfoList.get(0);
                    groupHeaderImageText.setVisibility(View.GONE);
                    groupHeaderImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(uploadGroupHeaderInfo.getUrl(), groupHeaderImage, ImageOptionsFactory.getHeaderOptions());
                } else {
                    // Non-success responses are handed to the shared failure handler and leave the
                    // previous avatar in place.
                    AppUtils.failureResponseUtils(response, GroupCreateOrUpdateActivity.this);
                }
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        });
        request.setFileList(compressList);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    // 创建群组
    private void requestGroupCreate() {
        // 验证输入信息
        if (areaRegion == null) {
            // Checks run in a fixed order (region, name, avatar, description), and only the first
            // missing item is reported in a one-button dialog before the button is re-enabled.
            MyDialogUtils.showDialogWithOneButton(this, null, "请选择地区", null).show();
            rightBtn.setEnabled(true);
        } else if (groupName == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, "请输入群名称", null).show();
            rightBtn.setEnabled(true);
        } else if (uploadGroupHeaderInfo == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, "请上传群头像", null).show();
            rightBtn.setEnabled(true);
        } else {
            // A null result from trimToNull counts as a missing description; the length limit is
            // then checked on that result, so 200 characters pass and 201 are rejected.
            final String description = MyStringUtils.trimToNull(descriptionEdit.getText().toString());
            if (description == null) {
                MyDialogUtils.showDialogWithOneButton(this, null, "请输入群组简介", null).show();
                rightBtn.setEnabled(true);
            } else if (description.length() > 200) {
                MyDialogUtils.showDialogWithOneButton(this, null, "群组简介不能超过200个字符", null).show();
                rightBtn.setEnabled(true);
            } else {
                GroupCreateRequest request = new GroupCreateRequest(new AbstractRequestCallBack<GroupInfoDetailWrapper>() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(GroupCreateOrUpdateActivity.this);
                        rightBtn.setEnabled(true);
                    }

                    @Override
                    public void onResponse(GroupInfoDetailWrapper response) {
                        // On success, EventBus subscribers are told that group data changed, then
                        // a two-button dialog offers to finish or to share.
                        if (response.isSuccess()) {
                            EventBus.getDefault().post(new GroupUpdateEvent(groupId));
                            final GroupInfo groupInfo = response.getData();
                            MyDialogTwoButton dialog = new MyDialogTwoButton(GroupCreateOrUpdateActivity.this, "创建成功", "快去分享群组，吸引小伙伴加入!");
                            dialog.setCancelBtnText("完成");
                            dialog.setCancelOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 完成, finish
                                    GroupCreateOrUpdateActivity.this.finish();
                                }
                            });
                            dialog.setOkBtnText("分享");
                            // Share opens GroupQrcodeActivity with the new group's id from the
                            // response plus the name and avatar URL held here, then finishes this
                            // screen so back does not return to the form.
                            dialog.setOkOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 分享,进入分享
                                    Intent intent = new Intent(GroupCreateOrUpdateActivity.this, GroupQrcodeActivity.class);
                                    intent.putExtra("group_id", groupInfo.getGroupId());
                                    intent.putExtra("group_name", groupName);
                                    intent.putExtra("avatar", uploadGroupHeaderInfo.getUrl());
                                    startActivity(intent);
                                    GroupCreateOrUpdateActivity.this.finish();
                                }
                            });
                            dialog.show();
                        } else {
                            AppUtils.failureResponseUtils(response, GroupCreateOrUpdateActivity.this);
                            rightBtn.setEnabled(true);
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
                // Every value set here passed the checks above, and provinceRegion and cityRegion
                // are non-null because they are assigned together with areaRegion.
                request.setGroupName(groupName);
                request.setAvatar(uploadGroupHeaderInfo.getUrl());
                request.setProvinceId(provinceRegion.getCode());
                request.setCityId(cityRegion.getCode());
                request.setDistrictId(areaRegion.getCode());
                request.setDescription(description);
                OkHttpClientManager.getInstance().doRequest(request);
            }
        }
    }

    /**
     * Builds the avatar popup and its adapter only on the first call and reuses the ListView
     * afterwards; the data array and click listener are set again on every call. A background
     * drawable is set, which older platform versions need for outside touches to dismiss the
     * popup. The dismiss listener undoes the dimming applied before the popup is shown.
     */
    private void showPopupWindow() {
        ListView headerListView;
        if (myHeaderPopupWindow == null) {
            headerListView = (ListView) myInflater.inflate(R.layout.view_popup_listview, null);
            myHeaderPopupWindow = new PopupWindow(headerListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            myHeaderPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            myHeaderPopupWindow.setTouchable(true);
            myHeaderPopupWindow.setOutsideTouchable(true);    // 设置非PopupWindow区域可触摸
            myHeaderPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // 关闭时恢复屏幕透明度
            myHeaderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1F;
                    getWindow().setAttributes(lp);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            // Only reached while the popup is being built, so the adapter is attached to the
            // ListView exactly once.
            if (myHeaderPopupListAdapter == null) {
                myHeaderPopupListAdapter = new MyListItemAdapter(this);
                headerListView.setAdapter(myHeaderPopupListAdapter);
            }
        } else {
            headerListView = (ListView) myHeaderPopupWindow.getContentView();
        }
        // Resetting the array calls notifyDataSetChanged, so the rows are redrawn from
        // HEADER_ARRAY each time the popup opens.
        myHeaderPopupListAdapter.setDataArray(HEADER_ARRAY);
        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match HEADER_ARRAY; only 1, 2 and 4 reach here because isEnabled makes
                // the title and spacer rows untappable.
                switch (position) {
                    case 1:
                        // 拍照
                        myHeaderPopupWindow.dismiss();
                        // 调用照相
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Points the camera at the temp file so the CAMERA_TAKE branch of
                        // onActivityResult can hand the same file to the crop screen.
                        Uri tempImageUri = Uri.fromFile(new File(AppUtils.getMainExternalCacheDir(GroupCreateOrUpdateActivity.this) + TEMP_HEAD_PATH));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                        startActivityForResult(intent, CAMERA_TAKE);
                        break;
                    case 2:
                        // 从相册选择
                        myHeaderPopupWindow.dismiss();
                        // 调用相册
                        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(albumIntent, CAMERA_CHOOSE);
                        break;
                    case 4:
                        // 取消
                        myHeaderPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // 设置背景屏幕变暗
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        // 添加flag使其余区域变暗
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Anchored to the main layout at the bottom with no offset, so the list appears as a
        // bottom sheet.
        myHeaderPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        myHeaderPopupWindow.update();
    }

    /**
     * Creates the area popup once and registers this activity as its listener; later calls reuse
     * it, so any state the popup keeps persists between openings.
     */
    public void showAreaPopupWindow() {
        if (areaPopupWindow == null) {
            areaPopupWindow = new AreaPopupWindow(this);
            areaPopupWindow.setAreaPopupButtonOnClickListener(this);
        }
        areaPopupWindow.showWithCustom(mainLayout);
    }

    /**
     * Builds a new name dialog each time, limits the input to 10 characters with a LengthFilter
     * and pre-fills the current name so editing starts from it.
     */
    public void showGroupNameDialog() {
        final MyDialogGroupName myDialogGroupName = new MyDialogGroupName(this);
        final EditText contentEdit = (EditText) myDialogGroupName.findViewById(R.id.content_edit);
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        contentEdit.setFilters(filters);
        if (groupName != null) {
            contentEdit.setText(groupName);
        }
        myDialogGroupName.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the value is checked, so an empty entry closes it
                // without changing groupName or the displayed name.
                myDialogGroupName.cancel();
                String tempGroupName = MyStringUtils.trimToNull(contentEdit.getText().toString());
                if (tempGroupName == null) {
                    MyDialogUtils.showDialogWithOneButton(GroupCreateOrUpdateActivity.this, null, "", null).show();
                } else {
                    groupName = tempGroupName;
                    groupNameText.setText(tempGroupName);
                }
            }
        });
        myDialogGroupName.show();
    }

    /**
     * Fills the shared fields from the server so requestGroupUpdate's checks pass without user
     * input. areaRegion is a fresh RegionInfo with nothing set, which satisfies the non-null
     * check; choosing an area again replaces all three regions.
     */
    private void requestGroupDetail() {
        GroupProfileShowRequest request = new GroupProfileShowRequest(new AbstractRequestCallBack<GroupInfoDetailWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(GroupCreateOrUpdateActivity.this);
            }

            @Override
            public void onResponse(GroupInfoDetailWrapper response) {
                if (response.isSuccess()) {
                    // 加载数据,
                    GroupInfo groupInfo = response.getData();

                    provinceRegion = new RegionInfo();
                    provinceRegion.setCode(groupInfo.getProvinceId());
                    provinceRegion.setName(groupInfo.getProvince());

                    cityRegion = new RegionInfo();
                    cityRegion.setCode(groupInfo.getCityId());
                    cityRegion.setName(groupInfo.getCity());

                    areaRegion = new RegionInfo();

                    // Holds only the existing avatar URL, so saving resends the current avatar
                    // unless a new upload replaces this object.
                    uploadGroupHeaderInfo = new UploadFileInfo();
                    uploadGroupHeaderInfo.setUrl(groupInfo.getAvatar());

                    groupName = groupInfo.getGroupName();

                    groupAreaText.setText(groupInfo.getProvince() + " " + groupInfo.getCity());
                    groupNameText.setText(groupName);
                    // Only the placeholder text is hidden here; the image view's visibility is
                    // left as the layout defines it.
                    groupHeaderImageText.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(groupInfo.getAvatar(), groupHeaderImage, ImageOptionsFactory.getHeaderOptions());
                    descriptionEdit.setText(groupInfo.getDescription());
                } else {
                    AppUtils.failureResponseUtils(response, GroupCreateOrUpdateActivity.this);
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
        request.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Uses the same checks and button handling as requestGroupCreate; success posts a
     * GroupUpdateEvent carrying this group's id, shows the server's message in a toast and closes
     * the screen.
     */
    private void requestGroupUpdate() {
        // 验证输入信息
        if (areaRegion == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, "请选择地区", null).show();
            rightBtn.setEnabled(true);
        } else if (groupName == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, "请输入群名称", null).show();
            rightBtn.setEnabled(true);
        } else if (uploadGroupHeaderInfo == null) {
            MyDialogUtils.showDialogWithOneButton(this, null, "请上传群头像", null).show();
            rightBtn.setEnabled(true);
        } else {
            final String description = MyStringUtils.trimToNull(descriptionEdit.getText().toString());
            if (description == null) {
                MyDialogUtils.showDialogWithOneButton(this, null, "请输入群简介", null).show();
                rightBtn.setEnabled(true);
            } else if (description.length() > 200) {
                MyDialogUtils.showDialogWithOneButton(this, null, "群组简介不能超过200个字符", null).show();
                rightBtn.setEnabled(true);
            } else {
                GroupUpdateRequest request = new GroupUpdateRequest(new AbstractRequestCallBack<EntityWrapper>() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(GroupCreateOrUpdateActivity.this);
                        rightBtn.setEnabled(true);
                    }

                    @Override
                    public void onResponse(EntityWrapper response) {
                        if (response.isSuccess()) {
                            EventBus.getDefault().post(new GroupUpdateEvent(groupId));
                            MyDialogUtils.showToast(GroupCreateOrUpdateActivity.this, response.getMessage());
                            GroupCreateOrUpdateActivity.this.finish();
                        } else {
                            AppUtils.failureResponseUtils(response, GroupCreateOrUpdateActivity.this);
                            rightBtn.setEnabled(true);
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
                request.setGroupId(groupId);
                request.setGroupName(groupName);
                request.setAvatar(uploadGroupHeaderInfo.getUrl());
                request.setProvinceId(provinceRegion.getCode());
                request.setCityId(cityRegion.getCode());
                // The district code comes from areaRegion, which is either the user's latest area
                // choice or the empty RegionInfo created in requestGroupDetail.
                request.setDistrictId(areaRegion.getCode());
                request.setDescription(description);
                OkHttpClientManager.getInstance().doRequest(request);
            }
        }
    }

    /**
     * An inner class, so it uses the activity's myInflater and getResources; the -1 passed to
     * super is never used, because getView inflates its own layouts. It starts with an empty
     * array, so it shows no rows until setDataArray is called.
     */
    class MyListItemAdapter extends ArrayAdapter<MineListData> {

        private MineListData[] dataArray = new MineListData[0];
        private int greyTextColor;
        private int blackTextColor;

        public MyListItemAdapter(Context context) {
            super(context, -1);
            greyTextColor = context.getResources().getColor(R.color.color_grey_text2);
            blackTextColor = context.getResources().getColor(android.R.color.black);
        }

        @Override
        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(int position) {
            return dataArray[position];
        }

        /**
         * Each row's type comes from its MineListData, so every entry's type must be below
         * getViewTypeCount or view recycling breaks.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_HEAD_COUNT;
        }

        /**
         * Only TYPE_HEAD_TEXT rows respond to taps, which keeps the title at position 0 and the
         * spacer at position 3 out of onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_HEAD_TEXT;
        }

        /**
         * Relies on the ListView passing back only a convertView of the same view type, so a
         * recycled title or text row always has a TypeHeaderViewHolder tag and a recycled spacer
         * is returned as is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeHeaderViewHolder typeHeaderViewHolder;
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_HEAD_TITLE:
                case TYPE_HEAD_TEXT:
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                        typeHeaderViewHolder = new TypeHeaderViewHolder();
                        typeHeaderViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(typeHeaderViewHolder);
                    } else {
                        typeHeaderViewHolder = (TypeHeaderViewHolder) convertView.getTag();
                    }
                    // Colour is chosen by position, not type: position 0 (the title) is grey and
                    // every other text row is black, so the title must stay first.
                    if (position == 0) {
                        typeHeaderViewHolder.titleText.setTextColor(greyTextColor);
                    } else {
                        typeHeaderViewHolder.titleText.setTextColor(blackTextColor);
                    }
                    typeHeaderViewHolder.titleText.setText(dataArray[position].getContent().toString());
                    break;
                case TYPE_HEAD_EMPTY:
                    if (convertView == null) {
                        // The spacer's grey background is set only when it is first inflated; a
                        // recycled spacer keeps the colour it already has.
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        convertView.setBackgroundColor(getResources().getColor(R.color.color_grey_text));
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Keeps the caller's array itself rather than a copy and redraws the list at once.
         */
        public void setDataArray(MineListData[] dataArray) {
            this.dataArray = dataArray;
            notifyDataSetChanged();
        }
    }
}
