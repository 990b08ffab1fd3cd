/*
 * Base of every reply bean: the result fields that ReplyParser fills for each reply type, with
 * subclasses adding their own. toString prints the runtime subclass's simple name but only these
 * three fields.
 */
package com.bradalor.cloud.sdk.bean.global;

import java.io.Serializable;

/**
 * The result every cloud reply carries: resultCode 0 is success; otherwise errorCode and
 * errorDesc tell why.
 */
public class ReplyInfo implements Serializable {
    private int resultCode;
    private String errorCode;
    private String errorDesc;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime class, so a DevUpgradeReply prints as DevUpgradeReply{...}
        // without its version fields.
        return getClass().getSimpleName() + "{resultCode=" + resultCode + ", errorCode=" + errorCode
                + ", errorDesc=" + errorDesc + "}";
    }
}
