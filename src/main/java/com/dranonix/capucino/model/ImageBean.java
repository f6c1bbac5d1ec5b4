package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * An image key. Also sent in request bodies as {"path": key}.
 */
public class ImageBean implements Serializable {

    private String path;

    public ImageBean() {
    }

    public ImageBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
