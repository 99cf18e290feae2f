/*
 * Shared base of the record classes; its fields are public, with no accessors.
 */
package com.drabenia.etang.model.record;

public class Record {
    public String pid;
    public Long recordTime; // 记录时间(Long)
    public String recordMainPid;
}
