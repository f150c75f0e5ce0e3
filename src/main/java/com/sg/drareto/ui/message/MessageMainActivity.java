package com.sg.drareto.ui.message;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.group.GroupAcceptRequest;
import com.sg.drareto.internal.impl.group.GroupRejectRequest;
import com.sg.drareto.internal.impl.message.MessageNoticeRequest;
import com.sg.drareto.internal.impl.message.MessageSystemRequest;
import com.sg.drareto.internal.impl.message.MessageUnreadRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;
import com.sg.drareto.model.group.GroupActionEvent;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberLoginEvent;
import com.sg.drareto.model.message.MessageNoticeInfo;
import com.sg.drareto.model.message.MessageNoticeWrapper;
import com.sg.drareto.model.message.MessageSystemInfo;
import com.sg.drareto.model.message.MessageSystemWrapper;
import com.sg.drareto.model.message.MessageUnreadWrapper;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.group.GroupDetailActivity;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.NewHisMemberActivity;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;
import com.sg.drareto.views.MessageClickableSpan;
import com.sg.drareto.views.MyDialogEditText;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Message screen with two tabs, notices and system messages, that share one pull-to-refresh list
 * and one adapter. Each tab keeps its own page counter, and messageType decides which request a
 * pull gesture triggers.
 */
public class MessageMainActivity extends MyBaseActivity implements MessageClickableSpan.MessageOnClickListener, MessageListAdapter.MessageButtonOnClickListener {
    private RelativeLayout noticeLayout, systemLayout;
    private TextView noticeText, noticeNumText;
    private TextView systemText, systemNumText;
    private PullToRefreshListView myPullToRefreshListView; // 自定义ListView
    private MessageType messageType; // 消息类型
    private MessageListAdapter messageListAdapter; // 适配器
    /**
     * Pages are 1-based. A pull-up raises the counter before the request, and a failed request
     * lowers it again.
     */
    private int noticePage = 1, systemPage = 1; // 页码
    private static final int SIZE = 10; // 每页数据
    /**
     * Each request reads this flag when it is built and its callbacks keep that value. So it
     * must be set before the request is sent: false pairs waitingShow with waitingDismiss, true
     * pairs the pull gesture with onRefreshComplete.
     */
    private boolean isScrolling = false; // false 显示等待对话框，true 下拉刷新或上拉加载更多
    private MemberInfo memberInfo; // 用户信息

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_message_main;
    }

    @Override
    public void initContentView() {
        // 设置标题
        setTitleText(R.string.message_main_title);
        noticeLayout = (RelativeLayout) findViewById(R.id.notice_layout);
        noticeText = (TextView) findViewById(R.id.notice_text);
        noticeNumText = (TextView) findViewById(R.id.notice_num_text);
        systemLayout = (RelativeLayout) findViewById(R.id.system_layout);
        systemText = (TextView) findViewById(R.id.system_text);
        systemNumText = (TextView) findViewById(R.id.system_num_text);
        myPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        //  显示刷新时间
        myPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // The label shows the current date and time on every pull event. It is not the
                // time of the last successful load.
                String label = DateUtils.formatDateTime(MessageMainActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            }

        });
        // 下拉松开事件
        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (messageType == MessageType.NOTICE) {
                    // 如果选择刷新,就刷新列表第一页的数据
                    noticePage = 1;
                    isScrolling = true;
                    requestMessageNotice();
                } else {
                    systemPage = 1;
                    isScrolling = true;
                    requestMessageSystem();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request is sent. If the load fails, the callback
                // steps it back, so the next pull-up asks for the same page again. For example,
                // going from page 2 to 3 and failing leaves the counter at 2.
                if (messageType == MessageType.NOTICE) {
                    // 上拉加载下一页的数据
                    noticePage++;
                    isScrolling = true;
                    requestMessageNotice();
                } else {
                    systemPage++;
                    isScrolling = true;
                    requestMessageSystem();
                }
            }
        });
        // ListView 子项点击事件
        myPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof MessageNoticeInfo) {
                    MessageNoticeInfo messageNoticeInfo = (MessageNoticeInfo) object;
                } else {
                    MessageSystemInfo messageSystemInfo = (MessageSystemInfo) object;
                    int action = messageSystemInfo.getAction();
                    // Only system messages with an action below 4 open the detail screen on a row
                    // tap. Higher actions do nothing here.
                    if (action < 4) {
                        Intent intent = new Intent(MessageMainActivity.this, MessageDetailActivity.class);
                        intent.putExtra("title", messageSystemInfo.getTitle());
                        intent.putExtra("content", messageSystemInfo.getText());
                        startActivity(intent);
                    }
                }

            }
        });
        // Start with pull-down only. Pull-up is turned on only after a response reports more pages
        // than the current one.
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        messageListAdapter = new MessageListAdapter(this);
        messageListAdapter.setMessageButtonOnClickListener(this); // 按钮点击事件
        messageListAdapter.setMessageOnClickListener(this); // 昵称点击事件
        myPullToRefreshListView.setAdapter(messageListAdapter);
        // Registration is paired with the unregister in onDestroy. It lets this screen receive
        // MemberLoginEvent on the main thread.
        EventBus.getDefault().register(this); // 注册广播
        showContentView();
    }

    @Override
    public void initContentData() {
        String type = getIntent().getStringExtra("type"); // 显示消息类型
        // Only "0" or "1" opens the system tab. Any other value, including a missing extra, opens
        // the notice tab.
        if ("0".equals(type) || "1".equals(type)) {
            systemLayout.setSelected(true);
            messageType = MessageType.SYSTEM;
        } else {
            noticeLayout.setSelected(true);
            messageType = MessageType.NOTICE;
        }

        // 表态
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemLayout.setSelected(false);
                noticeLayout.setSelected(true);
                noticeNumText.setVisibility(View.GONE); // 红点消失
                // A tab switch restarts at page 1 and sets isScrolling to false, so a blocking
                // waiting dialog shows while the first page loads. The tab's badge is hidden at
                // once, before the request returns.
                isScrolling = false;
                messageType = MessageType.NOTICE;
                noticePage = 1; // 从第一页开始
                requestMessageNotice(); // 请求网络数据
            }
        });
        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setSelected(false);
                systemLayout.setSelected(true);
                systemNumText.setVisibility(View.GONE);
                isScrolling = false;
                messageType = MessageType.SYSTEM;
                systemPage = 1;
                requestMessageSystem();
            }
        });
        // Without a stored member nothing is requested here. The lists load later, when a
        // MemberLoginEvent arrives.
        memberInfo = PreferencesUtils.getObject(this, "member_info");
        if (memberInfo != null) {
            initialData();
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 监听登录是否成功事件
     *
     * @param memberLoginEvent
     */
    public void onEventMainThread(MemberLoginEvent memberLoginEvent) {
        // Reload the member because every request is built with it. isScrolling is set to true, so
        // this reload shows no waiting dialog and ends through onRefreshComplete.
        memberInfo = PreferencesUtils.getObject(this, "member_info");
        isScrolling = true;
        if (systemLayout.isSelected()) {
            requestMessageUnread();
            requestMessageSystem();
        } else {
            requestMessageUnread();
            requestMessageNotice();
        }
    }

    /**
     * 初始化数据
     */
    private void initialData() {
        if (systemLayout.isSelected()) {
            requestMessageUnread();
            requestMessageSystem();
        } else {
            requestMessageUnread();
            requestMessageNotice();
        }
    }

    /**
     * 按钮点击事件
     *
     * @param operationLayout
     * @param statusImage
     * @param messageNoticeInfo
     */
    @Override
    public void messageButtonOnClick(final View operationLayout, final ImageView statusImage, final MessageNoticeInfo messageNoticeInfo, int position, int operationType) {
        // Type 1 accepts directly. Any other value asks for a rejection reason first.
        if (operationType == 1) {
            requestGroupAccept(operationLayout, statusImage, messageNoticeInfo);
        } else {
            final MyDialogEditText dialog = new MyDialogEditText(this);
            final EditText contentEdit = dialog.getContentEdit();
            dialog.setOkOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the input is checked. A blank reason therefore
                    // shows a prompt and sends nothing, and the user has to tap the reject button
                    // again.
                    dialog.cancel();
                    String content = MyStringUtils.trimToNull(contentEdit.getText().toString());
                    if (content == null) {
                        MyDialogUtils.showDialogWithOneButton(MessageMainActivity.this, null, "请输入内容", null).show();
                    } else {
                        requestGroupReject(operationLayout, statusImage, messageNoticeInfo, content);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void messageOnClick(Object object) {
        if (object instanceof MessageNoticeInfo) {
            MessageNoticeInfo messageNoticeInfo = (MessageNoticeInfo) object;
            // Action 1 opens the sender as a group and action 3 opens the sender as a member. Any
            // other notice action does nothing.
            if (messageNoticeInfo.getAction() == 1) {
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra("group_id", messageNoticeInfo.getSenderId());
                startActivity(intent);
            } else if (messageNoticeInfo.getAction() == 3) {
                Intent intent = new Intent(this, NewHisMemberActivity.class);
                intent.putExtra("user_id", messageNoticeInfo.getSenderId());
                startActivity(intent);
            }
        } else {
            MessageSystemInfo messageSystemInfo = (MessageSystemInfo) object;
            int action = messageSystemInfo.getAction();
            // Actions 4 and 5 both close this screen. For action 5 the GroupActionEvent is posted
            // before finish(), carrying the sender id and title.
            if (action == 4 || action == 5) {
                if (action == 5) {
                    EventBus.getDefault().post(new GroupActionEvent(messageSystemInfo.getSenderId(), messageSystemInfo.getTitle()));
                }
                finish();
            }
        }
    }

    /**
     * 获取未读信息
     */
    private void requestMessageUnread() {
        // This request has no onBefore or onAfter, so it shows no waiting dialog. A failure still
        // shows the failure message.
        MessageUnreadRequest request = new MessageUnreadRequest(new AbstractRequestCallBack<MessageUnreadWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MessageMainActivity.this);
            }

            @Override
            public void onResponse(MessageUnreadWrapper response) {
                if (response.isSuccess()) {
                    MessageUnreadWrapper.MessageUnreadInfo messageUnreadInfo = response.getData();
                    // A badge appears only for a count above zero and only on the tab that is not
                    // selected. The selected tab's badge is left as it was.
                    if (messageUnreadInfo.getNotice() > 0) {
                        if (!noticeLayout.isSelected()) {
                            noticeNumText.setText(String.valueOf(messageUnreadInfo.getNotice()));
                            noticeNumText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (messageUnreadInfo.getSystem() > 0) {
                        if (!systemLayout.isSelected()) {
                            systemNumText.setText(String.valueOf(messageUnreadInfo.getSystem()));
                            systemNumText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, memberInfo);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 消息列表
     */
    private void requestMessageNotice() {
        final boolean scrolling = isScrolling;
        MessageNoticeRequest request = new MessageNoticeRequest(new AbstractRequestCallBack<MessageNoticeWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (scrolling) {
                    myPullToRefreshListView.onRefreshComplete(); //下拉刷新
                } else {
                    waitingDismiss(); //请等待对话框消失
                }
                // 如果获取数据失败，页码减1，还是当前页码
                if (noticePage > 1) {
                    noticePage--;
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                MyDialogUtils.showRequestFailure(MessageMainActivity.this); //加载数据失败
            }

            @Override
            public void onResponse(MessageNoticeWrapper response) {
                if (scrolling) {
                    myPullToRefreshListView.onRefreshComplete(); //下拉刷新
                } else {
                    waitingDismiss(); //请等待对话框消失
                }
                // A late reply for the tab that is no longer selected must not replace its list.
                if (messageType != MessageType.NOTICE) {
                    return;
                }
                if (response.isSuccess()) {
                    ListDataInfo<MessageNoticeInfo> listDataInfo = response.getData();
                    // Only page 1 is passed with the flag set to true. This covers a refresh, a
                    // tab switch and a reload after login, since each of these resets the counter
                    // to 1 first.
                    messageListAdapter.setDataList(listDataInfo.getItems(), noticePage == 1);
                    // Pull-up is enabled only while pages remain. On page 2 of 3 both directions
                    // are allowed, and on page 3 of 3 only pull-down is. An empty result with 0
                    // total pages also leaves only pull-down.
                    if (noticePage < listDataInfo.getTotalPages()) {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // 如果获取数据失败，页码减1，还是当前页码
                    if (noticePage > 1) {
                        noticePage--;
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(response, MessageMainActivity.this);
                }
            }

            @Override
            public void onBefore() {
                if (!scrolling) {
                    waitingShow(); //请等待对话框正在显示
                }
            }
        }, memberInfo);
        // The page is read when the request is built, after the caller has already updated the
        // counter.
        request.setPage(noticePage);
        request.setSize(SIZE);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 消息列表
     */
    private void requestMessageSystem() {
        final boolean scrolling = isScrolling;
        MessageSystemRequest request = new MessageSystemRequest(new AbstractRequestCallBack<MessageSystemWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (scrolling) {
                    myPullToRefreshListView.onRefreshComplete(); //下拉刷新
                } else {
                    waitingDismiss(); //请等待对话框消失
                }
                // 如果获取数据失败，页码减1，还是当前页码
                if (systemPage > 1) {
                    systemPage--;
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                MyDialogUtils.showRequestFailure(MessageMainActivity.this); //加载数据失败
            }

            @Override
            public void onResponse(MessageSystemWrapper response) {
                if (scrolling) {
                    myPullToRefreshListView.onRefreshComplete(); //下拉刷新
                } else {
                    waitingDismiss(); //请等待对话框消失
                }
                // A late reply for the tab that is no longer selected must not replace its list.
                if (messageType != MessageType.SYSTEM) {
                    return;
                }
                if (response.isSuccess()) {
                    ListDataInfo<MessageSystemInfo> listDataInfo = response.getData();
                    messageListAdapter.setDataList(listDataInfo.getItems(), systemPage == 1);
                    if (systemPage < listDataInfo.getTotalPages()) {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // 如果获取数据失败，页码减1，还是当前页码
                    if (systemPage > 1) {
                        systemPage--;
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    AppUtils.failureResponseUtils(response, MessageMainActivity.this);
                }
            }

            @Override
            public void onBefore() {
                if (!scrolling) {
                    waitingShow(); //请等待对话框正在显示
                }
            }
        }, memberInfo);
        request.setPage(systemPage);
        request.setSize(SIZE);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 通过
     *
     * @param operationLayout
     * @param statusImage
     * @param messageNoticeInfo
     */
    private void requestGroupAccept(final View operationLayout, final ImageView statusImage, final MessageNoticeInfo messageNoticeInfo) {
        GroupAcceptRequest request = new GroupAcceptRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MessageMainActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    // After a successful accept, the state of the shown item is set to 2. The
                    // agree icon replaces the operation buttons, and the group detail screen opens
                    // for the sender id.
                    messageNoticeInfo.setState(2);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.message_status_agree);
                    MyDialogUtils.showToast(MessageMainActivity.this, response.getMessage());
                    operationLayout.setVisibility(View.GONE);

                    Intent intent = new Intent(MessageMainActivity.this, GroupDetailActivity.class);
                    intent.putExtra("group_id", messageNoticeInfo.getSenderId());
                    startActivity(intent);
                } else {
                    AppUtils.failureResponseUtils(response, MessageMainActivity.this);
                }
            }

            // Accept and reject always show the waiting dialog, whatever the value of isScrolling.
            // They close it in onAfter.
            @Override
            public void onBefore() {
                waitingShow();
            }

            @Override
            public void onAfter() {
                waitingDismiss();
            }
        }, memberInfo);
        // The group id for an accept is read from the extra map under "groupId" and cast to
        // String.
        request.setGroupId((String) messageNoticeInfo.getExtra().get("groupId"));
        request.setApplyId(messageNoticeInfo.getId());
        OkHttpClientManager.getInstance().doRequest(request);
    }

    /**
     * 拒绝
     *
     * @param operationLayout
     * @param statusImage
     * @param messageNoticeInfo
     */
    private void requestGroupReject(final View operationLayout, final ImageView statusImage, final MessageNoticeInfo messageNoticeInfo, String content) {
        GroupRejectRequest request = new GroupRejectRequest(new AbstractRequestCallBack<EntityWrapper>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MyDialogUtils.showRequestFailure(MessageMainActivity.this);
            }

            @Override
            public void onResponse(EntityWrapper response) {
                if (response.isSuccess()) {
                    // After a successful reject, the state of the shown item is set to 3, the
                    // buttons are hidden and the refuse icon is shown. No screen is opened.
                    messageNoticeInfo.setState(3);
                    MyDialogUtils.showToast(MessageMainActivity.this, response.getMessage());
                    operationLayout.setVisibility(View.GONE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.message_status_refuse);
                } else {
                    AppUtils.failureResponseUtils(response, MessageMainActivity.this);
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
        }, memberInfo);
        request.setGroupId(messageNoticeInfo.getSenderId());
        request.setApplyId(messageNoticeInfo.getId());
        request.setReason(content);
        OkHttpClientManager.getInstance().doRequest(request);
    }

    public enum MessageType {
        NOTICE(0), SYSTEM(1);
        private int mIntValue;

        MessageType(int modeInt) {
            mIntValue = modeInt;
        }
    }
}
