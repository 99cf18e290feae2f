package com.drabenia.etang.model;

/**
 * An article of the knowledge pages.
 */
public class KnownBean extends BaseBean {
    private String pid;
    private String articleTitle;
    /**
     * Picture shown in the rotation banner.
     */
    private String picrotation;

    public String getPid() {
        return pid;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getPicrotation() {
        return picrotation;
    }
}
