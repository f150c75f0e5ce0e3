/*
 * Plain Activity base that passes itself to AppManager's addActivity in onCreate and to
 * finishActivity in finish, and owns at most one waiting dialog that cannot be cancelled.
 * waitingShow builds and shows that dialog unless one is already showing, waitingDismiss closes it
 * and clears the reference, and onDestroy calls waitingDismiss. It also offers helpers to hide or
 * toggle the soft keyboard.
 */
package com.sg.drareto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.LogUtil;
import com.sg.drareto.utils.MyDialogUtils;

public class BaseActivity extends Activity{

    protected LayoutInflater myInflater;

    private Dialog waitingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myInflater = LayoutInflater.from(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void onBackPressed() {
        LogUtil.logError("onBackPressed");
        finish();
    }

    @Override
    public void finish() {
        LogUtil.logError("finish");
        // AppManager is told before super.finish, so every path that ends in finish reaches it,
        // whether back press or a direct call.
        AppManager.getInstance().finishActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A waiting dialog still showing would outlive this activity's window.
        waitingDismiss();
        super.onDestroy();
    }

    /**
     * 显示等待框
     */
    public void waitingShow(String...message){
        // A dialog that exists but is no longer showing is replaced by a new one rather than shown
        // again.
        if(waitingDialog != null && waitingDialog.isShowing()){
            //正在显示，啥都不干
        } else {
            // Only the first message is used; a null array or a call with no arguments passes null
            // as the text.
            if(message == null || message.length == 0){
                waitingDialog = MyDialogUtils.createWaitingDialog(this, null);
            }else {
                waitingDialog = MyDialogUtils.createWaitingDialog(this, message[0]);
            }
            // Back presses and outside touches cannot close the dialog, so only waitingDismiss or
            // onDestroy removes it.
            waitingDialog.setCancelable(false);
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.show();
        }
    }

    /**
     * 隐藏等待框
     */
    public void waitingDismiss(){
        if(waitingDialog != null){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboardPanel(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // v supplies only the window token; flag 0 adds no hide conditions.
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    /**
     * 显示/隐藏软键盘
     */
    protected void toggleKeyboardPanel(){
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS as the hide flag, a keyboard shown with SHOW_FORCED is not hidden
        // by this toggle.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
