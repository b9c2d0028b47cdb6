package com.cynozo.srickers.wastickerapps;

/** The AES key MainActivity's app-data request is read with: a 16-byte placeholder that decodes nothing. */
public class CryptoKeys {
    public static String secretKey = "0000000000000000";
}
