/*
 * Holds a noteName, content and remindTime as three strings set by the constructor; it is
 * ModifyRecordBean without the id.
 */
package com.milavex.HTTPBEAN;

public class RecordBean {
    private String noteName;
    private String content;
    private String remindTime;

    /**
     * This three-argument constructor is the only one, and it accepts null or empty strings
     * unchecked.
     */
    public RecordBean(String noteName, String content, String remindTime) {
        this.noteName = noteName;
        this.content = content;
        this.remindTime = remindTime;
    }

    public String getContent() {
        return content;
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

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
}
