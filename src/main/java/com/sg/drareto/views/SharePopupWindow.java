/*
 * Builds a bottom-anchored share menu for an Activity and forwards button taps to one callback as
 * integer codes. The constructor inflates the layout and registers itself as the click handler for
 * every button. showWithCustom dims the host window before showing the popup, and the dismiss
 * listener undoes that dimming. A listener must be set before a share, delete or home button is
 * tapped.
 */
package com.sg.drareto.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sg.drareto.ui.R;

import java.lang.ref.WeakReference;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	private ShareButtonOnClickListener shareButtonOnClickListener;
	private Button deleteBtn;
	private LinearLayout otherLayout;
	/**
	 * Held weakly so the popup does not keep the Activity alive; if it has been collected,
	 * showWithCustom shows nothing.
	 */
	private WeakReference<Activity> reference;

	public interface ShareButtonOnClickListener {
		/**
		 * 0-微博 1-微信 2-微信朋友圈 3-QQ 4-QQ空间 5-空 6-删除 7-回到首页
		 */
		void shareButtonOnClick(int shareType);
	}

	public SharePopupWindow(Activity activity) {
		super(activity);
		reference = new WeakReference<Activity>(activity);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popup_window_animation);
		setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
		// Runs on every dismissal, including outside touches and back presses, resetting the host
		// window alpha to 1.0 and clearing the dim flag that showWithCustom set.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.view_share_popup, null);
		setContentView(contentView);

		contentView.findViewById(R.id.share_weibo_btn).setOnClickListener(this);
		contentView.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
		contentView.findViewById(R.id.share_weixin_circle_btn).setOnClickListener(this);
		contentView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		contentView.findViewById(R.id.share_qzone_btn).setOnClickListener(this);
		// Container that hideOtherLayout removes from layout with GONE.
		otherLayout = (LinearLayout) contentView.findViewById(R.id.other_layout);
		deleteBtn = (Button) contentView.findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(this);
		contentView.findViewById(R.id.gohome_btn).setOnClickListener(this);
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the dimming is already restored when the callback runs;
		// cancel therefore just closes the popup.
		dismiss();
		switch (v.getId()) {
		case R.id.cancel_btn:
			break;
		case R.id.delete_btn:
			// Dereferences the listener without a null check, so setShareButtonOnClickListener
			// must have been called before this point.
			shareButtonOnClickListener.shareButtonOnClick(6);
			break;
		case R.id.gohome_btn:
			shareButtonOnClickListener.shareButtonOnClick(7);
			break;
		case R.id.share_weibo_btn:
			shareButtonOnClickListener.shareButtonOnClick(0);
			break;
		case R.id.share_weixin_btn:
			shareButtonOnClickListener.shareButtonOnClick(1);
			break;
		case R.id.share_weixin_circle_btn:
			shareButtonOnClickListener.shareButtonOnClick(2);
			break;
		case R.id.share_qq_btn:
			shareButtonOnClickListener.shareButtonOnClick(3);
			break;
		case R.id.share_qzone_btn:
			shareButtonOnClickListener.shareButtonOnClick(4);
			break;
		}
	}

	public void setShareButtonOnClickListener(ShareButtonOnClickListener shareButtonOnClickListener) {
		this.shareButtonOnClickListener = shareButtonOnClickListener;
	}

	public void hiddenDeleteBtn() {
		deleteBtn.setVisibility(View.GONE);
	}

	public void showDeleteBtn() {
		deleteBtn.setVisibility(View.VISIBLE);
	}

	public void hideOtherLayout() {
		otherLayout.setVisibility(View.GONE);
	}

	/**
	 * Lowers the host window alpha to 0.5 and adds the dim flag, then shows the popup at the
	 * bottom edge; the anchor view supplies only the window to attach to.
	 */
	public void showWithCustom(View view) {
		Activity activity = reference.get();
		if (activity != null) {
			WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
			layoutParams.alpha = 0.5f;
			activity.getWindow().setAttributes(layoutParams);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
}
