/*
 * A Parcelable sticker pack: eight final descriptive fields come from the constructor, while the
 * store links, the sticker list, the total size and the added flag are set afterwards. setStickers
 * keeps totalSize equal to the sum of the stickers' sizes at that moment. The Parcel constructor
 * reads the thirteen fields in exactly the order writeToParcel writes them, so both must change
 * together.
 */
package com.cynozo.goodnight;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A sticker pack as the StickerContentProvider serves it; added tells whether WhatsApp has it. */
public class StickerPack implements Parcelable {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    /**
     * Not final: set after construction through the setters, and null until then.
     */
    public String iosAppStoreLink;
    public String androidPlayStoreLink;
    /**
     * Null until setStickers runs; writeTypedList and the Parcel constructor carry a null list
     * through as null.
     */
    public List<Sticker> stickers;
    /**
     * Derived by setStickers; it is not updated when a sticker's size changes later.
     */
    public long totalSize;
    /**
     * Defaults to false and is set from outside this class.
     */
    public boolean added;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        iosAppStoreLink = in.readString();
        androidPlayStoreLink = in.readString();
        // Uses Sticker.CREATOR to rebuild the list that writeTypedList wrote.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        totalSize = in.readLong();
        // A boolean travels as one byte: any non-zero byte reads back as true.
        added = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    /**
     * Sums the sizes of the stickers passed in; e.g. sizes 1200 and 800 give a totalSize of 2000.
     * Sizes must already be set on each Sticker, and the list must not be null, since the loop
     * walks it.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        totalSize = 0;
        for (Sticker sticker : stickers) {
            totalSize += sticker.size;
        }
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(iosAppStoreLink);
        dest.writeString(androidPlayStoreLink);
        dest.writeTypedList(stickers);
        dest.writeLong(totalSize);
        // Written as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (added ? 1 : 0));
    }
}
