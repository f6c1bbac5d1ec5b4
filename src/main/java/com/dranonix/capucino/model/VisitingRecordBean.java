/*
 * Holds store visits grouped under month labels: list has one RecordBean per month, and each
 * RecordBean holds that month's visits. A visit carries no month of its own; setMonth lets the
 * screen copy the group's label into each visit. getSexString and getIsNewCustomer map code
 * strings to display text and give an empty string for any other code.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Store visits grouped by month.
 */
public class VisitingRecordBean implements Serializable {

    private List<RecordBean> list;

    public List<RecordBean> getList() {
        return list;
    }

    public static class RecordBean implements Serializable {

        /**
         * The month label of this group, the value copied into each visit through setMonth.
         */
        private String months;
        private List<MonthsDataBean> months_data;

        public String getMonths() {
            return months;
        }

        public List<MonthsDataBean> getMonths_data() {
            return months_data;
        }

        /**
         * One visit. id is the record id; is_new_customer "1" new or "2" returning customer.
         */
        public static class MonthsDataBean implements Serializable {

            private String id;
            private String datetime;
            private String customer_id;
            private String customer_name;
            private String customer_tel;
            private String customer_sex;
            private String num;
            private String time;
            private String is_new_customer;
            /**
             * Month label of the group, copied in by the screen.
             */
            private String month;

            public String getId() {
                return id;
            }

            public String getDatetime() {
                return datetime;
            }

            public String getCustomer_id() {
                return customer_id;
            }

            public String getCustomer_name() {
                return customer_name;
            }

            public String getCustomer_tel() {
                return customer_tel;
            }

            public String getNum() {
                return num;
            }

            public String getTime() {
                return time;
            }

            public String getIs_new_customer() {
                return is_new_customer;
            }

            public void setMonth(String month) {
                this.month = month;
            }

            /**
             * Code "1" gives 先生 and "2" gives 女生; null or any other code gives an empty string,
             * since equals is called on the constant.
             */
            public String getSexString() {
                if ("1".equals(customer_sex)) {
                    return "先生";
                } else if ("2".equals(customer_sex)) {
                    return "女生";
                }
                return "";
            }

            /**
             * Same pattern: "1" gives 新客户, "2" gives 老客户, and anything else, null included, gives
             * an empty string.
             */
            public String getIsNewCustomer() {
                if ("1".equals(is_new_customer)) {
                    return "新客户";
                } else if ("2".equals(is_new_customer)) {
                    return "老客户";
                }
                return "";
            }
        }
    }
}
