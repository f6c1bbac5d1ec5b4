package com.dranonix.capucino.model;

import com.dranonix.capucino.manager.ApiManager;

import java.util.List;

/**
 * Gives one image path and a list of paths; each implementer decides which to fill.
 */
public interface CacheImg
{
    String getImgPath();
    List<String> getImgsPath();

    /**
     * Full address of an image key on the image host, or null for an empty key.
     */
    static String hostPath(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return ApiManager.IMG_HOST + key;
    }
}
