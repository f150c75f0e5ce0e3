/*
 * Holds two int ids, platformNameId and platformIconId, plus a SocialInfo that is null until
 * setSocialInfo is called; each value has a plain getter and setter.
 */
package com.sg.drareto.model.message;

public class SocialShowInfo {

    private int platformNameId;
    private int platformIconId;

    private SocialInfo socialInfo;

    /**
     * Takes the icon id first and the name id second, the reverse of the field order. Callers who
     * swap them get each id stored in the other field.
     */
    public SocialShowInfo(int platformIconId, int platformNameId){
        this.platformIconId = platformIconId;
        this.platformNameId = platformNameId;
    }

    public int getPlatformNameId() {
        return platformNameId;
    }

    public void setPlatformNameId(int platformNameId) {
        this.platformNameId = platformNameId;
    }

    public int getPlatformIconId() {
        return platformIconId;
    }

    public void setPlatformIconId(int platformIconId) {
        this.platformIconId = platformIconId;
    }

    public SocialInfo getSocialInfo() {
        return socialInfo;
    }

    public void setSocialInfo(SocialInfo socialInfo) {
        this.socialInfo = socialInfo;
    }
}
