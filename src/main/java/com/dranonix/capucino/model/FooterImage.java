package com.dranonix.capucino.model;

/**
 * A single case image recorded in a store visit: img_id of the image, type "2" (case) and id of
 * the case.
 */
public class FooterImage {

    private String img_id;
    private String type;
    private String id;

    public FooterImage(String img_id, String type, String id) {
        this.img_id = img_id;
        this.type = type;
        this.id = id;
    }
}
