/*
 * Read-only designer profile filled by Gson: name, avatars, level and job title, service figures,
 * free text in content, and the list of works. Every figure, count included, arrives as a String,
 * so any arithmetic or sorting needs parsing by the caller.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Designer profile with the designer's works in list. is_non_staff "1" means wx_headimg is the
 * avatar; count is the number of works.
 */
public class DesignerInfo implements Serializable {

    private String id;
    private String realname;
    private String headimg;
    /**
     * No getter here chooses between headimg and wx_headimg; the caller applies the is_non_staff
     * rule.
     */
    private String wx_headimg;
    private String is_non_staff;
    private String level_name;
    private String jobtitle;
    private String service_hot;
    private String service_times;
    private String service_score;
    private String count;
    private String content;
    private List<DesignerWork> list;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getWx_headimg() {
        return wx_headimg;
    }

    public String getIs_non_staff() {
        return is_non_staff;
    }

    public String getLevel_name() {
        return level_name;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public String getService_hot() {
        return service_hot;
    }

    public String getService_times() {
        return service_times;
    }

    public String getService_score() {
        return service_score;
    }

    public String getCount() {
        return count;
    }

    public String getContent() {
        return content;
    }

    public List<DesignerWork> getList() {
        return list;
    }
}
