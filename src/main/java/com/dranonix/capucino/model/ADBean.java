package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * Splash advert. type "2" is a video, any other type an image; path is its address.
 */
public class ADBean implements Serializable {

    private String type;
    private String path;

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
