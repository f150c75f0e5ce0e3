/*
 * Support-library version of the base fragment. onCreateView builds fragment_base, adds the
 * subclass layout hidden beside the loading bar, then calls initContentView and initContentData
 * before returning the root. Title, keyboard and waiting-dialog calls are passed on by casting the
 * host to MyBaseFragmentActivity, so each of them needs the fragment attached to such an activity.
 */
package com.sg.drareto.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class MyBaseFragmentV4 extends Fragment implements BaseInitial {

    private ProgressBar myLoadingBar;

    private LinearLayout contentLayout;// 内容布局

    protected View contentView;// 内容视图

    protected LayoutInflater myInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes: its fields persist while each
        // onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        myInflater = LayoutInflater.from(getActivity());
        myLoadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        // An id of -1 means no content. contentView then stays null, and findViewById returns null
        // for every id.
        if (getContentLayoutId() != -1) {
            contentView = myInflater.inflate(getContentLayoutId(), null);
            contentView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(contentView, layoutParams);
        }
        initContentView();
        initContentData();
        return rootView;
    }

    protected void setTitleText(int rid) {
        ((MyBaseFragmentActivity) getActivity()).setTitleText(rid);
    }

    protected void setTitleText(String title) {
        ((MyBaseFragmentActivity) getActivity()).setTitleText(title);
    }

    /**
     * Searches only the subclass content, so the id of the loading bar is not found here.
     */
    public View findViewById(int id) {
        return (contentView != null ? contentView.findViewById(id) : null);
    }

    protected void showContentView() {
        myLoadingBar.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content first, then shows the bar; showContentView reverses both.
     */
    protected void showLoadingView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        myLoadingBar.setVisibility(View.VISIBLE);
    }

    protected void hideKeyboardPanel(View view) {
        ((MyBaseFragmentActivity) getActivity()).hideKeyboardPanel(view);
    }

    protected void toggleKeyboardPanel() {
        ((MyBaseFragmentActivity) getActivity()).toggleKeyboardPanel();
    }

    /**
     * 等待提示框
     *
     * @param message 提示文本
     */
    protected void waitingShow(String... message) {
        ((MyBaseFragmentActivity) getActivity()).waitingShow(message);
    }

    /**
     * 关闭等待提示框
     */
    protected void waitingDismiss() {
        ((MyBaseFragmentActivity) getActivity()).waitingDismiss();
    }
}
