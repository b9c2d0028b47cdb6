package com.cynozo.srickers.model;

import java.util.ArrayList;

/** A group of saved sticker files shown as one pack. */
public class ListImages {
    public String name;
    public ArrayList<String> imagePaths;
}
