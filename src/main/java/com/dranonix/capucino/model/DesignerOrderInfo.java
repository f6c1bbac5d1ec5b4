/*
 * Detail record for a single order. It overlaps DesignerOrder's stage, status, budget, date and
 * rating fields, and adds a phone number, the order's log entry with its time and remark, a list
 * of name-value pairs in the nested NeedinfoBean, and a list of ImageBean entries. The accessors
 * only store and return references, so the lists passed to setNeedinfo and setImgs are the same
 * objects callers later read back. Two derived getters turn order_stage and star into display
 * labels on every call, with no caching.
 */
package com.dranonix.capucino.model;

import java.util.List;

public class DesignerOrderInfo {

    private String id;
    private String realname;
    private String jobtitle;
    private String create_time;
    private String budget;
    private String order_stage;
    private String order_status;
    private String tel;
    private String level_name;
    /**
     * Both lists stay null until set, so callers iterating needinfo or imgs must check for null
     * first.
     */
    private List<NeedinfoBean> needinfo;
    private List<ImageBean> imgs;
    /**
     * order_log, order_log_time and order_log_remark are separate strings; nothing here keeps them
     * consistent with each other or with order_stage.
     */
    private String order_log;
    private String order_log_time;
    private String order_log_remark;
    private String end_time;
    /**
     * Defaults to 0 when never set, and getStarDescribe reports 0 as the lowest label.
     */
    private int star;
    private String designer_level_name;
    private String designer_headimg;
    private String designer_wx_headimg;
    private String designer_tel;
    private String designer_realname;
    private String designer_jobtitle;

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

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    /**
     * Maps order_stage to one of seven fixed labels. Unlike DesignerOrder, it never reads
     * order_status or order_type, so every stage-"4" order gets the same label whatever its
     * status.
     */
    public String getOrder_stageStr() {
        // Stays empty for codes outside "1" to "7"; for example "0" returns "".
        String result = "";
        // A switch on a null String throws NullPointerException, so order_stage must be set before
        // this getter is called.
        switch (order_stage){
            case "1":
                result = "待审核";
                break;
            case "2":
                result = "待接单";
                break;
            case "3":
                result = "待确定";
                break;
            case "4":
                result = "进行中";
                break;
            case "5":
                result = "待评价";
                break;
            case "6":
                result = "已完成";
                break;
            // Stage "7" always yields a single label here, whereas DesignerOrder splits that stage
            // into several labels by status id.
            case "7":
                result = "已终止";
                break;
        }
        return result;
    }

    public String getOrder_stage() {
        return order_stage;
    }

    public void setOrder_stage(String order_stage) {
        this.order_stage = order_stage;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public List<NeedinfoBean> getNeedinfo() {
        return needinfo;
    }

    public void setNeedinfo(List<NeedinfoBean> needinfo) {
        this.needinfo = needinfo;
    }

    public List<ImageBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageBean> imgs) {
        this.imgs = imgs;
    }

    public String getOrder_log() {
        return order_log;
    }

    public void setOrder_log(String order_log) {
        this.order_log = order_log;
    }

    public String getOrder_log_time() {
        return order_log_time;
    }

    public void setOrder_log_time(String order_log_time) {
        this.order_log_time = order_log_time;
    }

    public String getOrder_log_remark() {
        return order_log_remark;
    }

    public void setOrder_log_remark(String order_log_remark) {
        this.order_log_remark = order_log_remark;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStar() {
        return star;
    }

    /**
     * Uses the same mapping as DesignerOrder: 2, 3 and 4 match exactly, anything at or below 1
     * gets the first label, and anything at or above 5 gets the last. For example star 3 gives the
     * middle label and star 12 gives the last.
     */
    public String getStarDescribe(){
        String result = "";
        if (star<=1){
            result = "非常不满意";
        }else if (star==2){
            result = "不满意";
        }else if (star == 3){
            result = "一般";
        }else if (star == 4){
            result = "较满意";
        }else {
            result = "非常满意";
        }
        return result;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getDesigner_level_name() {
        return designer_level_name;
    }

    public void setDesigner_level_name(String designer_level_name) {
        this.designer_level_name = designer_level_name;
    }

    public String getDesigner_headimg() {
        return designer_headimg;
    }

    public void setDesigner_headimg(String designer_headimg) {
        this.designer_headimg = designer_headimg;
    }

    public String getDesigner_wx_headimg() {
        return designer_wx_headimg;
    }

    public void setDesigner_wx_headimg(String designer_wx_headimg) {
        this.designer_wx_headimg = designer_wx_headimg;
    }

    public String getDesigner_tel() {
        return designer_tel;
    }

    public void setDesigner_tel(String designer_tel) {
        this.designer_tel = designer_tel;
    }

    public String getDesigner_realname() {
        return designer_realname;
    }

    public void setDesigner_realname(String designer_realname) {
        this.designer_realname = designer_realname;
    }

    public String getDesigner_jobtitle() {
        return designer_jobtitle;
    }

    public void setDesigner_jobtitle(String designer_jobtitle) {
        this.designer_jobtitle = designer_jobtitle;
    }

    /**
     * One entry attached to the order that pairs a needinfo_name with its needinfo_value and an
     * id; all three are strings, with no parsing or validation.
     */
    public static class NeedinfoBean {

        private String id;
        private String needinfo_name;
        private String needinfo_value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNeedinfo_name() {
            return needinfo_name;
        }

        public void setNeedinfo_name(String needinfo_name) {
            this.needinfo_name = needinfo_name;
        }

        public String getNeedinfo_value() {
            return needinfo_value;
        }

        public void setNeedinfo_value(String needinfo_value) {
            this.needinfo_value = needinfo_value;
        }
    }

}
