/*
 * Holds one designer's profile as plain strings: id, realname, two head image fields, service
 * score, appointment count, level name and a staff flag. Each field has only a getter and setter,
 * so fields the data did not supply stay null.
 */
package com.dranonix.capucino.model;

public class DesignerBean {

    private String id;
    private String realname;
    private String headimg;
    /**
     * Score and count are kept as strings, so callers must parse them before doing arithmetic; a
     * null or non-numeric value is stored unchanged.
     */
    private String service_score;
    private String appointment_num;
    private String level_name;
    private String wx_headimg;
    private String is_non_staff;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getService_score() {
        return service_score;
    }

    public void setService_score(String service_score) {
        this.service_score = service_score;
    }

    public String getAppointment_num() {
        return appointment_num;
    }

    public void setAppointment_num(String appointment_num) {
        this.appointment_num = appointment_num;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getWx_headimg() {
        return wx_headimg;
    }

    public void setWx_headimg(String wx_headimg) {
        this.wx_headimg = wx_headimg;
    }

    public String getIs_non_staff() {
        return is_non_staff;
    }

    public void setIs_non_staff(String is_non_staff) {
        this.is_non_staff = is_non_staff;
    }
}
