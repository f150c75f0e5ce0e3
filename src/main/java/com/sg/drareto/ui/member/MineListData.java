package com.sg.drareto.ui.member;

/**
 * One row of a list: the type picks the row's layout, the content is what the row shows (a text,
 * a model object or a list, as the adapter of that type expects), or null.
 */
public class MineListData {
    private int type;
    private Object content;

    public MineListData(int type) {
        this(type, null);
    }

    public MineListData(int type, Object content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
