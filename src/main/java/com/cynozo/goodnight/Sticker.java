/*
 * A Parcelable sticker record: the public constructor sets its file name and emojis, setSize fills
 * the size later, and the Parcel constructor rebuilds all three fields that writeToParcel writes.
 */
package com.cynozo.goodnight;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** One sticker of a StickerPack: its file name in the pack folder, its emojis and its size in bytes. */
public class Sticker implements Parcelable {
    public final String imageFileName;
    public final List<String> emojis;
    /**
     * Not final and not a constructor argument, so it stays 0 until setSize is called.
     */
    public long size;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * Reads string, list, long in the same order writeToParcel writes them; changing the order in
     * only one of the two garbles every field after it.
     */
    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
    }

    /**
     * Android needs this static CREATOR to rebuild a Sticker from a Parcel.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }
}
