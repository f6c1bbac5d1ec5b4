package com.dranonix.capucino.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dranonix.capucino.adapter.ExpandableItemAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Attribute group (for example 类型 or 风格) with its options in slist. In the filter lists it is the
 * top-level row and its options are added as its sub items.
 */
public class CaseAttrBean extends AbstractExpandableItem<CaseAttrBean.SlistBean>
        implements MultiItemEntity, Serializable {

    private String id;
    private String attr_name;
    private List<SlistBean> slist;

    public String getId() {
        return id;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public List<SlistBean> getSlist() {
        return slist;
    }

    @Override
    public int getItemType() {
        return ExpandableItemAdapter.TYPE_LEVEL_1;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * One option of a group. is_choice "1" marks a multi-choice group; parentID is the id of the
     * group.
     */
    public static class SlistBean implements MultiItemEntity, Serializable {

        private String id;
        private String attr_name;
        private String is_choice;
        private String parentID;
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getAttr_name() {
            return attr_name;
        }

        public String getIs_choice() {
            return is_choice;
        }

        public String getParentID() {
            return parentID;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public int getItemType() {
            return ExpandableItemAdapter.TYPE_LEVEL_2;
        }

        /**
         * Text shown by the option pickers.
         */
        @Override
        public String toString() {
            return attr_name;
        }
    }
}
