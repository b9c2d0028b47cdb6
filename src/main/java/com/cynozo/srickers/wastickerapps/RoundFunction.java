package com.cynozo.srickers.wastickerapps;

/** One round of the cipher: mixes its CipherState words; nothing runs them. */
interface RoundFunction {
    void permute(byte[] input, byte[] output);
}
