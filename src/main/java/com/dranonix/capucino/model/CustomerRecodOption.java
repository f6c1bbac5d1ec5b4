package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * A choice offered for a customer form field.
 */
public class CustomerRecodOption implements Serializable {

    private String customer_item_value;

    public String getCustomer_item_value() {
        return customer_item_value;
    }

    /**
     * Text shown by the option picker.
     */
    @Override
    public String toString() {
        return customer_item_value;
    }
}
