/*
 * Holds the shop points ranking; each row carries its place as an int but its points as a string.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop points ranking.
 */
public class ShopIntegralBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        /**
         * Place in the ranking as received; the order of the list itself is not checked here.
         */
        private int ranking;
        private String shop_name;
        private String shop_address;
        private String integral;

        public int getRanking() {
            return ranking;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getShop_address() {
            return shop_address;
        }

        public String getIntegral() {
            return integral;
        }
    }
}
