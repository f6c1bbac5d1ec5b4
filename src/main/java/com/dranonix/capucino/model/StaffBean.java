/*
 * Holds the staff review list together with the number still unchecked, which arrives as a string
 * and not as an int.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Staff awaiting or past review, with the number still unchecked.
 */
public class StaffBean implements Serializable {

    /**
     * Kept as text; parse it before doing any arithmetic with it.
     */
    private String uncheck_count;
    private List<Staff> list;

    public String getUncheck_count() {
        return uncheck_count;
    }

    public List<Staff> getList() {
        return list;
    }

    /**
     * types "1" is a department row; ischeck "1" means approved.
     */
    public static class Staff implements Serializable {

        private String id;
        private String name;
        /**
         * types and ischeck are strings here, unlike the int types of MemberBean, so compare them
         * with "1".equals(...).
         */
        private String types;
        private String ischeck;
        private String create_time;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTypes() {
            return types;
        }

        public String getIscheck() {
            return ischeck;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
