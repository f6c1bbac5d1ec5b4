package com.dranonix.capucino.model;

/**
 * Cases (type "2") or products (type "1") recorded in a store visit; id may hold several ids
 * joined with commas.
 */
public class FootersBean {

    private String type;
    private String id;

    public FootersBean(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
