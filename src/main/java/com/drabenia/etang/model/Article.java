/*
 * Data holder for one article record with title, summary, author, keywords, media addresses,
 * counters, type details and an update time, inheriting BaseBean's JSON helpers and localId.
 */
package com.drabenia.etang.model;

/**
 * 功能：健康知识
 */

public class Article extends BaseBean {

    private String pid;
    private String articleTitle;
    private String summary;
    private String authorName;
    private String keyWord;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: a Double for a
     * number, a String, a Boolean, or a map for an object. Callers must check the type before
     * casting.
     */
    private Object isComment;
    /**
     * The int counters default to 0 when the JSON omits them, so a missing count cannot be told
     * apart from zero.
     */
    private int clickCount;
    private String videoAddress;
    private int listendCount;
    private String audioAddress;
    private String picsmall;
    /**
     * picsmall and picture are separate image address strings, and nothing here derives one from
     * the other.
     */
    private String picture;
    private String typeName;
    private String typePid;
    /**
     * An int, so an absent order reads as 0, the same as an explicit 0.
     */
    private int displayOrder;
    private String typeIcon;
    /**
     * Kept as a raw long rather than a Date, so BaseBean's seconds-to-Date adapter does not touch
     * it, and the number keeps whatever unit the JSON supplies.
     */
    private long updateDate;
    /**
     * Held as text, so no numeric parsing or validation of the duration happens here.
     */
    private String audioTime;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public Object getIsComment() {
        return isComment;
    }

    public void setIsComment(Object isComment) {
        this.isComment = isComment;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public String getVideoAddress() {
        return videoAddress;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public int getListendCount() {
        return listendCount;
    }

    public void setListendCount(int listendCount) {
        this.listendCount = listendCount;
    }

    public String getAudioAddress() {
        return audioAddress;
    }

    public void setAudioAddress(String audioAddress) {
        this.audioAddress = audioAddress;
    }

    public String getPicsmall() {
        return picsmall;
    }

    public void setPicsmall(String picsmall) {
        this.picsmall = picsmall;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypePid() {
        return typePid;
    }

    public void setTypePid(String typePid) {
        this.typePid = typePid;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }
}
