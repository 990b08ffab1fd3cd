/*
 * Serializable holder for an account error's code and description, both kept as strings. The
 * constants are the codes AccountErrorHandler matches to localized messages, and several of them
 * share one message.
 */
package com.zalmevik.videoconference.account.bean;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -8298461589532954871L;

    public static final String S_PHONE_REGISTERD = "201058";//手机号已经注册
    public static final String S_USER_PWD_ERROR = "202012";//用户名/密码错误
    public static final String S_USER_PWD_ERROR2 = "202016";//用户名/密码错误
    public static final String S_GET_AUTHCODE_OFTEN1 = "100041";//获取验证码过于频繁
    public static final String S_GET_AUTHCODE_OFTEN2 = "201076";//获取验证码过于频繁
    public static final String S_GET_AUTHCODE_OFTEN3 = "201078";//获取验证码过于频繁
    public static final String S_AUTHCODE_ERROR_NO_CODE = "201077";//验证码错误
    public static final String S_AUTHCODE_ERROR = "201079";//验证码错误
    public static final String S_AUTHCODE_ERROR_NOT_PASSWORD = "201504";//验证码错误
    public static final String S_GET_AUTHCODE_PHONE_UNREGISTER = "100040";//手机号未注册

    /**
     * Both fields start non-null, so the getters return non-null values until a setter passes
     * null. This matters because AccountErrorHandler switches on the code string.
     */
    private String errorDesc = "";
    private String errorCode = "";

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" +
                "errorDesc='" + errorDesc + '\'' +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }
}
