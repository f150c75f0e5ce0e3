/*
 * Lets the user pick photos from the device gallery or take a new one with the camera, and returns
 * the result to the calling screen. The grid's first cell is a camera button and every later cell
 * shows one gallery path, offset by one from dataList. Taps toggle paths in selectedList up to
 * maxPhotoSize, and the finish button returns that list with CAMERA_CHOOSE_RESULT. A successful
 * camera shot instead returns its single file path with CAMERA_TAKE_RESULT, and the two outcomes
 * share the CAMERA_PATH extra key and are told apart by result code.
 */
package com.sg.drareto.ui.action;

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

public class AlbumSelectActivity extends MyBaseActivity {

    /**
     * Upper limit on selectedList, taken from the MAX_PHOTO_SIZE extra with 6 when absent; it also
     * blocks opening the camera once reached.
     */
    private int maxPhotoSize;
    private List<String> dataList;
    private List<String> selectedList;
    private GridView photoGrid;
    private AlbumSelectGridAdapter gridAdapter;

    /**
     * Target file of the pending camera capture; it is set just before the camera starts and reset
     * to null when the result arrives, whether or not the capture succeeded.
     */
    private File cameraOutputFile;

    public static final String SELECTED_PHOTO_LIST = "selectedPhotoList";
    public static final String MAX_PHOTO_SIZE = "maxPhotoSize";
    public static final String CAMERA_PATH = "cameraPath";

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_album_select;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.select_album);

        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.finish);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishedData();
            }
        });

        photoGrid = (GridView) findViewById(R.id.photo_grid);
        gridAdapter = new AlbumSelectGridAdapter(this);

        // The inner grid adapter reads dataList and selectedList from this activity, so both must
        // be set before initContentData attaches it.
        dataList = AppUtils.buildImagesBucketList(this);

        Intent intent = getIntent();
        maxPhotoSize = intent.getIntExtra(MAX_PHOTO_SIZE, 6);
        selectedList = intent.getStringArrayListExtra(SELECTED_PHOTO_LIST);
        // A caller with no earlier selection gets an empty ArrayList, which keeps the ArrayList
        // cast in finishedData valid.
        if (selectedList == null) {
            selectedList = new ArrayList<>(maxPhotoSize);
        }
        showContentView();
    }

    @Override
    public void initContentData() {
        photoGrid.setAdapter(gridAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell; it is refused with a toast when the selection is
                // already full, since a captured photo would add one more.
                if (position == 0) {
                    if (selectedList.size() >= maxPhotoSize) {
                        MyDialogUtils.showToast(AlbumSelectActivity.this, "最多只能选择" + maxPhotoSize + "张图片");
                    } else {
                        takePhoto();
                    }
                } else {
                    // Gallery cells are shifted by one because of the camera cell, so grid
                    // position 3 maps to dataList index 2.
                    String photoPath = dataList.get(position - 1);
                    ImageView tagImage = (ImageView) view.findViewById(R.id.tag_img);
                    // The check mark is changed on the tapped cell directly instead of refreshing
                    // the adapter; getView sets it again from selectedList whenever the cell is
                    // rebound.
                    if (selectedList.contains(photoPath)) {
                        selectedList.remove(photoPath);
                        tagImage.setImageResource(R.mipmap.auth_follow_cb_unc);
                    } else {
                        // Deselecting is always allowed, but a new selection is refused with a
                        // toast once maxPhotoSize paths are selected.
                        if (selectedList.size() >= maxPhotoSize) {
                            MyDialogUtils.showToast(AlbumSelectActivity.this, "最多只能选择" + maxPhotoSize + "张图片");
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
        // Restores the pending camera file so onActivityResult can still find it if the screen was
        // recreated while the camera was open.
        cameraOutputFile = (File) savedInstanceState.getSerializable("camera_output_file");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is handled; any other result code just drops the pending
        // file reference.
        if (RESULT_OK == resultCode) {
            if (requestCode == Constants.CAMERA_TAKE_RESULT) {
                // The path is read before the field is cleared, then the file is passed to
                // AppUtils.addImageAsApplication, and the path is returned at once without going
                // back to the selection grid.
                String photoPath = cameraOutputFile.getAbsolutePath();
                AppUtils.addImageAsApplication(getContentResolver(), cameraOutputFile);
                cameraOutputFile = null;

                Intent intent = getIntent();
                intent.putExtra(CAMERA_PATH, photoPath);
                setResult(Constants.CAMERA_TAKE_RESULT, intent);
                finish();
            }
        } else {
            cameraOutputFile = null;
        }
    }

    private void finishedData() {
        Intent intent = getIntent();
        // The selected paths go under the CAMERA_PATH key, the same key the camera branch uses for
        // a single string, so the caller has to check the result code to know which type to read.
        intent.putStringArrayListExtra(CAMERA_PATH, (ArrayList<String>) selectedList);
        setResult(Constants.CAMERA_CHOOSE_RESULT, intent);
        finish();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Sets cameraOutputFile as a side effect, which must happen before the Uri is built on the
        // next line.
        getOutputPictureFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
        startActivityForResult(intent, Constants.CAMERA_TAKE_RESULT);
    }

    private void getOutputPictureFile() {
        // Photos go to a "sample" folder under the public Pictures directory, and missing folders
        // are created first.
        File pictureDir = Environment.getExternalStoragePublicDirectory("sample/" + Environment.DIRECTORY_PICTURES);
        if(!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        // The file is named from the current time to the second, giving names like
        // IMG_<date>_<time>.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = dateFormat.format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        cameraOutputFile = new File(pictureDir, imageFileName);
        Log.e("", cameraOutputFile.getAbsolutePath());
    }

    static class PhotoViewHolder {
        ImageView photoImage;
        ImageView tagImage;
    }

    class AlbumSelectGridAdapter extends ArrayAdapter<String> {

        public AlbumSelectGridAdapter(Context context) {
            super(context, View.NO_ID);
        }

        @Override
        public int getCount() {
            // One extra cell is added for the camera button, so 10 gallery images give 11 cells.
            return dataList.size() + 1;
        }

        @Override
        public String getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder;
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.view_grid_photo_item, parent, false);
                holder = new PhotoViewHolder();
                holder.photoImage = (ImageView) convertView.findViewById(R.id.photo_img);
                holder.tagImage = (ImageView) convertView.findViewById(R.id.tag_img);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }

            // Cells after the first show a gallery image and a check mark whose state comes from
            // selectedList, so recycled cells always match the current selection.
            if (position > 0) {
                String photoPath = dataList.get(position - 1);
                ImageManager.from(getContext()).displayImage(holder.photoImage, photoPath,
                        R.mipmap.icon_header_default, 100, 100);
                if (selectedList.contains(photoPath)) {
                    holder.tagImage.setImageResource(R.mipmap.auth_follow_cb_chd);
                } else {
                    holder.tagImage.setImageResource(R.mipmap.auth_follow_cb_unc);
                }
                holder.tagImage.setVisibility(View.VISIBLE);
            } else {
                // The camera cell shows a fixed camera icon and hides the check mark, since it can
                // never be selected.
                holder.photoImage.setImageResource(R.mipmap.my_camera);
                holder.tagImage.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
