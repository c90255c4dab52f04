/*
 * Row shape for every event table. GSAnalyticsDb turns these fields into columns: _id is the
 * autoincrement key that SQLite assigns on insert, and the rest are stored as text.
 */
package com.fenletix.client.android.analytics.task.bean;

/**
 * One stored event (a table row): event is the JSON text that is uploaded.
 */
public class BaseEventBean {
    /**
     * The name _id is required, because GSAnalyticsDb uses it as the key and delete() looks it up
     * by name. Being an int, it becomes an INTEGER column.
     */
    private int _id;
    private String start_time;
    private String session_id;
    private String core_type;
    private String event;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getCore_type() {
        return core_type;
    }

    public void setCore_type(String core_type) {
        this.core_type = core_type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
