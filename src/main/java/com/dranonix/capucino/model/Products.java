/*
 * Holds one product as it is listed and shown in detail, with nested parameter, image, case and
 * attribute lists. As a CacheImg it hands out the preview path and the detail image paths, both
 * built through CacheImg.hostPath, for the offline image cache. The check flag is selection state
 * that screens read and set, and isFav turns the numeric is_fav into a boolean.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Product, as listed and as shown in detail.
 */
public class Products implements CacheImg, Serializable {

    private String id;
    private String type_id;
    private String type_name;
    private String type_name_en;
    private String model_number;
    private String product_name;
    private String product_name_en;
    private String preview;
    private String content;
    /**
     * 1 when the user has the product among the favourites.
     */
    private int is_fav;
    /**
     * Click count kept as a string, as are create_time and the ids.
     */
    private String click_num;
    private String create_time;
    private List<ParamListBean> param_list;
    private List<ProductImgBean> product_img;
    private List<CaseLisBean> case_list;
    private List<AttrsBean> attrs;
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

    public String getType_name_en() {
        return type_name_en;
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

    public String getContent() {
        return content;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public String getClick_num() {
        return click_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<ParamListBean> getParam_list() {
        return param_list;
    }

    public List<ProductImgBean> getProduct_img() {
        return product_img;
    }

    public List<CaseLisBean> getCase_list() {
        return case_list;
    }

    public List<AttrsBean> getAttrs() {
        return attrs;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Only the value 1 counts as a favourite; 0 or any other number gives false.
     */
    public boolean isFav() {
        return is_fav == 1;
    }

    /**
     * The preview image, for the offline image cache.
     */
    @Override
    public String getImgPath() {
        // Only the preview key goes through here; the detail images are listed by getImgsPath.
        return CacheImg.hostPath(preview);
    }

    /**
     * The detail images, in display order.
     */
    @Override
    public List<String> getImgsPath() {
        // Always returns a list, never null: with no product_img it is empty.
        List<String> paths = new ArrayList<>();
        if (product_img != null) {
            for (ProductImgBean img : product_img) {
                String path = CacheImg.hostPath(img.getImg_path());
                // Entries for which hostPath gives null are dropped, so the list can be shorter
                // than product_img; three images with one null result give two paths, still in
                // their original order.
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * One row of the parameter table: a name and its value, both strings.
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
     * One detail image key; getImgsPath turns each one into a host path.
     */
    public static class ProductImgBean implements Serializable {

        private String img_path;

        public String getImg_path() {
            return img_path;
        }
    }

    /**
     * A case in which the product is used.
     */
    public static class CaseLisBean implements Serializable {

        private String id;
        private String case_name;
        private String preview;

        public String getId() {
            return id;
        }

        public String getCase_name() {
            return case_name;
        }

        public String getPreview() {
            return preview;
        }
    }

    /**
     * An attribute group; sattr_data lists the sub-attribute ids it holds.
     */
    public static class AttrsBean implements Serializable {

        private List<SattrDataBean> sattr_data;

        public List<SattrDataBean> getSattr_data() {
            return sattr_data;
        }

        public static class SattrDataBean implements Serializable {

            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
