/*
 * Holds one store customer as Gson reads it from the server and as edit screens change it. It
 * carries identity and contact fields with setters, the form groups in customer_item_group, the
 * visit history in list, and sortLetters for an index letter set after loading. sex, jobtitle and
 * the two lists have no setters here.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Store customer. trade_status "1".."6" is the sales state; the server sends the sex both as sex
 * and as customer_sex.
 */
public class CustomerBean implements Serializable {

    private String id;
    private String customer_name;
    private String customer_tel;
    private String customer_sex;
    /**
     * Has no setter; only customer_sex can be changed on this object.
     */
    private String sex;
    private String trade_status;
    private String realname;
    private String jobtitle;
    /**
     * Form field groups with their current values, in the same shape that CustomerRecordBean uses.
     */
    private List<CustomerItem> customer_item_group;
    private List<CustomerRecodInfo> list;
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }

    public void setCustomer_sex(String customer_sex) {
        this.customer_sex = customer_sex;
    }

    public String getSex() {
        return sex;
    }

    public String getTrade_status() {
        return trade_status;
    }

    public void setTrade_status(String trade_status) {
        this.trade_status = trade_status;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public List<CustomerItem> getCustomer_item_group() {
        return customer_item_group;
    }

    public List<CustomerRecodInfo> getList() {
        return list;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
