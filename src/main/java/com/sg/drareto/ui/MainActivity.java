package com.sg.drareto.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sg.drareto.events.PhotoViewShowListener;
import com.sg.drareto.events.ZanViewOnClickListener;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.action.ActionFavorRequest;
import com.sg.drareto.internal.impl.group.GroupMineRequest;
import com.sg.drareto.internal.impl.member.JPushBindRequest;
import com.sg.drareto.internal.impl.message.MessageUnreadRequest;
import com.sg.drareto.internal.impl.utils.AppIndexRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.action.ActionInfo;
import com.sg.drareto.model.group.GroupActionEvent;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.model.group.GroupWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLogoutEvent;
import com.sg.drareto.model.message.MessageUnreadWrapper;
import com.sg.drareto.model.utils.AppIndexInfo;
import com.sg.drareto.model.utils.AppIndexWrapper;
import com.sg.drareto.ui.action.ActionDetailActivity;
import com.sg.drareto.ui.action.ActionIndexActivity;
import com.sg.drareto.ui.feeling.FeelingIndexActivity;
import com.sg.drareto.ui.meaning.MeaningIndexActivity;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.ui.message.MessageMainActivity;
import com.sg.drareto.ui.moment.MomentIndexActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.LogUtil;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.vendor.homemenu.HomeMenuGroup;
import com.sg.drareto.vendor.homemenu.HomeMenuLayout;
import com.sg.drareto.views.CommonTypePopupWindowMain;
import com.sg.drareto.views.MyDialogTwoButton;
import com.sg.drareto.views.PhotoPopupWindow;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页Activity
 */
public class MainActivity extends BaseFragmentActivity implements HomeMenuGroup.HomeMenuListener, AMapLocationListener,
        PhotoViewShowListener, ZanViewOnClickListener, CommonTypePopupWindowMain.CommonTypeItemOnClickListener {

    private TextView messageNumText,titleText;
    private RelativeLayout menuBgLayout;
    private ListView listView;

    /**
     * The index of each icon here is the position used by the menu's switch, so this order must
     * match the case order in initHomeMenu.
     */
    private final static int[] HOME_DRAWABLES = {R.mipmap.home_icon_action,
                                                 R.mipmap.home_icon_feeling,
                                                 R.mipmap.home_icon_moment,
                                                 R.mipmap.home_icon_meaning,
                                                 R.mipmap.home_icon_mine};

    private LocationManagerProxy mLocationManagerProxy;
    private CommonTypePopupWindowMain commonTypePopupWindow;
    private PhotoPopupWindow photoPopupWindow;
    private MainListAdapter listAdapter;
    private int groupId;
    private String groupAvatar;
    private List<GroupInfo> groupInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.app_name);
        // Limits the title width, since it also shows the chosen group name.
        titleText.setMaxEms(Constants.GROUP_TITLE_MAX_EMS);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonTypePopupWindow();
            }
        });
        messageNumText = (TextView) findViewById(R.id.message_num_text);
        ImageView rightBtn = (ImageView) findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored member_info object means a member is logged in. Without it, the login
                // screen opens instead of messages.
                MemberInfo memberInfo = PreferencesUtils.getObject(MainActivity.this,"member_info");
                if(memberInfo != null){
                    Intent intent = new Intent(MainActivity.this,MessageMainActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        menuBgLayout = (RelativeLayout) findViewById(R.id.menu_bg_layout);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MineListData mineListData = (MineListData) parent.getItemAtPosition(position);
                // Only type 2 rows open a detail screen. Other row types ignore clicks.
                if(mineListData.getType() == 2){
                    // 行善详情
                    ActionInfo actionInfo = (ActionInfo) mineListData.getContent();
                    Intent intent = new Intent(MainActivity.this,ActionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("actionInfo",actionInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        listAdapter = new MainListAdapter(this);
        listAdapter.setShowListener(this);
        listAdapter.setZanViewOnClickListener(this);
        listView.setAdapter(listAdapter);

        final HomeMenuLayout menuLayout = (HomeMenuLayout) findViewById(R.id.home_menu_layout);
        initHomeMenu(menuLayout,HOME_DRAWABLES);

        menuBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.hideLayoutWithOnClick();
            }
        });

        // 定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Asks for location updates every 60 * 1000 = 60000 ms with a minimum distance of 15. The
        // first successful fix stops updates, so in practice only one location is saved per
        // launch.
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);

        // 判断是否为推送的返回页面
        Intent intent = getIntent();
        // 表示是从推送 返回 的
        if(intent.getStringExtra("push") != null){
            Intent messageIntent = new Intent(MainActivity.this,MessageMainActivity.class);
            String pushType = intent.getStringExtra("pushType");
            if(pushType != null){
                messageIntent.putExtra("type",pushType);
            }
            startActivity(messageIntent);
        }

        EventBus.getDefault().register(this);
        // Waits 1000 ms before reading the push registration ID. The handler holds the activity
        // only through a WeakReference, so a pending message does not keep a finished activity
        // alive. In that case the message does nothing.
        new JPushRegistrationHandler(this).sendEmptyMessageDelayed(1,1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three requests run again each time the activity returns to the foreground, so counts
        // and groups refresh after other screens.
        requestAppIndex();
        requestMessageUnread();
        // 我的群组
        requestGroupMine();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no more events reach this activity while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        stopLocation();
        if(commonTypePopupWindow != null){
            commonTypePopupWindow.unregisterEvent();
        }
        super.onDestroy();
    }

    /**
     * After logout, groupId returns to 0, so the next index request and header fall back to the
     * all-users view.
     */
    public void onEventMainThread(MemberLogoutEvent memberLogoutEvent){
        groupId = 0;
        // 退出登录
        titleText.setText(R.string.app_name);
    }

    /**
     * The avatar changes only if the group is found in the list loaded by requestGroupMine. If the
     * list is null or the id is absent, the previous avatar stays.
     */
    public void onEventMainThread(GroupActionEvent groupActionEvent){
        groupId = groupActionEvent.getGroupId();
        titleText.setText(groupActionEvent.getGroupName());
        if(groupInfoList != null){
            for(GroupInfo groupInfo : groupInfoList){
                if(groupInfo.getGroupId() == groupId){
                    groupAvatar = groupInfo.getAvatar();
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, and the activity finishes only through the exit
        // button.
        MyDialogTwoButton dialogTwoButton = new MyDialogTwoButton(this,null,"确定要退出应用吗?");
        dialogTwoButton.setOkBtnText("退出");
        dialogTwoButton.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTwoButton.cancel();
                MainActivity.this.finish();
            }
        });
        dialogTwoButton.show();
    }

    @Override
    public void showPhotoWithPosition(List<String> photosList, int position) {
        // The popup is built once and reused until it is dismissed. Dismissing clears the field,
        // so the next call builds a popup with the new photo list.
        if(photoPopupWindow == null){
            photoPopupWindow = new PhotoPopupWindow(-1, AppUtils.getWindowDisplayHeight(this),this,photosList);
            photoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    photoPopupWindow = null;
                }
            });
        }
        photoPopupWindow.showWithCustom(listView,position);
    }

    @Override
    public void zanViewOnClick(View zanView, TextView numView, int position) {
        MemberInfo memberInfo = PreferencesUtils.getObject(this,"member_info");
        if(memberInfo != null){
            // The position comes from the adapter, and the row content is cast to ActionInfo, so
            // this expects a type 2 row.
            MineListData mineListData = listAdapter.getItem(position);
            ActionInfo actionInfo = (ActionInfo) mineListData.getContent();
            requestActionFavorData((ImageView)zanView, numView, memberInfo, actionInfo);
        }else {
            Intent intent = new Intent(this,LoginActivity.class);
            // Logging in from a zan click is started for a result with request code 20004.
            startActivityForResult(intent, Constants.LOGIN_RESULT);
        }
    }

    @Override
    public void isHiddenBgView(boolean status) {
        // True shows the dim background behind the open menu, and false removes it from the
        // layout.
        if(status){
            menuBgLayout.setVisibility(View.VISIBLE);
        }else {
            menuBgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void commonTypeItemOnClick(GroupInfo groupInfo) {
        titleText.setText(groupInfo.getGroupName());
        // groupId and avatar are set before requestAppIndex, which reads both when it builds the
        // request and the header.
        groupId = groupInfo.getGroupId();
        groupAvatar = groupInfo.getAvatar();

        // 刷新首页
        requestAppIndex();
    }

    private void initHomeMenu(final HomeMenuLayout menuLayout, int[] itemDrawables) {
        int itemCount = itemDrawables.length;
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(this);
            item.setImageResource(itemDrawables[i]);
            // A final copy of the loop index, so each click listener keeps its own position.
            final int position = i;
            menuLayout.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dim background is hidden before any screen is opened.
                    MainActivity.this.menuBgLayout.setVisibility(View.GONE);
                    switch (position) {
                        case 0:
                            Intent actionIntent = new Intent(MainActivity.this,ActionIndexActivity.class);
                            startActivity(actionIntent);
                            break;
                        case 1:
                            Intent feelingIntent = new Intent(MainActivity.this,FeelingIndexActivity.class);
                            startActivity(feelingIntent);
                            break;
                        case 2:
                            Intent momentIntent = new Intent(MainActivity.this,MomentIndexActivity.class);
                            startActivity(momentIntent);
                            break;
                        case 3:
                            Intent meaningIntent = new Intent(MainActivity.this,MeaningIndexActivity.class);
                            startActivity(meaningIntent);
                            break;
                        case 4:
                            Intent intent = new Intent(MainActivity.this,NewMemberActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 实现定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 counts as success. Any other code, or a null location, only logs the error
        // and leaves updates running.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            // 定位成功回调信息，设置相关消息
            StringBuilder result = new StringBuilder();
            result
                    .append("纬度：" + amapLocation.getLatitude()
                            + "  经度：" + amapLocation.getLongitude() + "\n");
            result.append("精度：" + String.valueOf(amapLocation.getAccuracy()) + "\n");
            result.append("供应商：" + amapLocation.getProvider() + "\n");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(amapLocation.getTime());
            result.append("时间：" + df.format(date) + "\n");
            result.append("地址：" + amapLocation.getAddress() + "\n");
            result.append("国家：" + amapLocation.getCountry() + "\n");
            if (amapLocation.getProvince() == null) {
                result.append("null\n");
            } else {
                result.append("省份：" + amapLocation.getProvince() + "\n");
            }
            result.append("城市：" + amapLocation.getCity() + "\n");
            result.append("区(县)：" + amapLocation.getDistrict() + "\n");
            result.append("道路：" + amapLocation.getRoad() + "\n");
            result.append(amapLocation.getPoiName() + "\n");
            result.append("城市编码：" + amapLocation.getCityCode() + "\n");
            result.append("区域编码：" + amapLocation.getAdCode());
            // Longitude, latitude and city are stored in preferences before location stops, so
            // they stay readable after this activity's listener is removed.
            PreferencesUtils.saveValue(MainActivity.this, "longitude", amapLocation.getLongitude());
            PreferencesUtils.saveValue(MainActivity.this, "latitude", amapLocation.getLatitude());
            PreferencesUtils.saveValue(MainActivity.this, "city_name", amapLocation.getCity());
            LogUtil.logError(result.toString());
            // 停止定位
            stopLocation();
        } else {
            // 定位失败时，可以检查 errCode (错误码)
            Log.e("AmapErr", "Location ERR:" + (amapLocation != null
                    ? String.valueOf(amapLocation.getAMapException().getErrorCode()) : "null"));
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 销毁定位
     */
    public void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        // Cleared on every call, so a second call is a no-op. This lets both a successful fix and
        // onDestroy call stopLocation.
        mLocationManagerProxy = null;
    }

    private void showCommonTypePopupWindow(){
        // Created lazily on the first title click. onDestroy unregisters its events only if it was
        // created.
        if(commonTypePopupWindow == null){
            commonTypePopupWindow = new CommonTypePopupWindowMain(this,getString(R.string.app_name));
            commonTypePopupWindow.setCommonTypeItemOnClickListener(this);
        }
        commonTypePopupWindow.showWithAccess(titleText);
    }

    static class JPushRegistrationHandler extends Handler {
        private WeakReference<MainActivity> reference;

        public JPushRegistrationHandler(MainActivity activity) {
            reference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = reference.get();
            if(activity != null){
                // A blank registration ID is treated as null, so no bind request is sent with an
                // empty value.
                String registrationId = MyStringUtils.trimToNull(JPushInterface.getRegistrationID(activity));
                if(registrationId != null){
                    activity.requestPushBind(registrationId);
                }else {
                    LogUtil.logError("registrationId is null");
                }
            }
        }
    }

    private void requestPushBind(String registrationId){
        // The bind is sent only for a logged-in member, and its result and failure are ignored.
        MemberInfo memberInfo = PreferencesUtils.getObject(this,"member_info");
        if(memberInfo != null){
            JPushBindRequest request = new JPushBindRequest(new AbstractRequestCallBack() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(EntityWrapper response) {

                }
            },memberInfo);
            request.setRegistrationId(registrationId);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * 未读消息
     */
    private void requestMessageUnread(){
        // The request is sent even when memberInfo is null, that is, when no one is logged in.
        MemberInfo memberInfo = PreferencesUtils.getObject(this,"member_info");
        MessageUnreadRequest request = new MessageUnreadRequest(new AbstractRequestCallBack<MessageUnreadWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                messageNumText.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(MessageUnreadWrapper response) {
                if(response.isSuccess()){
                    MessageUnreadWrapper.MessageUnreadInfo messageUnreadInfo = response.getData();
                    // The badge shows notice plus system unread counts, and it is hidden when the
                    // total is 0, on a failed response, or on a network failure.
                    int messageNum = messageUnreadInfo.getNotice() + messageUnreadInfo.getSystem();
                    if(messageNum > 0){
                        messageNumText.setText(String.valueOf(messageNum));
                        messageNumText.setVisibility(View.VISIBLE);
                    }else {
                        messageNumText.setVisibility(View.GONE);
                    }
                }else {
                    messageNumText.setVisibility(View.GONE);
                }
            }
        },memberInfo);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 首页信息
     */
    private void requestAppIndex(){
        MemberInfo memberInfo = PreferencesUtils.getObject(this,"member_info");
        AppIndexRequest request = new AppIndexRequest(new AbstractRequestCallBack<AppIndexWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MainActivity.this);
            }

            @Override
            public void onResponse(AppIndexWrapper response) {
                if(response.isSuccess()){
                    AppIndexInfo appIndexInfo = response.getData();
                    if(appIndexInfo == null){
                        MyDialogUtils.showToast(MainActivity.this,"暂无数据");
                    }else {
                        // List order is: type 0 header, type 1 personal rank, type 3 title, one
                        // type 2 row per moving action, a type 4 group rank if the rank is
                        // non-empty, and a final type 5 row with null content. Item clicks and zan
                        // clicks cast the content of type 2 rows to ActionInfo.
                        List<MineListData> dataList = new ArrayList<MineListData>();
                        // 0 头部数据
                        List<Map<String, Object>> sourceList = new ArrayList<Map<String, Object>>();
                        // A positive groupId selects the group labels and adds the group avatar to
                        // each header map. Zero means no group is chosen, and the all-users labels
                        // are used with no avatar.
                        if(groupId > 0){
                            Map<String, Object> welldoingMap = new HashMap<String, Object>(2);
                            welldoingMap.put("titleName", "本群总善行");
                            welldoingMap.put("titleNum", appIndexInfo.getWelldoings());
                            welldoingMap.put("numUnit", "次");
                            welldoingMap.put("avatar",groupAvatar);
                            sourceList.add(welldoingMap);

                            Map<String, Object> userMap = new HashMap<String, Object>(2);
                            userMap.put("titleName", "本群善行大使");
                            userMap.put("titleNum", appIndexInfo.getUsers());
                            userMap.put("numUnit", "人");
                            userMap.put("avatar",groupAvatar);
                            sourceList.add(userMap);
                        }else {
                            Map<String, Object> welldoingMap = new HashMap<String, Object>(2);
                            welldoingMap.put("titleName", "全民总善行");
                            welldoingMap.put("titleNum", appIndexInfo.getWelldoings());
                            welldoingMap.put("numUnit", "次");
                            sourceList.add(welldoingMap);

                            Map<String, Object> userMap = new HashMap<String, Object>(2);
                            userMap.put("titleName", "全民善行大使");
                            userMap.put("titleNum", appIndexInfo.getUsers());
                            userMap.put("numUnit", "人");
                            sourceList.add(userMap);
                        }
                        dataList.add(new MineListData(0,sourceList));
                        // 1 个人
                        dataList.add(new MineListData(1,appIndexInfo.getUserRank()));
                        // 3 标题
                        if(groupId > 0){
                            dataList.add(new MineListData(3, "群组最感人的善行"));
                        }else {
                            dataList.add(new MineListData(3, "最感人的善行"));
                        }
                        // 2 感人善行
                        for(ActionInfo actionInfo : appIndexInfo.getWelldoingRank()){
                            dataList.add(new MineListData(2, actionInfo));
                        }
                        // 4 群组排行
                        if(appIndexInfo.getGroupRank() != null && !appIndexInfo.getGroupRank().isEmpty()){
                            dataList.add(new MineListData(4, appIndexInfo.getGroupRank()));
                        }
                        // The type 5 row always comes last and has no content.
                        dataList.add(new MineListData(5, null));
                        listAdapter.setGroupId(groupId);
                        listAdapter.setDataList(dataList);
                    }
                }else {
                    AppUtils.failureResponseUtils(response,MainActivity.this);
                }
            }

            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        },memberInfo);
        // The group id is read when the request is built. A value of 0 asks for the all-users
        // index.
        request.setGroupId(groupId);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 行善赞实现
     */
    private void requestActionFavorData(final ImageView zanImg, final TextView zanNumText, MemberInfo memberInfo, final ActionInfo actionInfo){
        ActionFavorRequest request = new ActionFavorRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MainActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if(response.isSuccess()){
                    MyDialogUtils.showToast(MainActivity.this, response.getMessage());
                    // The count is adjusted from the old flag, and the flag is flipped last. For
                    // example, 10 favors while favorited gives 9 with the normal icon, and the
                    // flag becomes false. Flipping the flag first would move the count the wrong
                    // way.
                    int favors = actionInfo.getFavors();
                    if(actionInfo.isFavorited()){
                        actionInfo.setFavors(favors - 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_normal);
                    }else {
                        actionInfo.setFavors(favors + 1);
                        zanImg.setImageResource(R.mipmap.icon_zan_selected);
                    }
                    actionInfo.setFavorited(!actionInfo.isFavorited());
                    zanNumText.setText(""+ actionInfo.getFavors());
                }else {
                    AppUtils.failureResponseUtils(response,MainActivity.this);
                }
            }

            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        },memberInfo);
        // Action 0 is sent when the post is already favorited and 1 when it is not. The response
        // handler reads isFavorited() again before flipping it, so its count change always matches
        // the action that was sent.
        if(actionInfo.isFavorited()){
            request.setAction(0);
        }else {
            request.setAction(1);
        }
        request.setTargetId(actionInfo.getPostId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    private void requestGroupMine(){
        MemberInfo memberInfo = PreferencesUtils.getObject(this,"member_info");
        if(memberInfo != null){
            GroupMineRequest request = new GroupMineRequest(new AbstractRequestCallBack<GroupWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(GroupWrapper response) {
                    if(response.isSuccess()){
                        if(response.getData() != null && response.getData().size() > 0){
                            // The list is replaced only by a non-empty result. An empty or failed
                            // response keeps the previous groups.
                            groupInfoList = response.getData();
                        }
                    }
                }
            },memberInfo);
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }
}
