package com.dranonix.capucino.model;

import org.ql.bundle.utils.ConvertGson;

/**
 * Feedback attachment: type "1" photo or "2" recording. path is the local file, file_path the key
 * the file got on upload.
 */
public class FileBean {

    private String type;
    private String file_path;
    /**
     * Local file; stays on the device.
     */
    private transient String path;

    public FileBean(String type) {
        this.type = type;
    }

    public FileBean(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The feedback request puts the List itself into its JSON body, which writes each entry with
     * toString(); this gives {"type":..,"file_path":..} so the list arrives as JSON text.
     */
    @Override
    public String toString() {
        return ConvertGson.toJson(this);
    }
}
