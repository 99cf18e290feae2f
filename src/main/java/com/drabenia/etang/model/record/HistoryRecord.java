package com.drabenia.etang.model.record;

/**
 * One row of the record history. type 1 is a day header showing title; type 0 is a record.
 * On the mixed tab the server sends recordTypeCode, recordTime and json, the record's own JSON,
 * which the list parses by type code; the other tabs wrap an already parsed record.
 */
public class HistoryRecord<T> {
    public String title;
    public int type;

    private T record;
    /**
     * Epoch milliseconds.
     */
    private long recordTime;
    /**
     * Record type code as text: "10" glucose up to "18" examination.
     */
    private String recordTypeCode;
    private String json;

    public HistoryRecord() {
    }

    public HistoryRecord(T record, Long recordTime, String recordTypeCode) {
        this.record = record;
        this.recordTime = recordTime;
        this.recordTypeCode = recordTypeCode;
    }

    public T getRecord() {
        return record;
    }

    public void setRecord(T record) {
        this.record = record;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * Used by the JSON reader, like the other setters below.
     */
    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordTypeCode() {
        return recordTypeCode;
    }

    public void setRecordTypeCode(String recordTypeCode) {
        this.recordTypeCode = recordTypeCode;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
