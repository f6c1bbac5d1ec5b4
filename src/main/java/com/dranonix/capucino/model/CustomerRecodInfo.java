package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * One visit of a customer: arrival time, number of people and minutes stayed.
 */
public class CustomerRecodInfo implements Serializable {

    private String id;
    private String datetime;
    private String num;
    private String time;

    public String getId() {
        return id;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }
}
