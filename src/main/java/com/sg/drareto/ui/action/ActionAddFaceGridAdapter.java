/*
 * Emoji grid adapter over EmojiconFaceData.DATA. It inflates view_emojicon_item cells, caches each
 * EmojiconTextView in a holder stored as the view's tag, and sets the emoji text; unlike the
 * activity's inner adapter, it leaves cell size to the layout.
 */
package com.sg.drareto.ui.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.sg.drareto.ui.R;

public class ActionAddFaceGridAdapter extends ArrayAdapter<Emojicon> {

    private LayoutInflater layoutInflater;

    /**
     * The inflater is taken from the given context once and reused for every cell.
     */
    public ActionAddFaceGridAdapter(Context context) {
        super(context, R.layout.view_emojicon_item, EmojiconFaceData.DATA);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiconViewHolder viewHolder;
        // A new cell is inflated only when there is no recycled view; otherwise the holder comes
        // from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_emojicon_item, parent, false);
            viewHolder = new EmojiconViewHolder();
            viewHolder.iconView = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiconViewHolder) convertView.getTag();
        }
        Emojicon emojicon = getItem(position);
        // Only the text is set, so the icon keeps the size given by its layout.
        viewHolder.iconView.setText(emojicon.getEmoji());

        return convertView;
    }

    static class EmojiconViewHolder {
        EmojiconTextView iconView;
    }
}
