package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Job titles to choose from at registration.
 */
public class JobTitle implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String jobtitle;

        public String getJobtitle() {
            return jobtitle;
        }

        /**
         * Text shown by the picker.
         */
        @Override
        public String toString() {
            return jobtitle;
        }
    }
}
