/*
 * Carries a qcode together with a site string as a serializable pair of mutable properties, each
 * reached through a plain getter and setter.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;

public class ShareBean implements Serializable {

    private String qcode;
    private String site;

    public String getQcode() {
        return qcode;
    }

    public void setQcode(String qcode) {
        this.qcode = qcode;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }
}
