/*
 * Holds one qcode string as a mutable property with a getter and setter.
 */
package com.dranonix.capucino.model;

public class QcodeBean {

    private String qcode;

    public String getQcode() {
        return qcode;
    }

    public void setQcode(String qcode) {
        this.qcode = qcode;
    }
}
