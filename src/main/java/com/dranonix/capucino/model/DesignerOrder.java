/*
 * Serializable holder for one order that links a need_user_id and a designer_user_id, with stage
 * and status codes, dates, budget, remark and rating, plus copies of both sides' profile details.
 * Besides the accessors, two methods build display text. getOrder_stageStr maps the order_stage
 * code to a Chinese label and also reads order_status for stages 4 and 7, and order_type for one
 * stage-7 status. getStarDescribe maps the integer star rating to one of five satisfaction labels.
 * Neither method changes any field, so both can be called any number of times once the fields are
 * filled.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;

public class DesignerOrder implements Serializable
{

    private String id;
    private String need_user_id;
    private String designer_user_id;
    private String order_stage;
    private String order_status;
    private String order_type;
    private String create_time;
    /**
     * Held as an int, so an order that is never given a rating keeps the default 0, and
     * getStarDescribe then reports the lowest label.
     */
    private int star;
    private String budget;
    private String end_time;
    private String need_star;
    private String remark;
    private String jobtitle;
    private String realname;
    private String headimg;
    private String order_log_remark;
    private String level_name;
    private String brand_id;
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

    public String getNeed_user_id() {
        return need_user_id;
    }

    public void setNeed_user_id(String need_user_id) {
        this.need_user_id = need_user_id;
    }

    public String getDesigner_user_id() {
        return designer_user_id;
    }

    public void setDesigner_user_id(String designer_user_id) {
        this.designer_user_id = designer_user_id;
    }

    public String getOrder_stage() {
        return order_stage;
    }

    // Display label for the order stage, refined by the order status id
    public String getOrder_stageStr() {
        // Starts empty so that a stage code outside "1" to "7" yields an empty label rather than
        // null; for example "8" matches no case and returns "".
        String result = "";
        // order_stage must be set first, because a switch on a null String throws
        // NullPointerException, so an order whose stage was never filled cannot be labelled.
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
                // Stage "4" depends on order_status. Two status ids give one label, two others
                // give a second label, and any other status, null included, falls to the third
                // label at the end of this chain.
                if ("2367d1df-9e1b-4f18-b22b-446e9775e219".equals(order_status)||
                        "ec4d9912-51ee-40ce-91bc-3bc9ce29c619".equals(order_status)){
                    result = "进行中";
                }else if ("7ee353ab-b65d-4d12-bbe2-bf359b80ff5b".equals(order_status)||
                "9630fed6-803d-4d38-8509-09975cbf4240".equals(order_status)){
                    result = "订单取消中";
                }else {
                    result = "异议订单处理中";
                }
                break;
            case "5":
                result = "待评价";
                break;
            case "6":
                result = "已完成";
                break;
            case "7":
                // For stage "7", order_status selects among fixed labels. This first status id is
                // split again by order_type: order_type "1" gives the same label as the final
                // fallback, and any other type, null included, gives a different one.
                if ("6fa8a6af-5337-49e3-b2b9-16d643d9a58a".equals(order_status)){
                    if ("1".equals(order_type)){
                        result = "已终止";
                    }else {
                        result = "预约取消";
                    }
                }else if ("58d22684-f6e9-437e-9d2b-3575e78ed1de".equals(order_status)){
                    result = "已终止";
                }else if ("31ab8d47-f028-4e36-8cb0-0f14414c09bf".equals(order_status)){
                    result = "拒绝接单";
                }else if ("46923818-0be5-49bf-89b3-02e479eebad2".equals(order_status)){
                    result = "审核未通过";
                }else if ("0884ab5c-303e-4023-b0f7-8da65c78e361".equals(order_status)){
                    result = "发布取消";
                }else {
                    result = "已终止";
                }
                break;
        }
        return result;
    }

    /**
     * The label is computed on each call rather than stored, so changing the stage changes what
     * the next call to getOrder_stageStr returns.
     */
    public void setOrder_stage(String order_stage) {
        this.order_stage = order_stage;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getNeed_star() {
        return need_star;
    }

    public void setNeed_star(String need_star) {
        this.need_star = need_star;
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

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getOrder_log_remark() {
        return order_log_remark;
    }

    public void setOrder_log_remark(String order_log_remark) {
        this.order_log_remark = order_log_remark;
    }

    /**
     * Matches 2, 3 and 4 exactly and leaves both ends open. For example star 0 or -1 gives the
     * first label and star 9 gives the last, so no input returns the empty initial value.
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

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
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
}
