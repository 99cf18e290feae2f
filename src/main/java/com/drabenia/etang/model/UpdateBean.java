package com.drabenia.etang.model;

/**
 * Newest app version offered by the server. remark holds the change notes separated by "#".
 */
public class UpdateBean extends BaseBean {
    private Integer versionCode;
    private String versionName;
    private String remark;
    private String filepathAndroid;

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getRemark() {
        return remark;
    }

    public String getFilepathAndroid() {
        return filepathAndroid;
    }
}
