package com.sg.drareto.vendor.homemenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of home menu items that HomeMenuLayout shows and hides. Each item takes an equal share
 * of the row.
 */
public class HomeMenuGroup extends LinearLayout {

    /**
     * Implemented by the Context that holds the menu: it shows the dim background while the menu is
     * open (status true) and hides it when the menu closes (false).
     */
    public interface HomeMenuListener {
        void isHiddenBgView(boolean status);
    }

    public HomeMenuGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void addItem(View item, View.OnClickListener onClickListener) {
        item.setOnClickListener(onClickListener);
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
