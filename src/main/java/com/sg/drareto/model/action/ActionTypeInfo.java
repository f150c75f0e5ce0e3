/*
 * Holds one action category, an id with its display name, as read from the server. It is
 * Serializable, so it can be passed as a serialized object.
 */
package com.sg.drareto.model.action;

import java.io.Serializable;

/**
 * 行动类型; the first the server sends is "all" with id 0.
 */
public class ActionTypeInfo implements Serializable {
    private int actionId;

    private String actionName;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
