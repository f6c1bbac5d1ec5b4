package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user. access_user_token goes into the header of every request; permission_list
 * holds the guids of the functions the user may use.
 */
public class UserInfo implements Serializable {

    private String access_user_token;
    private String user_name;
    private String tel;
    private String realname;
    private String headimg;
    private String brand_id;
    private String level_name;
    private String jobtitle;
    private String integral;
    private String integral_ranking;
    private List<Permission> permission_list;

    public String getAccess_user_token() {
        return access_user_token;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTel() {
        return tel;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public String getIntegral() {
        return integral;
    }

    public String getIntegral_ranking() {
        return integral_ranking;
    }

    public List<Permission> getPermission_list() {
        return permission_list;
    }

    /**
     * Level name and job title, separated by a space; either may be missing.
     */
    public String getLevelNameAndJobtitle() {
        return levelNameAndJobtitle(level_name, jobtitle);
    }

    /** The join getLevelNameAndJobtitle gives, for IntegralBean's rows too. */
    static String levelNameAndJobtitle(String level_name, String jobtitle) {
        boolean hasLevel = level_name != null && level_name.length() > 0;
        boolean hasJob = jobtitle != null && jobtitle.length() > 0;
        if (hasLevel && hasJob) {
            return level_name + " " + jobtitle;
        }
        return hasLevel ? level_name : (hasJob ? jobtitle : "");
    }

    public static class Permission implements Serializable {

        private String guid;

        public String getGuid() {
            return guid;
        }
    }
}
