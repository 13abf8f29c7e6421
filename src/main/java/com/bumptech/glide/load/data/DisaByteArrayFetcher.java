package com.bumptech.glide.load.data;

/**
 * A DataFetcher for reading bytes from a byte[].
 */
public class DisaByteArrayFetcher extends ByteArrayFetcher{

    /**
     * Adds no behaviour; reading and id handling come from ByteArrayFetcher.
     */
    public DisaByteArrayFetcher(byte[] bytes, String id) {
        super(bytes, id);
    }


}
