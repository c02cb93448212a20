package com.evnonex.android.model;

/**
 * One photo of the media store: its row id, display name, file path and whether it is selected.
 */
public class Image {

    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
