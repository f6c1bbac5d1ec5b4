package com.dranonix.capucino.model;

/**
 * Value of one customer form field, as sent to the server.
 */
public class PostRecordItem {

    private String customer_item_id;
    private String customer_item_value;

    public PostRecordItem(String customer_item_id, String customer_item_value) {
        this.customer_item_id = customer_item_id;
        this.customer_item_value = customer_item_value;
    }
}
