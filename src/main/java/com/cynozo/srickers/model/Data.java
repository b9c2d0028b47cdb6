package com.cynozo.srickers.model;

/** One store item: a pack in a category (or one sticker of a pack page). */
public class Data {
    public String id;
    public String title;
    public String imageUrl;
    public String stickerCount;
}
