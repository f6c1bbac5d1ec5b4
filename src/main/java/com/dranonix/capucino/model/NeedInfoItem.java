/*
 * Describes one need-info field definition: its id, create time, brand_id, name, type string,
 * pre_txt, the list of selectable NeedinfoItemBean options, and a needinfo_value slot for a chosen
 * value. The nested PosValue pairs a needinfo_id with a value in one constructor call.
 * NeedinfoItemBean's toString returns its option name, so an option can be shown directly wherever
 * text is taken from toString.
 */
package com.dranonix.capucino.model;

import java.util.List;

public class NeedInfoItem
{

    /**
     * Both values come from the constructor and can later be replaced through setters; nothing
     * checks that needinfo_id matches the id of any NeedInfoItem.
     */
    public static class PosValue
    {
        private String needinfo_id;
        private String needinfo_value;

        public PosValue(String needinfo_id, String needinfo_value)
        {
            this.needinfo_id = needinfo_id;
            this.needinfo_value = needinfo_value;
        }

        public String getNeedinfo_id()
        {
            return needinfo_id;
        }

        public void setNeedinfo_id(String needinfo_id)
        {
            this.needinfo_id = needinfo_id;
        }

        public String getNeedinfo_value()
        {
            return needinfo_value;
        }

        public void setNeedinfo_value(String needinfo_value)
        {
            this.needinfo_value = needinfo_value;
        }
    }

    private String id;
    private String create_time;
    private String brand_id;
    private String needinfo_name;
    private String needinfo_type;
    private String pre_txt;
    /**
     * Options for this field. The list is null until set, and its order is kept as given, so
     * anything built from it shows the options in that order.
     */
    private List<NeedinfoItemBean> needinfo_item;
    /**
     * Held apart from needinfo_item: the value is one string, and nothing checks it against the
     * option list.
     */
    private String needinfo_value;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCreate_time()
    {
        return create_time;
    }

    public void setCreate_time(String create_time)
    {
        this.create_time = create_time;
    }

    public String getBrand_id()
    {
        return brand_id;
    }

    public void setBrand_id(String brand_id)
    {
        this.brand_id = brand_id;
    }

    public String getNeedinfo_name()
    {
        return needinfo_name;
    }

    public void setNeedinfo_name(String needinfo_name)
    {
        this.needinfo_name = needinfo_name;
    }

    public String getNeedinfo_type()
    {
        return needinfo_type;
    }

    public void setNeedinfo_type(String needinfo_type)
    {
        this.needinfo_type = needinfo_type;
    }

    public String getPre_txt()
    {
        return pre_txt;
    }

    public void setPre_txt(String pre_txt)
    {
        this.pre_txt = pre_txt;
    }

    public List<NeedinfoItemBean> getNeedinfo_item()
    {
        return needinfo_item;
    }

    public void setNeedinfo_item(List<NeedinfoItemBean> needinfo_item)
    {
        this.needinfo_item = needinfo_item;
    }

    public String getNeedinfo_value()
    {
        return needinfo_value;
    }

    public void setNeedinfo_value(String needinfo_value)
    {
        this.needinfo_value = needinfo_value;
    }

    public static class NeedinfoItemBean
    {

        private String id;
        private String create_time;
        private String needinfo_item_name;
        private String needinfo_id;

        /**
         * Returns needinfo_item_name alone, so an option without a name gives null here, and two
         * options with the same name print identically even though their ids differ.
         */
        @Override
        public String toString()
        {
            return needinfo_item_name;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getCreate_time()
        {
            return create_time;
        }

        public void setCreate_time(String create_time)
        {
            this.create_time = create_time;
        }

        public String getNeedinfo_item_name()
        {
            return needinfo_item_name;
        }

        public void setNeedinfo_item_name(String needinfo_item_name)
        {
            this.needinfo_item_name = needinfo_item_name;
        }

        public String getNeedinfo_id()
        {
            return needinfo_id;
        }

        public void setNeedinfo_id(String needinfo_id)
        {
            this.needinfo_id = needinfo_id;
        }
    }
}
