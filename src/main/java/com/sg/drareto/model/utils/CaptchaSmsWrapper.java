package com.sg.drareto.model.utils;

import com.sg.drareto.model.EntityWrapper;

/**
 * Reply of a captcha request: data {token}, sent back with the captcha to prove it.
 */
public class CaptchaSmsWrapper extends EntityWrapper {
    private CaptchaSmsInfo data;

    public CaptchaSmsInfo getData() {
        return data;
    }

    public void setData(CaptchaSmsInfo data) {
        this.data = data;
    }

    public static class CaptchaSmsInfo {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
