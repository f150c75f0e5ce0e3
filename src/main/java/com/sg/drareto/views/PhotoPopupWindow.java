package com.sg.drareto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Full-screen viewer of a post's photos: a pager on a black background with a "2/5" counter,
 * opened at the tapped photo. A tap on a photo or the back key closes it.
 */
public class PhotoPopupWindow extends PopupWindow {

    private final ViewPager photoPager;
    private final TextView indexText;
    private final int photoCount;

    public PhotoPopupWindow(int width, int height, Context context, List<String> photosList) {
        super(width, height);
        photoCount = photosList == null ? 0 : photosList.size();

        FrameLayout rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(Color.BLACK);

        photoPager = new PhotoViewPager(context);
        PhotoViewPagerAdapter adapter = new PhotoViewPagerAdapter();
        adapter.setDataList(photosList);
        adapter.setPhotoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        photoPager.setAdapter(adapter);
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndexText(position);
            }
        });
        rootLayout.addView(photoPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indexText = new TextView(context);
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(16);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        indexText.setPadding(padding, padding, padding, padding);
        rootLayout.addView(indexText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        setContentView(rootLayout);
        setFocusable(true);
        // A background lets the back key and outside touches dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * Shows the window over the whole parent's window, at the photo of the given position.
     */
    public void showWithCustom(View parent, int position) {
        photoPager.setCurrentItem(position, false);
        updateIndexText(photoPager.getCurrentItem());
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void updateIndexText(int position) {
        indexText.setText((position + 1) + "/" + photoCount);
    }
}
