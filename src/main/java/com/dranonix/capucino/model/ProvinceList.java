package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Provinces with their cities and districts.
 */
public class ProvinceList implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A province.
     */
    public static class ListBean implements IShops, Serializable {

        private String name;
        private String code;
        private List<CitysBean> citys;
        /**
         * Chosen in the picker; not sent by the server.
         */
        private boolean checked;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public List<CitysBean> getCitys() {
            return citys;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * A city.
         */
        public static class CitysBean implements IShops, Serializable {

            private String name;
            private String code;
            private List<TownsBean> towns;
            /**
             * Chosen in the picker; not sent by the server.
             */
            private boolean checked;

            public String getName() {
                return name;
            }

            public String getCode() {
                return code;
            }

            public List<TownsBean> getTowns() {
                return towns;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            /**
             * A district; its code is the city code of a case.
             */
            public static class TownsBean implements IShops, Serializable {

                private String name;
                private String code;
                /**
                 * Chosen in the picker; not sent by the server.
                 */
                private boolean checked;

                public String getName() {
                    return name;
                }

                public String getCode() {
                    return code;
                }

                public boolean isChecked() {
                    return checked;
                }

                public void setChecked(boolean checked) {
                    this.checked = checked;
                }
            }
        }
    }
}
