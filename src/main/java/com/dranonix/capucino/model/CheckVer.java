package com.dranonix.capucino.model;

import java.io.Serializable;

/**
 * Latest app version. build_version_num is compared with the installed build; is_force "1" means
 * the update cannot be put off.
 */
public class CheckVer implements Serializable {

    private String version_num;
    private String build_version_num;
    private String content;
    private String url;
    private String is_force;

    public String getVersion_num() {
        return version_num;
    }

    public String getBuild_version_num() {
        return build_version_num;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getIs_force() {
        return is_force;
    }
}
