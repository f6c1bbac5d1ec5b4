package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * Row of the member list: types 1 is a department, anything else a staff member. The tree is built
 * from plevel_id and level_id.
 */
public class MemberBean implements Serializable {

    private int types;
    private String id;
    private String name;
    private String jobtitle;
    private String headimg;
    private String level_id;
    private String plevel_id;

    public int getTypes() {
        return types;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getPlevel_id() {
        return plevel_id;
    }
}
