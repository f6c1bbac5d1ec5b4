/*
 * Holds one row of a multi-type menu list: getItemType tells the adapter which layout to use, and
 * entry rows also carry a name, an icon resource id and the class to open.
 */
package com.dranonix.capucino.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of the "mine" menu: type 1 is an entry that opens aClass, type 2 a divider.
 */
public class ItemBean implements MultiItemEntity {

    private String name;
    private int img;
    private Class<?> aClass;
    private int itemType;

    /**
     * Divider rows need only the type; name and aClass stay null and img stays 0.
     */
    public ItemBean(int itemType) {
        this.itemType = itemType;
    }

    public ItemBean(String name, int img, Class<?> aClass, int itemType) {
        this.name = name;
        this.img = img;
        this.aClass = aClass;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }

    public Class<?> getaClass() {
        return aClass;
    }

    public int getItemType() {
        return itemType;
    }
}
