/*
 * Holds an id together with a noteName, content and remindTime, all given to the constructor. It
 * carries the same three texts as RecordBean plus the id.
 */
package com.milavex.HTTPBEAN;

public class ModifyRecordBean {
    private int id;
    private String noteName;
    private String content;
    /**
     * remindTime is plain text: nothing here checks its format, and null is accepted.
     */
    private String remindTime;

    public ModifyRecordBean(int id, String noteName, String content, String remindTime) {
        this.id = id;
        this.noteName = noteName;
        this.content = content;
        this.remindTime = remindTime;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getNoteName() {
        return noteName;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
}
