package com.cynozo.srickers.model;

/** A pack the app made, saved in prefs PACK "SList"; downloaded marks one whose files are in files/wasticker_stickers. */
public class Store {
    public String name;
    public String identifier;
    public boolean downloaded;
}
