/*
 * Detail record for one case. It shares most fields with DesignerWork and adds case_content,
 * city_name, the owner's realname and a list of ImageAttrBean entries. Every field except imgs is
 * a string. The accessors store and return exactly what they are given, with no copying, defaults
 * or checks, so any field not supplied stays null.
 */
package com.dranonix.capucino.model;

import java.util.List;

public class DesignerWorkInfo {

    private String id;
    private String case_name;
    private String attrs_str;
    /**
     * Stored as received; any formatting inside case_content is left for the display side to
     * handle.
     */
    private String case_content;
    private String headimg;
    private String city_name;
    private String user_id;
    private String is_non_staff;
    private String realname;
    private String wx_headimg;
    private String stitle;
    /**
     * The list reference is kept as is. Changes a caller makes to the list returned by getImgs are
     * seen by every later reader of this object, and the list is null until setImgs is called.
     */
    private List<ImageAttrBean> imgs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCase_name() {
        return case_name;
    }

    public void setCase_name(String case_name) {
        this.case_name = case_name;
    }

    public String getAttrs_str() {
        return attrs_str;
    }

    public void setAttrs_str(String attrs_str) {
        this.attrs_str = attrs_str;
    }

    public String getCase_content() {
        return case_content;
    }

    public void setCase_content(String case_content) {
        this.case_content = case_content;
    }

    public List<ImageAttrBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageAttrBean> imgs) {
        this.imgs = imgs;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getStitle() {
        return stitle;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }
}
