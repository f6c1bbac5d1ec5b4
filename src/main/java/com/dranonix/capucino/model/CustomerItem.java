/*
 * Describes the customer form as groups of fields. Each group has a name and an ordered list of
 * Item. Each Item carries its current value, which editors can overwrite through
 * setCustomer_item_value, plus the choices for picker fields. CustomerBean and CustomerRecordBean
 * both hold lists of these groups.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of customer form fields.
 */
public class CustomerItem implements Serializable {

    private String customer_item_group_name;
    private List<Item> items;

    public String getCustomer_item_group_name() {
        return customer_item_group_name;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One form field. customer_item_type picks the editor; values are the choices of a picker field.
     */
    public static class Item implements Serializable {

        private String id;
        private String customer_item_name;
        private String customer_item_type;
        private String pre_txt;
        private String customer_item_value;
        private List<CustomerRecodOption> values;

        public String getId() {
            return id;
        }

        public String getCustomer_item_name() {
            return customer_item_name;
        }

        public String getCustomer_item_type() {
            return customer_item_type;
        }

        public String getPre_txt() {
            return pre_txt;
        }

        public String getCustomer_item_value() {
            return customer_item_value;
        }

        /**
         * The only setter here, so an edited value is written back into the same object the
         * screens hold.
         */
        public void setCustomer_item_value(String customer_item_value) {
            this.customer_item_value = customer_item_value;
        }

        public List<CustomerRecodOption> getValues() {
            return values;
        }
    }
}
