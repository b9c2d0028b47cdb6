/*
 * Serializable holder for one image path, read back through getPath.
 */
package com.cynozo.srickers.wastickerapps;

import java.io.Serializable;

public class ImageItem implements Serializable{
    String path;

    public String getPath() {
        return path;
    }
}
