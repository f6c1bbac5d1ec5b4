/*
 * Describes a product category with names in two languages and an image, and nests sub-categories
 * through slist, which uses the same type, so the tree can go to any depth.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Product category; slist holds its sub-categories.
 */
public class ProductType implements Serializable {

    private String id;
    private String type_name;
    private String type_name_en;
    private String img_path;
    /**
     * Recursive field: each sub-category is itself a ProductType with its own slist.
     */
    private List<ProductType> slist;

    public String getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getType_name_en() {
        return type_name_en;
    }

    public String getImg_path() {
        return img_path;
    }

    public List<ProductType> getSlist() {
        return slist;
    }
}
