package com.drabenia.etang.model;

/**
 * Request body of register and password reset: register fills pwd, reset fills newPwd.
 */
public class RegisterRequest {
    private String mobile;
    private String pwd;
    private String newPwd;
    private String verifyCode;

    public RegisterRequest(String mobile, String pwd, String newPwd, String verifyCode) {
        this.mobile = mobile;
        this.pwd = pwd;
        this.newPwd = newPwd;
        this.verifyCode = verifyCode;
    }
}
