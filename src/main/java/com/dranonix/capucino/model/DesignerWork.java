/*
 * Summary entry for one case in a list. It holds an id, a preview value, a case name, an attribute
 * string, a click count, and the owner's user id, head images, staff flag and stitle. Every value,
 * the count included, is a String with a plain getter and setter. Callers must parse numbers such
 * as click_num themselves and must handle null for any field the data did not supply.
 */
package com.dranonix.capucino.model;

public class DesignerWork
{

    private String id;
    private String preview;
    private String case_name;
    private String headimg;
    private String attrs_str;
    private String user_id;
    /**
     * Kept as text, so sorting by this field compares strings: "10" comes before "9" unless the
     * values are parsed first.
     */
    private String click_num;
    private String is_non_staff;
    private String wx_headimg;
    private String stitle;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCase_name() {
        return case_name;
    }

    public void setCase_name(String case_name) {
        this.case_name = case_name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getAttrs_str() {
        return attrs_str;
    }

    public void setAttrs_str(String attrs_str) {
        this.attrs_str = attrs_str;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getIs_non_staff() {
        return is_non_staff;
    }

    public void setIs_non_staff(String is_non_staff) {
        this.is_non_staff = is_non_staff;
    }

    public String getWx_headimg() {
        return wx_headimg;
    }

    public void setWx_headimg(String wx_headimg) {
        this.wx_headimg = wx_headimg;
    }

    public String getStitle() {
        return stitle;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }
}
