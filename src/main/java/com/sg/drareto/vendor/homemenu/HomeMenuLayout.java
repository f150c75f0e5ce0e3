package com.sg.drareto.vendor.homemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's expanding menu: a round toggle button under a row of items (HomeMenuGroup).
 * The toggle opens and closes the row; opening and closing tell the Context, when it is a
 * HomeMenuGroup.HomeMenuListener, to show or hide its dim background. A tap on an item closes the
 * menu and then runs that item's listener.
 */
public class HomeMenuLayout extends LinearLayout {

    private final HomeMenuGroup menuGroup;
    private final TextView toggleBtn;
    private boolean showing;

    public HomeMenuLayout(Context context) {
        this(context, null);
    }

    public HomeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        float density = context.getResources().getDisplayMetrics().density;

        menuGroup = new HomeMenuGroup(context);
        menuGroup.setVisibility(GONE);
        int padding = (int) (10 * density);
        menuGroup.setPadding(padding, padding, padding, padding);
        addView(menuGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        toggleBtn = new TextView(context);
        toggleBtn.setGravity(Gravity.CENTER);
        toggleBtn.setTextColor(Color.WHITE);
        toggleBtn.setTextSize(28);
        toggleBtn.setText("+");
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFFE5484D);
        toggleBtn.setBackground(background);
        int size = (int) (56 * density);
        LayoutParams toggleParams = new LayoutParams(size, size);
        toggleParams.bottomMargin = padding;
        addView(toggleBtn, toggleParams);
        toggleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showing) {
                    hideLayoutWithOnClick();
                } else {
                    showLayout();
                }
            }
        });
    }

    /**
     * Adds an item to the menu row; its listener runs after the menu has closed.
     */
    public void addItem(View item, final OnClickListener onClickListener) {
        menuGroup.addItem(item, new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLayoutWithOnClick();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Closes the menu if it is open (a tap on the dim background, or on an item).
     */
    public void hideLayoutWithOnClick() {
        if (!showing) {
            return;
        }
        showing = false;
        menuGroup.setVisibility(GONE);
        toggleBtn.setText("+");
        notifyBackground(false);
    }

    private void showLayout() {
        showing = true;
        menuGroup.setVisibility(VISIBLE);
        toggleBtn.setText("×");
        notifyBackground(true);
    }

    private void notifyBackground(boolean status) {
        if (getContext() instanceof HomeMenuGroup.HomeMenuListener) {
            ((HomeMenuGroup.HomeMenuListener) getContext()).isHiddenBgView(status);
        }
    }
}
