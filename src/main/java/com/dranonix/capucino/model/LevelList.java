package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * A node of the shop and department tree; children have plevel_id equal to the parent's level_id.
 */
public class LevelList implements Serializable {

    private int level_id;
    private int plevel_id;
    private String level_name;

    public int getLevel_id() {
        return level_id;
    }

    public int getPlevel_id() {
        return plevel_id;
    }

    public String getLevel_name() {
        return level_name;
    }
}
