package com.dranonix.capucino.model;

import com.dranonix.capucino.activity.about.BrandDynamicActivity;
import com.dranonix.capucino.activity.about.BrandHonorActivity;
import com.dranonix.capucino.activity.about.BrandStoryActivity;
import com.dranonix.capucino.activity.about.BrandVideoActivity;

import java.io.Serializable;

/**
 * Brand section tile. The section's type_name decides which screen opens it.
 */
public class BrandItem implements Serializable {

    private String id;
    private String type_name;
    private String img_path;

    public String getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getImg_path() {
        return img_path;
    }

    /**
     * Screen for this section, chosen by type_name. An unknown or missing name opens the story screen,
     * which shows either the entry's out_url or its HTML content.
     */
    public Class<?> getaClass() {
        if ("品牌荣耀".equals(type_name)) {
            return BrandHonorActivity.class;
        } else if ("品牌视频".equals(type_name)) {
            return BrandVideoActivity.class;
        } else if ("品牌动态".equals(type_name)) {
            return BrandDynamicActivity.class;
        }
        return BrandStoryActivity.class;
    }
}
