package com.drabenia.etang.model;

/**
 * A picture of a record. The app uploads it as Base64 content; the server answers with pid and
 * imgpath. The setters of pid and imgpath are there for the JSON reader.
 */
public class PictureBean extends BaseBean {
    private String pid;
    private String imgpath;
    private String content;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
