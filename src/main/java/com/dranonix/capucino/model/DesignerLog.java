/*
 * Read-only record of one order log entry as Gson fills it: text, time, remark, order status and
 * the attached images.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of an order's log, with the images attached to it.
 */
public class DesignerLog implements Serializable {

    private String order_log_content;
    private String create_time;
    private String remark;
    /**
     * Gson leaves this null when the reply has no imgs field.
     */
    private List<ImageBean> imgs;
    private String order_status;

    public String getOrder_log_content() {
        return order_log_content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRemark() {
        return remark;
    }

    public List<ImageBean> getImgs() {
        return imgs;
    }

    public String getOrder_status() {
        return order_status;
    }
}
