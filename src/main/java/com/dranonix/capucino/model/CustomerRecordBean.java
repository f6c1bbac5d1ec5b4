package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * A store visit: the form groups with their values, the number of people and the cases and
 * products looked at.
 */
public class CustomerRecordBean implements Serializable {

    private List<CustomerItem> customer_item_group;
    private String num;
    private List<CasesBean> case_list;
    private List<Products> product_list;

    public List<CustomerItem> getCustomer_item_group() {
        return customer_item_group;
    }

    public void setCustomer_item_group(List<CustomerItem> customer_item_group) {
        this.customer_item_group = customer_item_group;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<CasesBean> getCase_list() {
        return case_list;
    }

    public List<Products> getProduct_list() {
        return product_list;
    }
}
