/*
 * Shows a settings list built from a fixed row array, measures and clears the app's external cache
 * folder on background tasks, and signs the member out. initContentView builds the adapter and
 * maps clicked positions to other screens, the clear-cache dialog or logout, while initContentData
 * starts the size count. The shared fileSizeString field links the tasks to the adapter: each task
 * writes it on the UI thread, then notifies the adapter so the cache row redraws. Logout sends the
 * push registration ID with the request and, on success, removes the stored member info and moves
 * on to the login screen.
 */
package com.sg.drareto.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.member.LogoutRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.group.GroupPopupEvent;
import com.sg.drareto.model.member.MemberLogoutEvent;
import com.sg.drareto.ui.MainActivity;
import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.AppManager;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.MyDialogTwoButton;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class SettingsIndexActivity extends MyBaseMemberActivity {
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_settings_index;
    }

    /**
     * Row view types that double as ListView view-type indexes, so each must stay within
     * 0..TYPE_COUNT-1, and TYPE_COUNT must equal the number of distinct types (5).
     */
    public static final int TYPE_TEXT_1 = 0;
    public static final int TYPE_TEXT_2 = 1;
    public static final int TYPE_TEXT_3 = 2;
    public static final int TYPE_EMPTY_1 = 3;
    public static final int TYPE_EMPTY_2 = 4;
    public static final int TYPE_COUNT = 5;
    /**
     * Text for the cache row; it stays null until the first size count finishes, and while null
     * the row shows its placeholder text.
     */
    private String fileSizeString;
    @Override
    public void initContentView() {
        setTitleText(R.string.setting_title);
        // Read once here and captured by the click listener, so logout sends the ID as it was when
        // the screen was built.
        final String registrationId = MyStringUtils.trimToNull(JPushInterface.getRegistrationID(this));
        myListAdapter = new MyListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(myListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions follow the entries of dataArray
                switch (position){
                    // Spacer positions 0, 3 and 7 have no case, and isEnabled already keeps them
                    // from being clicked.
                    case 1:{
                        Intent intent = new Intent(SettingsIndexActivity.this,MessageSettingActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2:{
                        showClearCacheDialog();
                        break;
                    }
                    case 4:{
                        Intent intent = new Intent(SettingsIndexActivity.this,ReportSendActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 5:{
                        Intent intent = new Intent(SettingsIndexActivity.this,AppQrcodeActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 6:{
                        Intent intent = new Intent(SettingsIndexActivity.this,AboutUsActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 8:{
                        requestLogout(registrationId);
                        break;
                    }
                }
            }
        });
        showContentView();
    }

    @Override
    public void initContentData() {
        // The adapter keeps showing the placeholder until this task's onPostExecute stores the
        // result and redraws the list.
        new ComputeCacheTask().execute();
    }

    private void requestLogout(String registrationId){
        // Both the failure and response paths call waitingDismiss, so every outcome closes the
        // indicator opened here.
        waitingShow();
        LogoutRequest request = new LogoutRequest(new AbstractRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                waitingDismiss();
                MyDialogUtils.showRequestFailure(SettingsIndexActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                waitingDismiss();
                if(response.isSuccess()){
                    // On success the stored member info is removed before the two events are
                    // posted, the stack goes back to MainActivity and LoginActivity opens with
                    // isGoMemberCenter set.
                    PreferencesUtils.remove(SettingsIndexActivity.this,"member_info");
                    MyDialogUtils.showToast(SettingsIndexActivity.this,response.getMessage());
                    EventBus.getDefault().post(new GroupPopupEvent());
                    EventBus.getDefault().post(new MemberLogoutEvent());
                    AppManager.getInstance().gotoActivity(MainActivity.class);
                    Intent intent = new Intent(SettingsIndexActivity.this,LoginActivity.class);
                    intent.putExtra("isGoMemberCenter",true);
                    startActivity(intent);
                }else{
                    AppUtils.failureResponseUtils(response, SettingsIndexActivity.this);
                }
            }
        },memberInfo);
        // Set before doRequest so the ID goes out with the logout call.
        request.setRegistrationId(registrationId);
        OkHttpClientManager.getInstance().doRequest(request);

    }

    /**
     * Deletes every file under the external cache folder, recursing into subfolders, while the
     * folders themselves are kept. onPreExecute and onPostExecute run on the UI thread and handle
     * the indicator and adapter, while deletion runs on a worker thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPostExecute(String s) {
            // Sets the row to a zero size directly; no new count is run after clearing.
            fileSizeString = "0.0MB";
            myListAdapter.notifyDataSetChanged();
            waitingDismiss();
        }

        @Override
        protected void onPreExecute() {
            waitingShow();
        }

        @Override
        protected String doInBackground(Void... params) {
            File mainFile = new File(AppUtils.getMainExternalCacheDir(SettingsIndexActivity.this));
            clearFile(mainFile);
            return null;
        }

        private void clearFile(File parentFile){
            File[] fileArray = parentFile.listFiles();
            // null when the folder is missing or cannot be listed: nothing to clear there.
            if(fileArray == null){
                return;
            }
            for(File subFile : fileArray){
                if(subFile.isDirectory()){
                    clearFile(subFile);
                }else{
                    // A file that cannot be removed is left in place and the loop goes on to the
                    // next entry.
                    subFile.delete();
                }
            }
        }

    }
    /**
     * Sums the byte sizes of all files under the external cache folder on a worker thread and
     * passes a megabyte string to the UI thread.
     */
    class ComputeCacheTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPostExecute(String s) {
            fileSizeString = s;
            myListAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(Void... params) {
            File mainFile = new File(AppUtils.getMainExternalCacheDir(SettingsIndexActivity.this));
            long allFileSize =  computeFileSize(mainFile);
            // Bytes become megabytes (1024*1024) rounded to two decimals: 1,500,000 bytes gives
            // 150,000,000/1,048,576 ≈ 143.05, which rounds to 143 and then divides by 100 to 1.43,
            // shown as "1.43MB". Whole values print with one decimal, so 5,242,880 bytes gives
            // "5.0MB".
            float allSize = (float)(Math.round(allFileSize*100.0/1024.0/1024.0))/100;
            return allSize+"MB";
        }

        private long computeFileSize(File parentFile){
            long size = 0;
            File[] fileArray = parentFile.listFiles();
            // null when the folder is missing or cannot be listed: it adds nothing.
            if(fileArray == null){
                return size;
            }
            for(File subFile : fileArray){
                if(subFile.isDirectory()){
                    size += computeFileSize(subFile);
                }else{
                    // Only file lengths are counted; a folder entry adds nothing beyond what its
                    // contents add.
                    size +=subFile.length();
                }
            }
            return size;
        }

    }
    private void showClearCacheDialog(){
        // The clear task starts only from the OK button, and the dialog is dismissed before the
        // task starts.
        final MyDialogTwoButton myDialog = new MyDialogTwoButton(this,null,getString(R.string.clear_cache_warn));
        myDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                new ClearCacheTask().execute();
            }
        });
        myDialog.show();
    }

    private MyListAdapter myListAdapter;


    /**
     * onItemClick's position cases depend on this row order, so inserting or moving a row shifts
     * every later position and the switch must change with it. Null content appears only on spacer
     * rows, whose views never read it.
     */
    private MineListData[] dataArray = {
            new MineListData(SettingsIndexActivity.TYPE_EMPTY_1,null),
            new MineListData(SettingsIndexActivity.TYPE_TEXT_1,"消息设置"),
            new MineListData(SettingsIndexActivity.TYPE_TEXT_2,"清理缓存"),
            new MineListData(SettingsIndexActivity.TYPE_EMPTY_1,null),
            new MineListData(SettingsIndexActivity.TYPE_TEXT_1,"意见反馈"),
            new MineListData(SettingsIndexActivity.TYPE_TEXT_1,"善·行二维码"),
            new MineListData(SettingsIndexActivity.TYPE_TEXT_1,"关于善·行"),
            new MineListData(SettingsIndexActivity.TYPE_EMPTY_2,null),
            new MineListData(SettingsIndexActivity.TYPE_TEXT_3,"退出登录")
    };

    static class HeaderViewHolder {
        ImageView headerImage;

    }

    /**
     * Holds the views of one text row and is stored in the row view's tag, so recycled views skip
     * the findViewById lookups.
     */
    static class TextViewHolder {
        TextView leftText;
        TextView rightText;
        ImageView arrowImage;

    }


    /**
     * Holds the centered title of the logout row.
     */
    static class LogoutViewHolder {
        TextView titleText;
    }

    class MyListAdapter extends ArrayAdapter<MineListData> {
        public MyListAdapter(Context context) {
            // Because getView is overridden, ArrayAdapter never inflates the -1 resource; count
            // and items come from dataArray, and the adapter's own list stays empty.
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataArray.length;
        }

        @Override
        public MineListData getItem(int position) {
            return dataArray[position];
        }

        /**
         * Returns the row's type constant, and ListView uses it to hand back only recycled views
         * of that same type.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return SettingsIndexActivity.TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);
            // Spacer rows return false, so the ListView ignores taps on them.
            return type != SettingsIndexActivity.TYPE_EMPTY_1 && type != SettingsIndexActivity.TYPE_EMPTY_2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MineListData mineListData = dataArray[position];
            int type = mineListData.getType();
            TextViewHolder textViewHolder;
            LogoutViewHolder logoutViewHolder;
            switch (type) {
                case SettingsIndexActivity.TYPE_TEXT_1: {
                    // Since recycling is per type, a non-null convertView here was built in this
                    // same branch and carries a TextViewHolder tag.
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_text_item, parent, false);
                        textViewHolder = new TextViewHolder();
                        textViewHolder.leftText = (TextView) convertView.findViewById(R.id.left_text);
                        textViewHolder.rightText = (TextView) convertView.findViewById(R.id.right_text);
                        // Only TYPE_TEXT_1 rows fill arrowImage. In TYPE_TEXT_2 holders it stays
                        // null.
                        textViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
                        convertView.setTag(textViewHolder);
                    } else {
                        textViewHolder = (TextViewHolder) convertView.getTag();
                    }
                    // Rows of this type hold a non-null string in dataArray, so toString is not
                    // called on null.
                    textViewHolder.leftText.setText(mineListData.getContent().toString());
                    break;
                }
                case SettingsIndexActivity.TYPE_TEXT_2: {
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_setting_text_02_item, parent, false);
                        textViewHolder = new TextViewHolder();
                        textViewHolder.leftText = (TextView) convertView.findViewById(R.id.left_text);
                        textViewHolder.rightText = (TextView) convertView.findViewById(R.id.right_text);
                        convertView.setTag(textViewHolder);
                    } else {
                        textViewHolder = (TextViewHolder) convertView.getTag();
                    }
                    textViewHolder.leftText.setText(mineListData.getContent().toString());
                    // The right text reads fileSizeString, so this row picks up each new value
                    // whenever a cache task calls notifyDataSetChanged.
                    if(fileSizeString == null){
                        textViewHolder.rightText.setText("正在计算..");
                    }else{
                        textViewHolder.rightText.setText(fileSizeString);
                    }
                    break;
                }
                case SettingsIndexActivity.TYPE_TEXT_3: {
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_singletext_center_item, parent, false);
                        logoutViewHolder = new LogoutViewHolder();
                        logoutViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                        convertView.setTag(logoutViewHolder);
                    } else {
                        logoutViewHolder = (LogoutViewHolder) convertView.getTag();
                    }
                    String message = (String) mineListData.getContent();
                    logoutViewHolder.titleText.setText(message);
                    break;
                }
                case SettingsIndexActivity.TYPE_EMPTY_1: {
                    if (convertView == null) {
                        // Spacer rows have nothing to bind, so a recycled view is returned
                        // unchanged.
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                    }
                    break;
                }
                case SettingsIndexActivity.TYPE_EMPTY_2: {
                    if (convertView == null) {
                        convertView = myInflater.inflate(R.layout.view_member_info_empty_item, parent, false);
                        // The height is overridden only when the view is inflated, and recycled
                        // TYPE_EMPTY_2 views keep it. The value is in pixels, so the on-screen
                        // size varies with screen density.
                        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                        layoutParams.height = 160;
                        convertView.setLayoutParams(layoutParams);
                    }
                    break;
                }
            }
            return convertView;
        }
    }
}
