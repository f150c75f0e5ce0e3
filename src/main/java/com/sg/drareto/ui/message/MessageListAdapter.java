/*
 * Adapts a mixed list of MessageNoticeInfo and MessageSystemInfo objects to two row layouts: a
 * notice layout with avatar, time, body, agree and refuse buttons and a status icon, and a text
 * layout with a title and an HTML body. getItemViewType picks the layout from the object's class
 * and, for system messages, from its action value. getView then chooses the body text, button
 * visibility and status icon from the action and state fields. Button taps go to a
 * MessageButtonOnClickListener, and taps on the link suffix go through MessageClickableSpan to a
 * MessageOnClickListener. The owner sets both listeners and loads rows through setDataList.
 */
package com.sg.drareto.ui.message;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.message.MessageNoticeInfo;
import com.sg.drareto.model.message.MessageSystemInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyDateUtils;
import com.sg.drareto.views.MessageClickableSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 * <p>
 * Filename:    MessageListAdapter
 */
public class MessageListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater layoutInflater;
    /**
     * Holds only MessageNoticeInfo or MessageSystemInfo instances; any other type fails the cast
     * in getItemViewType.
     */
    private List<Object> dataList = new ArrayList<>();

    /**
     * Color applied to the tappable link suffix that is appended to some messages.
     */
    private int clickColor;

    public MessageListAdapter(Context context) {
        // getView is overridden and inflates its own layouts, so the -1 resource id is not used
        // for rows.
        super(context, -1);

        layoutInflater = LayoutInflater.from(context);

        clickColor = context.getResources().getColor(R.color.color_header_bg);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * 提示消息类型
     */
    public static final int TYPE_NOTICE = 0;

    /**
     * 系统消息类型
     */
    public static final int TYPE_SYSTEM_TEXT = 1;

    /**
     * ListView requires every value returned by getItemViewType to be below this count.
     */
    public static final int TYPE_COUNT = 3;

    @Override
    public int getItemViewType(int position) {

        // The class decides first. Every notice uses the notice layout, while a system message
        // uses it only for actions 4 and 5, which get a link suffix. All other system messages use
        // the text layout.
        Object object = dataList.get(position);
        if (object instanceof MessageNoticeInfo) {
            return TYPE_NOTICE;
        } else {
            MessageSystemInfo messageSystemInfo = (MessageSystemInfo) object;
            // 系统消息中带跳转链接的使用提示消息布局
            if (messageSystemInfo.getAction() == 4 || messageSystemInfo.getAction() == 5) {
                return TYPE_NOTICE;
            } else {
                return TYPE_SYSTEM_TEXT;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both layouts share MessageViewHolder. The notice layout fills every field except
        // titleText, while the text layout fills only the avatar, name, time, title and content
        // fields.
        View view = convertView;
        MessageViewHolder viewHolder;
        Object object = dataList.get(position);
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {

            case TYPE_NOTICE:
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.view_message_list_item, parent, false);

                    viewHolder = new MessageViewHolder();

                    viewHolder.headerImage = (ImageView) view.findViewById(R.id.header_img);
                    viewHolder.nicknameText = (TextView) view.findViewById(R.id.nickname_text);
                    viewHolder.postTimeText = (TextView) view.findViewById(R.id.post_time_text);
                    viewHolder.contentText = (TextView) view.findViewById(R.id.content_text);
                    viewHolder.operationLayout = (RelativeLayout) view.findViewById(R.id.operation_layout);
                    viewHolder.agreeBtn = (Button) view.findViewById(R.id.agree_btn);
                    viewHolder.refuseBtn = (Button) view.findViewById(R.id.refuse_btn);
                    viewHolder.statusImage = (ImageView) view.findViewById(R.id.status_img);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (MessageViewHolder) view.getTag();
                }

                // A TYPE_NOTICE row may hold either class, so the class is checked again before
                // binding.
                if (object instanceof MessageNoticeInfo) {
                    MessageNoticeInfo messageNoticeInfo = (MessageNoticeInfo) object;

                    // 头像
                    ImageLoader.getInstance().displayImage(messageNoticeInfo.getAvatar(),
                            viewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());

                    // 昵称
                    viewHolder.nicknameText.setText(messageNoticeInfo.getTitle());

                    // 发布时间
                    viewHolder.postTimeText.setText(MyDateUtils.chargeDateTime(messageNoticeInfo.getCreateTime()));

                    // Rows with action 1 depend on the state value, and rows with action 3 get a
                    // link suffix. Any other action shows plain content with no buttons or status
                    // icon.
                    switch (messageNoticeInfo.getAction()) {

                        case 1:

                            // Every branch here sets the visibility of both operationLayout and
                            // statusImage, so a recycled row never keeps the buttons or icon left
                            // over from the message it showed before.
                            switch (messageNoticeInfo.getState()) {

                                // State 1 shows the agree and refuse buttons with new click
                                // listeners. These must be reattached on each bind, because a
                                // recycled row's buttons still hold the listeners of its previous
                                // message.
                                case 1:

                                    viewHolder.contentText.setText(messageNoticeInfo.getContent());
                                    viewHolder.operationLayout.setVisibility(View.VISIBLE);
                                    viewHolder.statusImage.setVisibility(View.GONE);

                                    // The handlers capture this row's button layout and status
                                    // icon, so the listener can update this very row; the message
                                    // and position are captured as they are at bind time.
                                    final RelativeLayout operationLayout = viewHolder.operationLayout;
                                    final ImageView statusImage = viewHolder.statusImage;

                                    // 同意
                                    viewHolder.agreeBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // messageButtonOnClickListener is read at tap time, so
                                            // it must be set before the user taps; agree sends
                                            // buttonType 1 and refuse sends 2.
                                            messageButtonOnClickListener.messageButtonOnClick(operationLayout,
                                                    statusImage, messageNoticeInfo, position, 1);
                                        }
                                    });

                                    // 拒绝
                                    viewHolder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            messageButtonOnClickListener.messageButtonOnClick(operationLayout,
                                                    statusImage, messageNoticeInfo, position, 2);
                                        }
                                    });
                                    break;

                                // States 2 and 3 hide the buttons and show an agree or refuse
                                // status icon instead.
                                case 2:

                                    viewHolder.contentText.setText(messageNoticeInfo.getContent());
                                    viewHolder.operationLayout.setVisibility(View.GONE);
                                    viewHolder.statusImage.setVisibility(View.VISIBLE);
                                    viewHolder.statusImage.setImageResource(R.mipmap.message_status_agree);

                                    break;

                                case 3:

                                    viewHolder.contentText.setText(messageNoticeInfo.getContent());
                                    viewHolder.operationLayout.setVisibility(View.GONE);
                                    viewHolder.statusImage.setVisibility(View.VISIBLE);
                                    viewHolder.statusImage.setImageResource(R.mipmap.message_status_refuse);

                                    break;

                                // State 4 gets the same tappable suffix as action 3 below.
                                case 4:

                                    // The comma is added before measuring, so start is the index
                                    // where the suffix begins. For content of 4 characters, the
                                    // builder holds 5, start is 5 and end is 12.
                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(messageNoticeInfo.getContent() + ",");
                                    int start = spannableStringBuilder.length();
                                    // 7 is the character length of the appended suffix, so the
                                    // span covers exactly the suffix and not the message text.
                                    int end = start + 7;
                                    spannableStringBuilder.append("快去看看吧>>");
                                    // The clickable span keeps the listener that is current at
                                    // bind time, so setting messageOnClickListener after rows are
                                    // bound has no effect until they rebind. EXCLUSIVE_INCLUSIVE
                                    // lets the span grow if text is later appended at its end.
                                    spannableStringBuilder.setSpan(new MessageClickableSpan(messageNoticeInfo, messageOnClickListener),
                                            start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    spannableStringBuilder.setSpan(new ForegroundColorSpan(clickColor),
                                            start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                                    // A ClickableSpan receives taps only when the TextView uses
                                    // LinkMovementMethod.
                                    viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                                    // BufferType.SPANNABLE keeps the spans attached to the text
                                    // that is shown.
                                    viewHolder.contentText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                                    viewHolder.operationLayout.setVisibility(View.GONE);
                                    viewHolder.statusImage.setVisibility(View.GONE);

                                    break;

                                default:

                                    viewHolder.contentText.setText(messageNoticeInfo.getContent());
                                    viewHolder.operationLayout.setVisibility(View.GONE);
                                    viewHolder.statusImage.setVisibility(View.GONE);

                                    break;
                            }

                            break;

                        case 3:
                            // Same suffix construction as state 4, with the same index arithmetic.
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(messageNoticeInfo.getContent() + ",");
                            int start = spannableStringBuilder.length();
                            int end = start + 7;
                            spannableStringBuilder.append("快去看看吧>>");
                            spannableStringBuilder.setSpan(new MessageClickableSpan(messageNoticeInfo, messageOnClickListener),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(clickColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                            viewHolder.contentText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                            viewHolder.operationLayout.setVisibility(View.GONE);
                            viewHolder.statusImage.setVisibility(View.GONE);

                            break;

                        default:

                            viewHolder.contentText.setText(messageNoticeInfo.getContent());
                            viewHolder.operationLayout.setVisibility(View.GONE);
                            viewHolder.statusImage.setVisibility(View.GONE);

                            break;
                    }

                } else {
                    // Per getItemViewType, a system message reaches this branch only with action 4
                    // or 5. The app icon and name take the place of a sender.
                    MessageSystemInfo messageSystemInfo = (MessageSystemInfo) object;

                    // 头像
                    viewHolder.headerImage.setImageResource(R.mipmap.app_icon_01);

                    // 昵称
                    viewHolder.nicknameText.setText(R.string.app_name);

                    // 发布时间
                    viewHolder.postTimeText.setText(MyDateUtils.chargeDateTime(messageSystemInfo.getCreateTime()));

                    switch (messageSystemInfo.getAction()) {

                        case 4:
                        case 5:
                            // No comma is added here, so start equals the length of the raw text;
                            // text of 10 characters gives start 10 and end 17.
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(messageSystemInfo.getText());
                            int start = spannableStringBuilder.length();
                            int end = start + 7;
                            spannableStringBuilder.append("快去看看吧>>");
                            spannableStringBuilder.setSpan(new MessageClickableSpan(messageSystemInfo, messageOnClickListener),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(clickColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                            viewHolder.contentText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                            // maxLines is set in both branches because the TextView is recycled
                            // across rows and keeps the last value given to it.
                            viewHolder.contentText.setMaxLines(10);
                            break;

                        default:

                            // For other actions, the text is rendered as HTML in at most two
                            // lines.
                            viewHolder.contentText.setText(Html.fromHtml(messageSystemInfo.getText()));
                            viewHolder.contentText.setMaxLines(2);

                            break;
                    }

                    // System messages always hide the agree and refuse buttons and the status
                    // icon.
                    viewHolder.operationLayout.setVisibility(View.GONE);
                    viewHolder.statusImage.setVisibility(View.GONE);
                }

                break;

            // Text rows come only from system messages whose action is neither 4 nor 5, so the
            // cast below holds.
            case TYPE_SYSTEM_TEXT:
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.view_message_list_text_item, parent, false);

                    viewHolder = new MessageViewHolder();

                    viewHolder.headerImage = (ImageView) view.findViewById(R.id.header_img);
                    viewHolder.nicknameText = (TextView) view.findViewById(R.id.nickname_text);
                    viewHolder.postTimeText = (TextView) view.findViewById(R.id.post_time_text);
                    viewHolder.titleText = (TextView) view.findViewById(R.id.title_text);
                    viewHolder.contentText = (TextView) view.findViewById(R.id.content_text);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (MessageViewHolder) view.getTag();
                }

                MessageSystemInfo messageSystemTextInfo = (MessageSystemInfo) object;

                // 头像
                viewHolder.headerImage.setImageResource(R.mipmap.app_icon_01);

                // 昵称
                viewHolder.nicknameText.setText(R.string.app_name);

                // 发布时间
                viewHolder.postTimeText.setText(MyDateUtils.chargeDateTime(messageSystemTextInfo.getCreateTime()));

                viewHolder.titleText.setText(messageSystemTextInfo.getTitle());
                // The body is parsed as HTML, while the title is shown as plain text.
                viewHolder.contentText.setText(Html.fromHtml(messageSystemTextInfo.getText()));
                break;
        }

        return view;
    }

    /**
     * One holder class serves both layouts; fields a layout lacks stay null and are not touched
     * for that view type.
     */
    static class MessageViewHolder {

        // 头像
        ImageView headerImage;

        // 昵称
        TextView nicknameText;

        // 发布时间
        TextView postTimeText;

        // 标题
        TextView titleText;

        // 内容
        TextView contentText;

        // 操作按钮布局
        RelativeLayout operationLayout;

        // 同意
        Button agreeBtn;

        // 拒绝
        Button refuseBtn;

        // 状态
        ImageView statusImage;
    }

    /**
     * When isClear is true, the list is replaced; otherwise the new items are appended after the
     * current ones. messageInfos must be non-null because addAll is called on it directly.
     */
    public void setDataList(List<?> messageInfos, boolean isClear) {

        if (isClear) {
            dataList.clear();
        }

        // The wildcard type lets callers pass a list of either message class; each element must
        // still be one of the two.
        dataList.addAll(messageInfos);
        notifyDataSetChanged();
    }

    /**
     * Passed into each MessageClickableSpan when a row is bound.
     */
    private MessageClickableSpan.MessageOnClickListener messageOnClickListener;

    public void setMessageOnClickListener(MessageClickableSpan.MessageOnClickListener messageOnClickListener) {
        this.messageOnClickListener = messageOnClickListener;
    }

    /**
     * Read when agree or refuse is tapped.
     */
    private MessageButtonOnClickListener messageButtonOnClickListener;

    public void setMessageButtonOnClickListener(MessageButtonOnClickListener messageButtonOnClickListener) {
        this.messageButtonOnClickListener = messageButtonOnClickListener;
    }

    /**
     * Receives the tapped row's button layout and status icon so it can update them in place,
     * along with the message, its list position, and 1 for agree or 2 for refuse.
     */
    public interface MessageButtonOnClickListener {
        void messageButtonOnClick(View operationLayout, ImageView statusImage, MessageNoticeInfo messageNoticeInfo, int position, int buttonType);
    }

}
