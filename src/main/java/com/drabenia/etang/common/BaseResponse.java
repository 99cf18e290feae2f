package com.drabenia.etang.common;

/**
 * Reply envelope of the server: code 0 means success, any other code is a failure whose msg is
 * shown to the user. token is only filled on the login reply.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;
    private String token;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
