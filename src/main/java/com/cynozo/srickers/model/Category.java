package com.cynozo.srickers.model;

import java.util.ArrayList;

/** One store category row: its packs are in stickers. */
public class Category {
    public String categoryId;
    public String name;
    public String sticker_pack_cat_count;
    public ArrayList<Data> stickers;
}
