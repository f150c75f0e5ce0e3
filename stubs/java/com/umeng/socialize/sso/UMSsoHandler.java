/*
 * Stand-in for the social share service's single-sign-on handler (com.umeng.socialize.sso.UMSsoHandler):
 * takes the result of a platform's sign-in activity. The stand-in never starts such an activity.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {

    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
