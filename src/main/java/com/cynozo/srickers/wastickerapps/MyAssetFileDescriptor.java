/*
 * AssetFileDescriptor covering a ParcelFileDescriptor from offset zero for the given length.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

public class MyAssetFileDescriptor extends AssetFileDescriptor {

    public MyAssetFileDescriptor(ParcelFileDescriptor fd, long length) {
        super(fd, 0, length);
    }
}
