package com.cynozo.srickers.model;

import java.util.ArrayList;

/** A pack on the "create" page: a name, an identifier ("null" when not yet added) and image paths. */
public class GetPngs {
    public String name;
    public String identifier;
    public ArrayList<String> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
