/*
 * Holds one named cross-promotion group as Gson binds it from JSON: a name, an integer photo
 * version and the list of AppsList entries under item_array.
 */
package com.bramerel.sharekit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrossPromotionList {

    @Expose
    @SerializedName("item_name")
    private String itemName;

    /**
     * Read from the JSON key version_photo_outdg and reached through getPhotoVersion and
     * setPhotoVersion; stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("version_photo_outdg")
    private int version_photo;

    @Expose
    @SerializedName("item_array")
    private List<AppsList> itemArray = null;


    public List<AppsList> getItemArray() {
        return itemArray;
    }

    public String getItemName() {
        return this.itemName;
    }

    public int getPhotoVersion() {
        return this.version_photo;
    }

    public void setItemArray(List<AppsList> itemArray) {
        this.itemArray = itemArray;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPhotoVersion(int version_photo) {
        this.version_photo = version_photo;
    }


}
