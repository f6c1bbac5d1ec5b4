/*
 * Entry in an expandable multi-type list. It extends the adapter library's AbstractExpandableItem
 * so it can hold MenuItem children, and it reports its type through getItemType and its nesting
 * depth through getLevel. Each entry also carries a title, a checked flag, an optional Class and a
 * bradId string.
 */
package com.dranonix.capucino.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MenuItem extends  AbstractExpandableItem<MenuItem> implements MultiItemEntity
{
    public MenuItem() {
    }

    public MenuItem(String title, int type, int level, Class aClass) {
        this.title = title;
        this.type = type;
        this.isChecked = false;
        this.level = level;
        this.aClass = aClass;
    }

    public MenuItem(String title, int type, int level, Class aClass, String identity) {
        this.title = title;
        this.type = type;
        this.isChecked = false;
        this.level = level;
        this.aClass = aClass;
        this.bradId = identity;
    }

    private String title;
    private int type;
    private boolean isChecked;
    private int level;
    private Class aClass;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Field initializers run before any constructor body. Only the five-argument constructor
     * replaces this "2", so every other constructor leaves bradId at "2".
     */
    private String bradId = "2";

    public String getBradId() {
        return bradId;
    }

    public void setBradId(String bradId) {
        this.bradId = bradId;
    }

    /**
     * Chains down to level 0 and a null aClass; for example new MenuItem("A", 1) has type 1, level
     * 0, isChecked false and bradId "2".
     */
    public MenuItem(String title, int type) {
        this(title, type, 0);
    }

    public MenuItem(String title, int type, int level) {
        this(title,type,level,null);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public int getLevel() {
        return level;
    }
}
