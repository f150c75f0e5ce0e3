package com.sg.drareto.model.member;

import com.sg.drareto.model.EntityWrapper;

/**
 * Reply of a mobile change or bind: data {mobile}, the member's new number.
 */
public class UpdateMobileWrapper extends EntityWrapper {
    private MobileInfo data;

    public MobileInfo getData() {
        return data;
    }

    public void setData(MobileInfo data) {
        this.data = data;
    }

    public static class MobileInfo {
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
