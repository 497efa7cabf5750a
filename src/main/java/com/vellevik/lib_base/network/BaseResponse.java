package com.vellevik.lib_base.network;

/**
 * The envelope every API call returns: {isok, code, msg, dataObj}. Written in Java so that Kotlin
 * callers can read both {@code isSuccess} and {@code isSuccess()}, {@code dataObj} and
 * {@code getDataObj()}; {@code data} and {@code dataBean} are the same payload.
 */
public class BaseResponse<T> {
    private Boolean isok;
    private int code;
    private String msg;
    private T dataObj;

    public BaseResponse() {
    }

    public BaseResponse(Boolean isok, int code, String msg, T dataObj) {
        this.isok = isok;
        this.code = code;
        this.msg = msg;
        this.dataObj = dataObj;
    }

    public Boolean getIsok() {
        return isok;
    }

    public void setIsok(Boolean isok) {
        this.isok = isok;
    }

    public boolean isSuccess() {
        return Boolean.TRUE.equals(isok);
    }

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

    public T getDataObj() {
        return dataObj;
    }

    public void setDataObj(T dataObj) {
        this.dataObj = dataObj;
    }

    public T getData() {
        return dataObj;
    }

    public T getDataBean() {
        return dataObj;
    }
}
