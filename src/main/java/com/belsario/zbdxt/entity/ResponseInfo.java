/*
 * Holds a numeric code, a message, and the qddd and realSignTime strings as plain mutable
 * properties with no validation.
 */
package com.belsario.zbdxt.entity;

/**
 * 签到接口返回结果
 */
public class ResponseInfo {

    /**
     * A primitive int, so a code that was never set reads as 0, not null.
     */
    private int code;
    private String msg;
    private String qddd;
    private String realSignTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getQddd() {
        return qddd;
    }

    public void setQddd(String qddd) {
        this.qddd = qddd;
    }

    public String getRealSignTime() {
        return realSignTime;
    }

    public void setRealSignTime(String realSignTime) {
        this.realSignTime = realSignTime;
    }
}
