package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * One brand entry (story, honour, video or news). content is HTML; out_url, when set, is opened
 * instead.
 */
public class BrandDtlBean implements Serializable {

    private String title;
    private String create_time;
    private String cover_img_path;
    private String out_url;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCover_img_path() {
        return cover_img_path;
    }

    public String getOut_url() {
        return out_url;
    }

    public String getContent() {
        return content;
    }
}
