/*
 * Shows one page of the main header: an avatar image, a title, a number and its unit. newInstance
 * packs the four values into the fragment's arguments, and onCreateView reads them back every time
 * it builds the view, fills the inflated layout and falls back to a bundled icon when no avatar
 * URL is given. updateTextView may be called before or after the view exists. It stores the values
 * in the fields and the arguments, and refreshes only the views that have already been found.
 */
package com.sg.drareto.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.utils.ImageOptionsFactory;

public class MainHeaderFragment extends Fragment {

    /**
     * Last values shown on this page. They are filled from the arguments in onCreateView or set
     * directly by updateTextView.
     */
    private String titleName;
    private int titleNum;
    private String numUnit;
    private String avatar;

    /**
     * These view references stay null until onCreateView has run, which is why updateTextView
     * checks each one before touching it.
     */
    private ImageView headerImage;
    private TextView quanmingText;
    private TextView numText;
    private TextView numUnitText;

    public static MainHeaderFragment newInstance(String titleName, int titleNum, String numUnit, String avatar) {
        MainHeaderFragment headerFragment = new MainHeaderFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title_name", titleName);
        bundle.putInt("title_num", titleNum);
        bundle.putString("num_unit", numUnit);
        // A null avatar is left out of the bundle, so the later getString returns null and the
        // default icon is shown.
        if (avatar != null) {
            bundle.putString("avatar_url", avatar);
        }

        headerFragment.setArguments(bundle);

        return headerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.view_main_header, container, false);
        Bundle bundle = getArguments();
        // Arguments are null only when the fragment was built without newInstance. The fields then
        // keep their defaults: null strings and 0.
        if (bundle != null) {
            titleName = bundle.getString("title_name");
            titleNum = bundle.getInt("title_num");
            numUnit = bundle.getString("num_unit");
            avatar = bundle.getString("avatar_url");
        }

        headerImage = (ImageView) rootView.findViewById(R.id.header_img);
        quanmingText = (TextView) rootView.findViewById(R.id.quanming_text);
        numText = (TextView) rootView.findViewById(R.id.num_text);
        numUnitText = (TextView) rootView.findViewById(R.id.num_unit_text);

        // A non-null URL is loaded asynchronously by the shared ImageLoader with the header
        // display options. Otherwise the bundled head icon is set directly.
        if (avatar != null) {
            ImageLoader.getInstance().displayImage(avatar, headerImage, ImageOptionsFactory.getHeaderOptions());
        } else {
            headerImage.setImageResource(R.mipmap.icon_index_head);
        }
        quanmingText.setText(titleName);
        // The count is shown as plain decimal text. For example, 42 becomes "42".
        numText.setText(String.valueOf(titleNum));
        numUnitText.setText(numUnit);

        return rootView;
    }

    public void updateTextView(String titleName, int titleNum, String numUnit, String avatar) {
        this.titleName = titleName;
        this.titleNum = titleNum;
        this.numUnit = numUnit;
        this.avatar = avatar;
        // Written to the arguments too, so a view that onCreateView builds again shows these values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("title_name", titleName);
            bundle.putInt("title_num", titleNum);
            bundle.putString("num_unit", numUnit);
            // Unlike newInstance, this stores a null avatar as a null entry, which getString also
            // reads back as null.
            bundle.putString("avatar_url", avatar);
        }

        // Before onCreateView has run, all four checks fail and only the fields and arguments
        // change. The next onCreateView then shows the new values.
        if (quanmingText != null) {
            quanmingText.setText(this.titleName);
        }

        if (numText != null) {
            numText.setText(String.valueOf(this.titleNum));
        }

        if (numUnitText != null) {
            numUnitText.setText(this.numUnit);
        }

        if (headerImage != null) {
            // This is the same avatar-or-default choice as onCreateView, so a page switched from a
            // URL to null gets the default icon back.
            if (this.avatar != null) {
                ImageLoader.getInstance().displayImage(this.avatar, headerImage, ImageOptionsFactory.getHeaderOptions());
            } else {
                headerImage.setImageResource(R.mipmap.icon_index_head);
            }
        }

    }

}
