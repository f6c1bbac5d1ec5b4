package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * City of the flat city list. sortLetters is the index letter the screen works out from the name.
 */
public class CityBean implements Serializable {

    private String name;
    private String sortLetters;
    /**
     * Highlighted city; false unless the server marks it.
     */
    private boolean isClick;

    public String getName() {
        return name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isClick() {
        return isClick;
    }
}
