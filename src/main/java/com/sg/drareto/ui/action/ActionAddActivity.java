/*
 * Screen for composing and posting an action. The user picks a type from a bottom popup list,
 * types up to 150 characters (with an emoji panel), attaches up to six photos chosen on the album
 * screen, and can add a location. On send, if photos are attached, each one is compressed into the
 * cache directory and uploaded, and the returned file URLs go into the action request; with no
 * photos the action request is sent directly. A successful post raises ActionAddEvent on EventBus
 * and closes the screen. The send button is disabled during a send and re-enabled whenever
 * validation or a request fails. The emoji panel's height follows the keyboard height measured in
 * onResizeKeyboard, while the face button only flips isShowFace.
 */
package com.sg.drareto.ui.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionAddRequest;
import com.sg.drareto.internal.impl.utils.UploadFileRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionAddEvent;
import com.sg.drareto.model.action.ActionTypeInfo;
import com.sg.drareto.model.utils.UploadFileInfo;
import com.sg.drareto.model.utils.UploadFileWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageManager;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.views.ResizeKeyboardLayout;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receives layout size changes through onResizeKeyboard and uses them to size the emoji panel in
 * place of the soft keyboard.
 */
public class ActionAddActivity extends MyBaseMemberActivity implements ResizeKeyboardLayout.OnResizeKeyboardListener {

    /**
     * Intent extra key under which the caller passes a serializable List<ActionTypeInfo>, which
     * fills the category popup.
     */
    public static final String ACTION_TYPE = "action_type";

    /**
     * Photo cap, passed to the album screen as maxPhotoSize; once the grid holds this many photos
     * it stops showing the add cell.
     */
    private static final int MAX_SIZE = 6;

    private Button rightBtn;

    private RelativeLayout mainLayout;

    private LinearLayout categoryLayout;

    /**
     * Id of the type picked in the popup; 0 means none has been picked, and both send paths stop
     * with a dialog while it is 0.
     */
    private int actionType;

    private TextView categoryText;

    private List<ActionTypeInfo> actionTypeInfoList;

    private EmojiconEditText contentEdit;

    private TextView numText;

    private GridView photoGrid;

    /**
     * Local file paths of the attached photos. PhotoMainGridAdapter reads this list directly, and
     * it is sent to the album screen as the current selection.
     */
    private ArrayList<String> dataList = new ArrayList<>(MAX_SIZE);

    private PhotoMainGridAdapter photoGridAdapter;

    private LinearLayout bottomLayout;

    private GridView faceGrid;

    private LinearLayout locationLayout;

    private TextView addressText;

    /**
     * Use for popup window
     */
    private PopupWindow myPopupWindow;

    private MyListItemAdapter myPopupListAdapter;

    /**
     * Set from the location result and cleared on delete; only address goes into the request.
     */
    private Tip locationTip;

    private String address;

    /**
     * Height change seen on the first resize that changes the height. After that it stays fixed
     * and becomes the emoji panel height, e.g. oldh 1800 to h 1000 gives 800.
     */
    private int keyboardHeight;

    /**
     * Ensures cellWidth is computed only on the first resize.
     */
    private boolean isInitHeight = false;

    /**
     * When true, the next resize that grows the layout opens the emoji panel at keyboardHeight.
     * Each shrink resets it to false.
     */
    private boolean isShowFace = false;

    /**
     * Side of one emoji cell in pixels, (w - 300) / 7 using integer division. For example, w =
     * 1080 gives 780 / 7 = 111.
     */
    private int cellWidth;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_action_add;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.action_add_title);
        rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.send);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while a send is under way.
                rightBtn.setEnabled(false);
                // Photos must be uploaded first so their server URLs can go into the action;
                // without photos requestActionAdd gets null.
                if (!dataList.isEmpty()) {
                    requestUploadData();
                } else {
                    requestActionAdd(null);
                }
            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        actionTypeInfoList = (List<ActionTypeInfo>) getIntent().getSerializableExtra(ACTION_TYPE);

        categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard so the popup, anchored at the bottom, is not covered by it.
                hideKeyboardPanel(contentEdit);
                showPopupWindow();
            }
        });
        categoryText = (TextView) findViewById(R.id.category_text);

        contentEdit = (EmojiconEditText) findViewById(R.id.content_edit);

        numText = (TextView) findViewById(R.id.char_num_text);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed text, the same text that is checked against 150 at send time. For
                // example, "hello " shows 145, and anything over 150 shows 0 because of the clamp.
                int textLength = s.toString().trim().length();
                int numLength = 150 - textLength;
                if (numLength < 0) {
                    numLength = 0;
                }
                numText.setText("" + numLength);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        photoGrid = (GridView) findViewById(R.id.photo_grid);
        photoGridAdapter = new PhotoMainGridAdapter(this);
        photoGrid.setAdapter(photoGridAdapter);


        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        faceGrid = (GridView) findViewById(R.id.face_grid);
        // Uses the inner FaceGridAdapter because it sizes each cell by cellWidth.
        faceGrid.setAdapter(new FaceGridAdapter(this));
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts the tapped emoji at the cursor, replacing any selection.
                inputEmojiconToEditText(contentEdit, (Emojicon) parent.getItemAtPosition(position));
            }
        });

        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        addressText = (TextView) findViewById(R.id.address_text);
        Button addressDeleteBtn = (Button) findViewById(R.id.address_delete_btn);
        addressDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the address so the next send carries no location.
                deleteLocationView();
            }
        });

        Button locationBtn = (Button) findViewById(R.id.location_btn);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActionAddActivity.this, LocationActivity.class);
                // The result comes back through onActivityResult with resultCode LOCATION_RESULT.
                startActivityForResult(intent, Constants.LOCATION_RESULT);
            }
        });

        Button albumBtn = (Button) findViewById(R.id.album_btn);
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActionAddActivity.this, AlbumSelectActivity.class);
                // The album screen gets the cap and the current selection; the list it returns
                // replaces dataList.
                intent.putExtra("maxPhotoSize", MAX_SIZE);
                intent.putStringArrayListExtra("selectedPhotoList", dataList);
                startActivityForResult(intent, Constants.CAMERA_CHOOSE_RESULT);
            }
        });

        Button faceBtn = (Button) findViewById(R.id.face_btn);
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag. The panel's actual height is applied in onResizeKeyboard
                // once the keyboard show/hide changes the layout.
                isShowFace = !isShowFace;
                toggleKeyboardPanel();
            }
        });
        showContentView();
    }

    @Override
    public void initContentData() {
        contentEdit.requestFocus();
        // Only the add cell (positions at or past the photo count) opens the album; photo cells
        // react only through their delete tag.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int size = dataList.size();
                if (position >= size) {
                    Intent intent = new Intent(ActionAddActivity.this, AlbumSelectActivity.class);
                    intent.putExtra("maxPhotoSize", MAX_SIZE);
                    intent.putStringArrayListExtra("selectedPhotoList", dataList);
                    startActivityForResult(intent, Constants.CAMERA_CHOOSE_RESULT);
                }
            }
        });
    }

    @Override
    public void onResizeKeyboard(int w, int h, int oldw, int oldh) {
        // The layout shrank, meaning the keyboard appeared. The emoji panel collapses to 0 because
        // the keyboard takes its place, and isShowFace resets so a later hide does not reopen the
        // panel.
        if (oldh > h) {
            if (keyboardHeight == 0) {
                keyboardHeight = oldh - h;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) faceGrid.getLayoutParams();
            layoutParams.height = 0;
            faceGrid.setLayoutParams(layoutParams);
            // Sends a message so that faceGrid.requestLayout runs from the handler's queue rather
            // than inside this size callback.
            keyboardHandler.sendEmptyMessage(1);
            isShowFace = false;
        } else {
            // The layout grew, meaning the keyboard was hidden. The emoji panel takes the
            // keyboard's former height if the face button asked for it, and 0 otherwise.
            if (keyboardHeight == 0) {
                keyboardHeight = h - oldh;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) faceGrid.getLayoutParams();
            if (isShowFace) {
                layoutParams.height = keyboardHeight;
            } else {
                layoutParams.height = 0;
            }
            faceGrid.setLayoutParams(layoutParams);
            keyboardHandler.sendEmptyMessage(1);
        }

        // cellWidth depends only on the width, so it is computed once from the first resize.
        if (!isInitHeight) {
            isInitHeight = true;
            cellWidth = (w - 300) / 7;
        }
    }

    /**
     * Every message, whatever its contents, re-lays out the emoji grid.
     */
    Handler keyboardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            faceGrid.requestLayout();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.CAMERA_CHOOSE_RESULT == resultCode) {
            List<String> resultList = data.getStringArrayListExtra("cameraPath");
            addDataList(resultList);
        } else if (Constants.CAMERA_TAKE_RESULT == resultCode) {
            String photoPath = data.getStringExtra("cameraPath");
            addPhotoItem(photoPath);
        } else if (Constants.LOCATION_RESULT == resultCode) {
            locationTip = data.getParcelableExtra("location_data");
            address = data.getStringExtra("address");

            updateLocationView();
        }
    }

    /**
     * Replaces the selection with the full returned list, then redraws the grid.
     */
    public void addDataList(List<String> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        photoGridAdapter.notifyDataSetChanged();
    }

    /**
     * Called from a photo cell's delete tag with that cell's position.
     */
    public void removeItem(int position) {
        dataList.remove(position);
        photoGridAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one photo path from a camera result.
     */
    public void addPhotoItem(String photoPath) {
        dataList.add(photoPath);
        photoGridAdapter.notifyDataSetChanged();
    }

    /**
     * Cached in the cell's tag so recycled photo cells skip findViewById.
     */
    static class PhotoViewHolder {
        ImageView photoImage;
        ImageView tagImage;
    }

    /**
     * Reads dataList directly rather than ArrayAdapter's own storage, and adds a trailing add
     * cell.
     */
    class PhotoMainGridAdapter extends ArrayAdapter<String> {
        public static final int TYPE_PHOTO = 0;

        public static final int TYPE_ADD = 1;

        public static final int TYPE_COUNT = 2;


        public PhotoMainGridAdapter(Context context) {
            super(context, -1);
        }

        @Override
        public int getCount() {
            // Returns the number of photos plus one add cell when there are between 1 and 5
            // photos. For example, 3 photos give 4 cells, 6 give 6, and 0 give 0, which leaves the
            // album button as the way in.
            int size = dataList.size();
            if (size < MAX_SIZE && size > 0) {
                size++;
            }
            return size;
        }

        @Override
        public String getItem(int position) {
            // Valid only for photo positions; the add cell's position is past the end of dataList.
            return dataList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            int size = dataList.size();
            // Any position past the last photo is the add cell.
            return (position < size) ? TYPE_PHOTO : TYPE_ADD;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // With two view types, a recycled cell of one kind is never bound as the other.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_PHOTO:
                    PhotoViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_grid_photo_item, parent, false);
                        viewHolder = new PhotoViewHolder();
                        viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.photo_img);
                        viewHolder.tagImage = (ImageView) convertView.findViewById(R.id.tag_img);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (PhotoViewHolder) convertView.getTag();
                    }
                    String photoPath = dataList.get(position);
                    ImageManager.from(getContext()).displayImage(viewHolder.photoImage, photoPath, R.mipmap.icon_header_default, 100, 100);
                    viewHolder.tagImage.setImageResource(R.mipmap.icon_delete);
                    viewHolder.tagImage.setVisibility(View.VISIBLE);
                    // The listener is set on every bind, so a recycled cell deletes the position
                    // it currently shows.
                    viewHolder.tagImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItem(position);
                        }
                    });
                    break;
                case TYPE_ADD:
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_grid_add_item, parent, false);
                    }
                    break;
            }
            return convertView;
        }
    }


    static class ActionTypeViewHolder {

        TextView titleText;
    }

    /**
     * Fills the category popup from actionTypeInfoList, read directly.
     */
    class MyListItemAdapter extends ArrayAdapter<ActionTypeInfo> {

        public MyListItemAdapter(Context context) {
            super(context, -1);
        }

        @Override
        public int getCount() {
            return actionTypeInfoList.size();
        }

        @Override
        public ActionTypeInfo getItem(int position) {
            return actionTypeInfoList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionTypeViewHolder viewHolder;
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.view_single_text_item, parent, false);
                viewHolder = new ActionTypeViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActionTypeViewHolder) convertView.getTag();
            }

            ActionTypeInfo actionTypeInfo = getItem(position);

            viewHolder.titleText.setText(actionTypeInfo.getActionName());

            return convertView;
        }
    }

    static class EmojiconViewHolder {
        EmojiconTextView iconView;
    }

    /**
     * Emoji panel adapter over EmojiconFaceData.DATA that sizes each cell to cellWidth.
     */
    class FaceGridAdapter extends ArrayAdapter<Emojicon> {

        public FaceGridAdapter(Context context) {
            super(context, R.layout.view_emojicon_item, EmojiconFaceData.DATA);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiconViewHolder viewHolder;
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.view_emojicon_item, parent, false);
                viewHolder = new EmojiconViewHolder();
                viewHolder.iconView = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EmojiconViewHolder) convertView.getTag();
            }
            Emojicon emojicon = getItem(position);

            // Makes each cell a cellWidth square with a matching emoji size. cellWidth stays 0
            // until the first onResizeKeyboard.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellWidth;
            viewHolder.iconView.setLayoutParams(layoutParams);
            viewHolder.iconView.setEmojiconSize(cellWidth);
            viewHolder.iconView.setText(emojicon.getEmoji());
            return convertView;
        }
    }


    /**
     * With no cursor (start < 0) the emoji is appended. Otherwise it replaces the selection, and
     * min/max handle a selection made backwards, e.g. start 5, end 2 replaces 2..5.
     */
    private static void inputEmojiconToEditText(EditText editText, Emojicon emojicon) {
        if (editText != null && emojicon != null) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (start < 0) {
                editText.append(emojicon.getEmoji());
            } else {
                editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(),
                        0, emojicon.getEmoji().length());
            }
        }
    }

    private void requestUploadData() {
        // Repeats the checks in requestActionAdd so that no compression or upload starts for a
        // post that would then be refused.
        if (actionType == 0) {
            MyDialogUtils.showDialogWithOneButton(ActionAddActivity.this, null,
                    getString(R.string.action_type_title), null).show();
            rightBtn.setEnabled(true);
            return;
        }
        // Content that trims to null is refused before any work begins.
        String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
        if (content == null) {
            MyDialogUtils.showDialogWithOneButton(ActionAddActivity.this, null, "请输入内容", null).show();
            rightBtn.setEnabled(true);
            return;
        }

        // The waiting dialog stays up through the upload and is dismissed in requestActionAdd or
        // in the upload callbacks.
        waitingShow();
        String mainDir = AppUtils.getMainExternalCacheDir(this);
        List<String> compressList = new ArrayList<>(dataList.size());
        try {
            for (String filePath : dataList) {
                // Each photo is compressed into a uniquely named .jpg in the cache directory, and
                // compressList keeps the same order as dataList.
                String compressPath = mainDir + UUID.randomUUID().toString() + ".jpg";
                AppUtils.compressImage(filePath, compressPath);
                compressList.add(compressPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A photo that cannot be read stops the send, so no action goes out without it.
            waitingDismiss();
            MyDialogUtils.showDialogWithOneButton(ActionAddActivity.this, null, "读取图片失败", null).show();
            rightBtn.setEnabled(true);
            return;
        }


        // On success, chains straight into requestActionAdd with the server's file info, leaving
        // the waiting dialog showing.
        UploadFileRequest request = new UploadFileRequest(new AbstractRequestCallBack<UploadFileWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                waitingDismiss();
                rightBtn.setEnabled(true);
                MyDialogUtils.showRequestFailure(ActionAddActivity.this);
            }

            @Override
            public void onResponse(UploadFileWrapper response) {
                if (response.isSuccess()) {
                    requestActionAdd(response.getFilePathList());
                } else {
                    waitingDismiss();
                    rightBtn.setEnabled(true);
                    AppUtils.failureResponseUtils(response, ActionAddActivity.this);
                }
            }
        });


        // Uploads the compressed copies rather than the original files.
        request.setFileList(compressList);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void requestActionAdd(List<UploadFileInfo> fileInfoList) {
        // Checked again because this is also the entry point when there are no photos, and the
        // text can change while the upload runs.
        if (actionType == 0) {
            MyDialogUtils.showDialogWithOneButton(ActionAddActivity.this, null,
                    getString(R.string.action_type_title), null).show();
            rightBtn.setEnabled(true);
            return;
        }
        String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
        if (content == null) {
            // The text can be cleared during the photo upload, whose waiting dialog is still up.
            waitingDismiss();
            MyDialogUtils.showDialogWithOneButton(ActionAddActivity.this, null, "请输入内容", null).show();
            rightBtn.setEnabled(true);
            return;
        }

        // The limit applies to the trimmed content, matching the on-screen counter.
        if (content.length() > 150) {
            MyDialogUtils.showDialogWithOneButton(ActionAddActivity.this, null, "内容长度不能超过150个字符", null).show();
            waitingDismiss();
            rightBtn.setEnabled(true);
            return;
        }

        // photoList stays null when there are no photos; otherwise it holds the uploaded URLs in
        // upload order.
        List<String> photoList = null;
        if (fileInfoList != null) {
            photoList = new ArrayList<>(fileInfoList.size());
            for (UploadFileInfo fileInfo : fileInfoList) {
                photoList.add(fileInfo.getUrl());
            }
        } else {
            // On the no-photo path the upload never showed the waiting dialog, so it is shown
            // here.
            waitingShow();
        }

        ActionAddRequest request = new ActionAddRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                waitingDismiss();
                rightBtn.setEnabled(true);
                MyDialogUtils.showRequestFailure(ActionAddActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                waitingDismiss();
                if (response.isSuccess()) {
                    // Lets other screens know a new action exists, then closes this one.
                    EventBus.getDefault().post(new ActionAddEvent());
                    MyDialogUtils.showToast(ActionAddActivity.this, response.getMessage());
                    finish();
                } else {
                    rightBtn.setEnabled(true);
                    AppUtils.failureResponseUtils(response, ActionAddActivity.this);
                }
            }
        }, memberInfo);

        request.setAction(actionType);
        request.setContent(content);
        request.setPhotos(photoList);
        // The location is sent only when an address was chosen and not deleted.
        if (address != null) {
            request.setLocation(address);
        }
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * Builds the popup once on first use and reuses it on later calls.
     */
    private void showPopupWindow() {
        if (myPopupWindow == null) {
            View contentView = myInflater.inflate(R.layout.view_popup_action_type, null);
            myPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            myPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            myPopupWindow.setTouchable(true);
            myPopupWindow.setOutsideTouchable(true);
            // Together with setOutsideTouchable, a background drawable lets a touch outside the
            // popup dismiss it.
            myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Undoes the window dimming applied each time the popup is shown.
            myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });

            ListView listView = (ListView) contentView.findViewById(R.id.list_view);

            if (myPopupListAdapter == null) {
                myPopupListAdapter = new MyListItemAdapter(this);
                listView.setAdapter(myPopupListAdapter);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    myPopupWindow.dismiss();
                    ActionTypeInfo actionTypeInfo = actionTypeInfoList.get(position);
                    categoryText.setText(actionTypeInfo.getActionName());
                    // Storing a nonzero id here is what unblocks sending.
                    actionType = actionTypeInfo.getActionId();
                }
            });

            Button cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPopupWindow.dismiss();
                }
            });
        }

        // Dims the activity to half alpha while the popup is up; the dismiss listener restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        myPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        myPopupWindow.update();
    }

    /**
     * Shows the chosen address and reveals the location row with its delete button.
     */
    private void updateLocationView() {
        addressText.setText(address);
        locationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both location fields so the next send carries no location.
     */
    private void deleteLocationView() {
        locationTip = null;
        address = null;
        locationLayout.setVisibility(View.GONE);
    }
}
