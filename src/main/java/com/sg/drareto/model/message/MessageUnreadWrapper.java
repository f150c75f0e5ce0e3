/*
 * Extends EntityWrapper with one MessageUnreadInfo in data, which holds two int counts, notice and
 * system.
 */
package com.sg.drareto.model.message;

import com.sg.drareto.model.EntityWrapper;

import java.io.Serializable;

public class MessageUnreadWrapper extends EntityWrapper {
    private MessageUnreadInfo data;

    public MessageUnreadInfo getData() {
        return data;
    }

    public void setData(MessageUnreadInfo data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing
     * MessageUnreadWrapper and needs one to be created; both counts start at zero.
     */
    public class MessageUnreadInfo implements Serializable {
        private int notice;
        private int system;

        public int getNotice() {
            return notice;
        }

        public void setNotice(int notice) {
            this.notice = notice;
        }

        public int getSystem() {
            return system;
        }

        public void setSystem(int system) {
            this.system = system;
        }
    }
}
