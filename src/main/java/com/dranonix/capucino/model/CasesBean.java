/*
 * Gson fills the fields from the server's case JSON, and three derived views sit on top of them.
 * isFav turns is_fav into a boolean, getCaseStatus maps ischeck to a label, and the CacheImg
 * methods pass the preview and each case image through CacheImg.hostPath for the offline cache.
 * The nested classes mirror the nested arrays: data for each image with its products, attribute
 * groups, parameter pairs, and products of the whole case. The check flag is local state only.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Design case, as listed and as shown in detail. ischeck is the review state of the user's own
 * cases: "1" published, "2" and "3" in review, "4" withdrawn, "5" rejected (see reason).
 */
public class CasesBean implements CacheImg, Serializable {

    private String id;
    private String type_id;
    private String type_name;
    private String case_name;
    private String preview;
    private String img_id;
    private String city;
    private String address;
    private String star;
    private String content;
    /**
     * 1 when the user has the case among the favourites.
     */
    private int is_fav;
    private String reason;
    /**
     * Review code held as a string; getCaseStatus turns it into a label.
     */
    private String ischeck;
    private String click_num;
    private String create_time;
    /**
     * getImgsPath walks this list in its stored order.
     */
    private List<CaseImgBean> case_img;
    private List<AttrsBean> attrs;
    private List<ParamListBean> param_list;
    /**
     * Products of the whole case, kept apart from the products placed on each image in
     * CaseImgBean.
     */
    private List<ProductListBeanX> product_list;
    /**
     * Selection state in the browsing-record lists; not sent by the server.
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getCase_name() {
        return case_name;
    }

    public String getPreview() {
        return preview;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getStar() {
        return star;
    }

    public String getContent() {
        return content;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public String getReason() {
        return reason;
    }

    public String getIscheck() {
        return ischeck;
    }

    public String getClick_num() {
        return click_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<CaseImgBean> getCase_img() {
        return case_img;
    }

    public List<AttrsBean> getAttrs() {
        return attrs;
    }

    public List<ParamListBean> getParam_list() {
        return param_list;
    }

    public List<ProductListBeanX> getProduct_list() {
        return product_list;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isFav() {
        // Only exactly 1 counts. The default 0 for a missing field, and any other number, read as
        // not a favourite.
        return is_fav == 1;
    }

    /**
     * Review state label for the case management list.
     */
    public String getCaseStatus() {
        // A case with no ischeck gets an empty label here, because switching on a null String
        // would throw NullPointerException.
        if (ischeck == null) {
            return "";
        }
        // Example: "3" falls through to the "2" branch and gives 审核中. An unknown code such as "0"
        // gives an empty label.
        switch (ischeck) {
            case "1":
                return "已发布";
            case "2":
            case "3":
                return "审核中";
            case "4":
                return "已撤回";
            case "5":
                return "未通过";
            default:
                return "";
        }
    }

    /**
     * The preview image, for the offline image cache.
     */
    @Override
    public String getImgPath() {
        // Uses the same CacheImg.hostPath conversion that getImgsPath applies to each case image.
        return CacheImg.hostPath(preview);
    }

    /**
     * Every image of the case, in display order.
     */
    @Override
    public List<String> getImgsPath() {
        // Always returns a list, which is empty when case_img is missing, so callers need no null
        // check.
        List<String> paths = new ArrayList<>();
        if (case_img != null) {
            for (CaseImgBean img : case_img) {
                String path = CacheImg.hostPath(img.getImg_path());
                // Entries for which hostPath gives null are dropped, so the result can be shorter
                // than case_img.
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * One image of the case with the products shown on it and the ids of its attribute options.
     */
    public static class CaseImgBean implements Serializable {

        private String id;
        private String img_path;
        private List<String> attr_list;
        private List<ProductListBean> product_list;

        public String getId() {
            return id;
        }

        public String getImg_path() {
            return img_path;
        }

        public List<String> getAttr_list() {
            return attr_list;
        }

        public List<ProductListBean> getProduct_list() {
            return product_list;
        }

        public static class ProductListBean implements Serializable {

            private String product_id;
            private String model_number;
            private String product_name;
            private String product_name_en;
            private String preview;

            public String getProduct_id() {
                return product_id;
            }

            public String getModel_number() {
                return model_number;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getProduct_name_en() {
                return product_name_en;
            }

            public String getPreview() {
                return preview;
            }
        }
    }

    /**
     * An attribute of the case with the options chosen for it.
     */
    public static class AttrsBean implements Serializable {

        private String attr_name;
        private List<SattrDataBean> sattr_data;

        public String getAttr_name() {
            return attr_name;
        }

        public List<SattrDataBean> getSattr_data() {
            return sattr_data;
        }

        /**
         * Holds the id and display name of one option chosen for the enclosing attribute.
         */
        public static class SattrDataBean implements Serializable {

            private String id;
            private String attr_name;

            public String getId() {
                return id;
            }

            public String getAttr_name() {
                return attr_name;
            }
        }
    }

    /**
     * A name and value pair that describes the case, both held as strings.
     */
    public static class ParamListBean implements Serializable {

        private String param_name;
        private String param_value;

        public String getParam_name() {
            return param_name;
        }

        public String getParam_value() {
            return param_value;
        }
    }

    /**
     * A product related to the whole case.
     */
    public static class ProductListBeanX implements Serializable {

        /**
         * The product id arrives under the key id here, unlike product_id in
         * CaseImgBean.ProductListBean.
         */
        private String id;
        private String model_number;
        private String preview;

        public String getId() {
            return id;
        }

        public String getModel_number() {
            return model_number;
        }

        public String getPreview() {
            return preview;
        }
    }
}
