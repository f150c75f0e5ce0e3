/*
 * Stand-in for the social share service's constants (com.umeng.socialize.common.SocializeConstants).
 * SHOW_ERROR_CODE: when true the stand-in service adds the status code to its failure log lines.
 */
package com.umeng.socialize.common;

public class SocializeConstants {

    public static boolean SHOW_ERROR_CODE = false;

    /** Status that listeners receive for a completed request. */
    public static final int STATUS_OK = 200;
}
