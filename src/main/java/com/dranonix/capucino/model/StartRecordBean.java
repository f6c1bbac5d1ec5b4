/*
 * Holds one record_id string as a mutable property with a getter and setter.
 */
package com.dranonix.capucino.model;

public class StartRecordBean {
    private String record_id;

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }
}
