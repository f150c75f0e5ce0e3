/*
 * Lets the user write a moment of text and attach up to eight photos, then sends it in two
 * requests. dataList holds the chosen photo paths; the launch intent, picker results and the
 * grid's delete icons all change it, and the inner adapter draws straight from it. On send, each
 * photo is compressed into the cache directory and the files are uploaded. The returned file ids
 * then go out with the trimmed text and memberInfo in a MomentAddRequest. On success, a
 * MomentAddEvent is posted, a toast is shown and the screen finishes. Each path that stops the
 * send dismisses any waiting indicator and enables the send button again.
 */
package com.sg.drareto.ui.moment;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.moment.MomentAddRequest;
import com.sg.drareto.internal.impl.utils.ImageUploadFileRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.moment.MomentAddEvent;
import com.sg.drareto.model.utils.ImageFileInfo;
import com.sg.drareto.model.utils.ImageFileWrapper;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.action.AlbumSelectActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageManager;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MomentAddActivity extends MyBaseMemberActivity {

    /**
     * Photo cap: the grid's add cell disappears at this count, and the album picker receives it as
     * maxPhotoSize.
     */
    private static final int MAX_SIZE = 8;

    /**
     * Chosen photo paths in display order; after every change, notifyDataSetChanged must be called
     * because the adapter holds no copy of its own.
     */
    private ArrayList<String> dataList = new ArrayList<String>(MAX_SIZE);

    private EditText contentEdit;

    private TextView numText;

    private PhotoMainGridAdapter photoGridAdapter;

    private GridView photoGrid;

    /**
     * Send button; a click disables it so repeated taps cannot start a second send while one is
     * running.
     */
    private Button rightBtn;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_moment_add;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.moment_add_title);
        rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.send);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before any check; each branch that does not end in finish() enables it
                // again.
                rightBtn.setEnabled(false);
                // Only the photo list is checked here; the text is checked in requestUploadData.
                if (!dataList.isEmpty()) {
                    requestUploadData();
                } else {
                    MyDialogUtils.showDialogWithOneButton(MomentAddActivity.this,
                            null, getString(R.string.moment_photo_empty_error), null).show();
                    rightBtn.setEnabled(true);
                }
            }
        });
        numText = (TextView) findViewById(R.id.num_text);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // remaining characters out of 100
                int length = charSequence.toString().trim().length();
                // Example: "  hi there  " trims to 8 characters and shows 92; 130 characters gives
                // -30, which is clamped to 0.
                length = (100 - length);
                if (length < 0) {
                    length = 0;
                }
                numText.setText(String.valueOf(length));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        photoGrid = (GridView) findViewById(R.id.photo_grid);
        photoGridAdapter = new PhotoMainGridAdapter(this);
        photoGrid.setAdapter(photoGridAdapter);
        showContentView();
    }

    @Override
    public void initContentData() {
        Intent intent = getIntent();
        // A "photoPath" list replaces the selection; otherwise a single "cameraPath" is appended.
        // With neither extra, the grid shows only the add cell.
        List<String> resultList = intent.getStringArrayListExtra("photoPath");
        if (null != resultList) {
            addDataList(resultList);
        } else {
            String path = intent.getStringExtra("cameraPath");
            if (null != path) {
                addPhotoItem(path);
            }
        }

        contentEdit.requestFocus();

        // Only the trailing add cell (position >= size) reacts; photo cells are removed through
        // their delete icon. The current list is passed along so the picker can show what is
        // already chosen.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int size = dataList.size();
                if (position >= size) {
                    Intent intent = new Intent(MomentAddActivity.this, AlbumSelectActivity.class);
                    intent.putExtra("maxPhotoSize", MAX_SIZE);
                    intent.putStringArrayListExtra("selectedPhotoList", dataList);
                    startActivityForResult(intent, Constants.CAMERA_CHOOSE_RESULT);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20001: album selection result, 20000: camera result
        if (Constants.CAMERA_CHOOSE_RESULT == resultCode) {
            // Album results replace the whole list; a camera result appends one path.
            List<String> resultList = data.getStringArrayListExtra("cameraPath");
            addDataList(resultList);
        } else if (Constants.CAMERA_TAKE_RESULT == resultCode) {
            String path = data.getStringExtra("cameraPath");
            addPhotoItem(path);
        }
    }

    /**
     * The parameter shadows the field, hence this.; the whole selection is replaced, so the list
     * passed in must hold every photo to keep.
     */
    public void addDataList(List<String> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        photoGridAdapter.notifyDataSetChanged();
    }

    /**
     * Removes by index (remove(int), not remove(Object)), so position must be a current index into
     * dataList.
     */
    public void removeItem(int position) {
        dataList.remove(position);
        photoGridAdapter.notifyDataSetChanged();
    }

    public void addPhotoItem(String path) {
        // Appended at the end, so it shows as the last photo, just before the add cell.
        dataList.add(path);
        photoGridAdapter.notifyDataSetChanged();
    }

    private void requestUploadData() {
        // A null result counts as no text and stops the send before any compression or network
        // work.
        String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
        if (content == null) {
            MyDialogUtils.showDialogWithOneButton(this, null,
                    getString(R.string.action_content_empty_error), null).show();
            rightBtn.setEnabled(true);
        } else {
            // The waiting indicator stays up through both requests; each failure path below
            // dismisses it.
            waitingShow();
            String dir = AppUtils.getMainExternalCacheDir(this);
            List<String> compressList = new ArrayList<String>(dataList.size());
            try {
                for (String path : dataList) {
                    // The name is appended directly to dir with no separator added, so dir must
                    // end in one. A random UUID name means earlier compressed files are never
                    // overwritten.
                    String out = dir + UUID.randomUUID().toString() + ".jpg";
                    AppUtils.compressImage(path, out);
                    compressList.add(out);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A photo that cannot be read stops the send, so no moment goes out without it.
                waitingDismiss();
                MyDialogUtils.showDialogWithOneButton(this, null, "读取图片失败", null).show();
                rightBtn.setEnabled(true);
                return;
            }

            // On success the returned file list goes on to the second request with the waiting
            // indicator still showing. Failure and rejection dismiss it and enable sending again.
            ImageUploadFileRequest request = new ImageUploadFileRequest(new AbstractRequestCallBack<ImageFileWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    waitingDismiss();
                    MyDialogUtils.showRequestFailure(MomentAddActivity.this);
                    rightBtn.setEnabled(true);
                }

                @Override
                public void onResponse(ImageFileWrapper response) {
                    if (response.isSuccess()) {
                        requestMomentAdd(response.getImageFileList());
                    } else {
                        waitingDismiss();
                        AppUtils.failureResponseUtils(response, MomentAddActivity.this);
                        rightBtn.setEnabled(true);
                    }
                }
            });
            // Compressed files keep dataList order, so the upload order matches the grid.
            request.setFileList(compressList);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    private void requestMomentAdd(List<ImageFileInfo> imageFileList) {
        // The text is read from the edit box again rather than passed in, so any edits made during
        // the upload are what gets sent, and it is checked a second time.
        String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
        if (content == null) {
            waitingDismiss();
            MyDialogUtils.showDialogWithOneButton(this, null,
                    getString(R.string.action_content_empty_error), null).show();
            rightBtn.setEnabled(true);
        } else {
            // A null or empty file list from the upload stops the send even though the upload
            // reported success.
            if (imageFileList == null || imageFileList.isEmpty()) {
                waitingDismiss();
                MyDialogUtils.showDialogWithOneButton(this, null, "请选择瞬间图片", null).show();
                rightBtn.setEnabled(true);
            } else {
                // Only file ids are sent. For example, three ImageFileInfo entries become three id
                // strings in the same order.
                List<String> photoList = new ArrayList<String>(imageFileList.size());
                for (ImageFileInfo info : imageFileList) {
                    photoList.add(info.getFileId());
                }

                // The waiting indicator is dismissed in onAfter, not in onFailure or onResponse.
                MomentAddRequest request = new MomentAddRequest(new AbstractRequestCallBack() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        MyDialogUtils.showRequestFailure(MomentAddActivity.this);
                        rightBtn.setEnabled(true);
                    }

                    @Override
                    public void onResponse(EntityWrapper response) {
                        if (response.isSuccess()) {
                            // Posted on the default EventBus before finish(), so it reaches any
                            // MomentAddEvent subscriber.
                            EventBus.getDefault().post(new MomentAddEvent());
                            MyDialogUtils.showToast(MomentAddActivity.this, response.getMessage());
                            finish();
                        } else {
                            AppUtils.failureResponseUtils(response, MomentAddActivity.this);
                            rightBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAfter() {
                        waitingDismiss();
                    }
                }, memberInfo);
                request.setContent(content);
                request.setPhotos(photoList);
                OkHttpClientManager.getInstance().doRequest(request);
            }
        }
    }

    /**
     * Passes no resource and no backing list to super; the count, items and views all come from
     * the overridden methods reading dataList.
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
            // one extra cell for the "add" button while below the limit
            int result = dataList.size();
            // Example: 3 photos give 4 cells (the last is the add cell); 8 photos give 8 cells and
            // no add cell.
            if (result < MAX_SIZE) {
                result += 1;
            }

            return result;
        }

        @Override
        public String getItem(int position) {
            // Valid only for photo positions; the add cell's position equals dataList.size() and
            // would be out of range.
            return dataList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            int size = dataList.size();
            // Positions 0 to size-1 are photos; position size is the add cell.
            return position < size ? TYPE_PHOTO : TYPE_ADD;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // With two view types, a recycled view inflated from one layout is never handed back
            // for the other type.
            int type = getItemViewType(position);
            PhotoViewHolder viewHolder;
            switch (type) {
                case TYPE_PHOTO:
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
                    ImageManager.from(getContext()).displayImage(viewHolder.photoImage, photoPath, 0, 100, 100);
                    viewHolder.tagImage.setImageResource(R.mipmap.icon_delete);
                    viewHolder.tagImage.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind because it captures position, and a
                    // recycled view must remove its current item.
                    viewHolder.tagImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeItem(position);
                        }
                    });

                    break;
                case TYPE_ADD:
                    // The add layout needs no binding, so a recycled view is returned as is.
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_grid_add_item, parent, false);
                    }

                    break;
            }
            return convertView;
        }
    }

    /**
     * Caches the two image views of a photo cell in the view's tag, so recycled cells skip
     * findViewById.
     */
    static class PhotoViewHolder {
        ImageView photoImage;

        ImageView tagImage;
    }
}
