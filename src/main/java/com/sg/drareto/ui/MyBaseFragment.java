/*
 * Fragment version of the base activity. onCreateView builds fragment_base with a loading bar and
 * a content area, adds the subclass's layout hidden, runs initContentView and then
 * initContentData, and returns the root. Title and keyboard calls cast the host to MyBaseActivity,
 * and waiting-dialog calls cast it to BaseActivity, so the host must be of those types.
 */
package com.sg.drareto.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class MyBaseFragment extends Fragment implements BaseInitial {

    private ProgressBar myLoadingBar;

    private LinearLayout contentLayout;// 内容布局

    protected View contentView;// 内容视图

    protected LayoutInflater myInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so its fields survive while
        // onCreateView rebuilds the views each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        // Assigned before the content layout is inflated below, which needs it.
        myInflater = LayoutInflater.from(getActivity());
        myLoadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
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
        ((MyBaseActivity) getActivity()).setTitleText(rid);
    }

    protected void setTitleText(String title) {
        ((MyBaseActivity) getActivity()).setTitleText(title);
    }

    /**
     * Searches only inside contentView, not the loading bar. It returns null when there is no
     * content layout or before onCreateView has run.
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

    protected void showLoadingView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        myLoadingBar.setVisibility(View.VISIBLE);
    }

    protected void hideKeyboardPanel(View view) {
        ((MyBaseActivity) getActivity()).hideKeyboardPanel(view);
    }

    protected void toggleKeyboardPanel() {
        ((MyBaseActivity) getActivity()).toggleKeyboardPanel();
    }

    /**
     * 等待提示框
     *
     * @param message 提示文本
     */
    protected void waitingShow(String... message) {
        if (this != null) {
            // The dialog call is skipped when getActivity returns null, as it does for a detached
            // fragment.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).waitingShow(message);
            }
        }
    }

    /**
     * 关闭等待提示框
     */
    protected void waitingDismiss() {
        if (this != null) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).waitingDismiss();
            }
        }
    }
}
