/*
 * Shows device images in a grid, with a camera cell first, and lets the user toggle a selection of
 * up to maxPhotoSize paths. The "next" button starts MomentAddActivity with the selection as
 * "photoPath". A successful capture starts it with the single file as "cameraPath". Both routes
 * then call AppManager.gotoActivity with MomentIndexActivity. cameraOutputFile is assigned before
 * the camera is launched, survives recreation through the saved state, and is cleared once a
 * result arrives.
 */
package com.sg.drareto.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.ImageManager;
import com.sg.drareto.utils.MyDialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MomentAlbumSelectActivity extends MyBaseActivity {

    /**
     * Intent keys. PHOTO_PATH and CAMERA_PATH match the literals MomentAddActivity reads in
     * initContentData.
     */
    public static final String MAX_PHOTO_SIZE = "maxPhotoSize";

    public static final String PHOTO_PATH = "photoPath";

    public static final String CAMERA_PATH = "cameraPath";

    public static final String SELECTED_PHOTO_LIST = "selectedPhotoList";

    /**
     * Image paths from AppUtils.buildImagesBucketList; grid position p shows dataList[p - 1]
     * because cell 0 is the camera.
     */
    private List<String> dataList;

    /**
     * Selected paths, in the order they were tapped; this may be the list passed in by the caller.
     */
    private List<String> selectedList;

    private GridView photoGrid;

    private AlbumSelectGridAdapter gridAdapter;

    /**
     * The capture target; it is non-null only between takePhoto and the matching onActivityResult.
     */
    private File cameraOutputFile;

    private int maxPhotoSize;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_album_select;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.select_album);
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.next_step);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishedData();
            }
        });
        photoGrid = (GridView) findViewById(R.id.photo_grid);
        gridAdapter = new AlbumSelectGridAdapter(this);
        dataList = AppUtils.buildImagesBucketList(this);
        Intent intent = getIntent();
        // Falls back to 8 when the caller passes no limit.
        maxPhotoSize = intent.getIntExtra(MAX_PHOTO_SIZE, 8);
        selectedList = intent.getStringArrayListExtra(SELECTED_PHOTO_LIST);
        // Absent when no prior selection was passed; an empty list keeps contains and size calls
        // from failing.
        if(selectedList == null){
            selectedList = new ArrayList<String>(maxPhotoSize);
        }
        showContentView();
    }

    @Override
    public void initContentData() {
        photoGrid.setAdapter(gridAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // first cell opens the camera, the rest toggle selection
                if (position == 0) {
                    takePhoto();
                } else {
                    // Shifted by one to skip the camera cell at position 0.
                    String photoPath = dataList.get(position - 1);
                    // Only the tapped cell's icon is changed here instead of refreshing the grid;
                    // getView draws from selectedList, so later redraws agree with it.
                    ImageView tagImage = (ImageView) view.findViewById(R.id.tag_img);
                    if (selectedList.contains(photoPath)) {
                        selectedList.remove(photoPath);
                        tagImage.setImageResource(R.mipmap.auth_follow_cb_unc);
                    } else {
                        // Example: with a limit of 8 and 8 already selected, a ninth tap only
                        // shows a toast; deselecting is always allowed.
                        if (selectedList.size() >= maxPhotoSize) {
                            MyDialogUtils.showToast(MomentAlbumSelectActivity.this, "最多只能选择" + maxPhotoSize + "张图片");
                        } else {
                            selectedList.add(photoPath);
                            tagImage.setImageResource(R.mipmap.auth_follow_cb_chd);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for onActivityResult: Android may recreate this screen while the camera app is open.
        outState.putSerializable("camera_output_file", cameraOutputFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when no capture was in progress when the state was saved.
        cameraOutputFile = (File) savedInstanceState.getSerializable("camera_output_file");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == Constants.CAMERA_TAKE_RESULT) {
                // Depends on cameraOutputFile being set by takePhoto or restored in
                // onRestoreInstanceState.
                String path = cameraOutputFile.getAbsolutePath();
                AppUtils.addImageAsApplication(getContentResolver(), cameraOutputFile);
                cameraOutputFile = null;
                Intent intent = new Intent(MomentAlbumSelectActivity.this, MomentAddActivity.class);
                intent.putExtra(CAMERA_PATH, path);
                startActivity(intent);
                AppManager.getInstance().gotoActivity(MomentIndexActivity.class);
            }
        } else {
            // Any result other than RESULT_OK drops the pending capture file reference.
            cameraOutputFile = null;
        }
    }

    private void finishedData() {
        Intent intent = new Intent(this, MomentAddActivity.class);
        // The cast holds because both sources of selectedList, getStringArrayListExtra and new
        // ArrayList, give an ArrayList.
        intent.putStringArrayListExtra(PHOTO_PATH, (ArrayList<String>) selectedList);
        startActivity(intent);
        AppManager.getInstance().gotoActivity(MomentIndexActivity.class);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Must run before the Uri is built, since it assigns cameraOutputFile.
        getOutputPictureFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
        startActivityForResult(intent, Constants.CAMERA_TAKE_RESULT);
    }

    private void getOutputPictureFile() {
        // Resolves "sample/Pictures" under public external storage, creating it if missing.
        File storageDir = Environment.getExternalStoragePublicDirectory("sample/" +
                Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // The name has one-second resolution, so two captures within the same second get the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        cameraOutputFile = new File(storageDir, "IMG_" + timeStamp + ".jpg");
        Log.e("", cameraOutputFile.getAbsolutePath());
    }

    class AlbumSelectGridAdapter extends ArrayAdapter<String> {

        public AlbumSelectGridAdapter(Context context) {
            super(context, -1);
        }

        @Override
        public int getCount() {
            // Example: 20 device images give 21 cells, the first being the camera cell.
            return dataList.size() + 1;
        }

        @Override
        public String getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder viewHolder;
            if (convertView == null) {
                // Both cell kinds use one layout, so recycled views can come from either; each
                // branch sets the tag icon's visibility.
                convertView = myInflater.inflate(R.layout.view_grid_photo_item, parent, false);
                viewHolder = new PhotoViewHolder();
                viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.photo_img);
                viewHolder.tagImage = (ImageView) convertView.findViewById(R.id.tag_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PhotoViewHolder) convertView.getTag();
            }
            if (position > 0) {
                String photoPath = dataList.get(position - 1);
                ImageManager.from(getContext()).displayImage(viewHolder.photoImage, photoPath,
                        R.mipmap.icon_header_default, 100, 100);
                if (selectedList.contains(photoPath)) {
                    viewHolder.tagImage.setImageResource(R.mipmap.auth_follow_cb_chd);
                } else {
                    viewHolder.tagImage.setImageResource(R.mipmap.auth_follow_cb_unc);
                }
                viewHolder.tagImage.setVisibility(View.VISIBLE);
            } else {
                // The camera cell gets a fixed icon and a hidden tag, undoing any photo bound to
                // this recycled view.
                viewHolder.photoImage.setImageResource(R.mipmap.my_camera);
                viewHolder.tagImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches the photo and tag image views of a grid cell in its tag.
     */
    static class PhotoViewHolder {
        ImageView photoImage;

        ImageView tagImage;
    }
}
