package com.sg.drareto.model;

/**
 * The envelope of every reply. Each request's wrapper extends it and adds its own data field.
 * On a failed reply only these fields are re-serialized and handed to the request's parser.
 */
public class EntityWrapper {
    /**
     * 请求是否成功
     */
    private boolean success;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 错误码, e.g. 405 = the mobile is already registered
     */
    private int code;

    /**
     * 未登录或登录已失效
     */
    private boolean notLogin;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isNotLogin() {
        return notLogin;
    }

    public void setNotLogin(boolean notLogin) {
        this.notLogin = notLogin;
    }
}
