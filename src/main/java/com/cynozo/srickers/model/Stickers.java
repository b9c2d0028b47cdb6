package com.cynozo.srickers.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One sticker of a contents.json pack. */
public class Stickers {
    @SerializedName("image_file")
    public String imageFile;
    public List<String> emojis;
}
