/*
 * Carries one member's details, every field as text, so ischeck is compared as a string and not as
 * a number. Only id has a setter; the other fields are only read through getters.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * Member detail. type_name is the job title; ischeck "1" means the member is approved.
 */
public class MemberInfo implements Serializable {

    private String id;
    private String realname;
    private String headimg;
    private String tel;
    private String level_name;
    private String shop_name;
    private String type_name;
    private String create_time;
    private String ischeck;

    public String getId() {
        return id;
    }

    /**
     * The only setter, so a caller can build an instance that carries just an id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getTel() {
        return tel;
    }

    public String getLevel_name() {
        return level_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIscheck() {
        return ischeck;
    }
}
