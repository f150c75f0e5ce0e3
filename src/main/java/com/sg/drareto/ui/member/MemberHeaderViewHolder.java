/*
 * A plain holder of public view fields for a member header and its four tab buttons, filled in by
 * other code.
 */
package com.sg.drareto.ui.member;

import android.widget.ImageView;
import android.widget.TextView;

public class MemberHeaderViewHolder {

	public ImageView headerImage;
    public ImageView genderImage;
    public TextView nicknameText;
    public TextView otherText;
    public TextView emptyText;
    public ImageView followImage;
    public TextView actionBtn;
    public TextView feelingBtn;
    public TextView momentBtn;
    public TextView messageBtn;

}
