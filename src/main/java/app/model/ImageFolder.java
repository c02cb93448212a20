/*
 * Holds a named group of Image objects; the list starts empty and getImages returns that same
 * list, so callers add images by changing it directly.
 */
package app.model;

import com.evnonex.android.model.Image;

import java.util.ArrayList;

public class ImageFolder {

    public String name;

    public ArrayList<Image> images;

    /**
     * create a new folder.
     *
     */
    public ImageFolder(String name) {
        super();
        this.name = name;
        this.images = new ArrayList<Image>();
    }

    /**
     * Gets the name.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the images.
     *
     */
    public ArrayList<Image> getImages() {
        return images;
    }
}
