/*
 * Member fragment base whose onCreate only defers to MyBaseFragment, so its behavior is the same.
 */
package com.sg.drareto.ui;

import android.os.Bundle;

public abstract class MyBaseMemberFragment extends MyBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
