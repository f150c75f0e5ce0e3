/*
 * Stand-in for the social share service's entity (com.umeng.socialize.bean.SocializeEntity): the
 * descriptor that a service was made for, handed back in client callbacks.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
