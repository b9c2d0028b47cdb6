/*
 * A Gson model of the top-level object: two store links and the sticker_packs array, each bound
 * through its SerializedName key.
 */
package com.cynozo.srickers.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** files/wasticker_stickers/contents.json. */
public class WAStickerPack {
    @SerializedName("android_play_store_link")
    public String androidPlayStoreLink;
    @SerializedName("ios_app_store_link")
    public String iosAppStoreLink;
    @SerializedName("sticker_packs")
    public ArrayList<Sticker_packs> stickerPacks;
}
