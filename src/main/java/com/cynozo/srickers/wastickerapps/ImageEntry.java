package com.cynozo.srickers.wastickerapps;

/** One gallery image: its folder's name and its file path. */
public class ImageEntry {
    /** Name of the folder (MediaStore bucket) the image is in. */
    public String folderName;
    public String imagePath;
    public String path;

    public void setPath(String path) {
        this.path = path;
        this.imagePath = path;
    }
}
