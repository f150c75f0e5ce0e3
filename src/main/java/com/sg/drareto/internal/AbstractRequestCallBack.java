/*
 * Callback base for one request: onBefore runs first, then onFailure or onResponse, then onAfter.
 * onBefore and onAfter do nothing unless overridden.
 */
package com.sg.drareto.internal;

import com.sg.drareto.model.EntityWrapper;
import com.squareup.okhttp.Request;

import java.io.IOException;

public abstract class AbstractRequestCallBack<T extends EntityWrapper> {

    public void onBefore() {
    }

    public void onAfter() {
    }

    public abstract void onFailure(Request request, IOException exception);

    public abstract void onResponse(T response);
}
