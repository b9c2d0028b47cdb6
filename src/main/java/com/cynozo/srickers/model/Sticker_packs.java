/*
 * A Gson model of one pack entry: SerializedName maps the snake_case JSON keys onto camelCase
 * fields, while identifier, name, publisher and stickers match their keys unchanged.
 */
package com.cynozo.srickers.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One pack of contents.json. */
public class Sticker_packs {
    public String identifier;
    public String name;
    public String publisher;
    @SerializedName("tray_image_file")
    public String trayImageFile;
    @SerializedName("publisher_email")
    public String publisherEmail;
    @SerializedName("publisher_website")
    public String publisherWebsite;
    @SerializedName("privacy_policy_website")
    public String privacyPolicyWebsite;
    @SerializedName("license_agreement_website")
    public String licenseAgreementWebsite;
    /**
     * Each element is read with the Stickers model.
     */
    public ArrayList<Stickers> stickers;
}
