/*
 * Declares one callback that takes a ByteArrayInputStream and returns a boolean.
 */
package com.bumptech.glide.integration.okhttp;

import java.io.ByteArrayInputStream;

public interface OkHttpImageDownloader {
    boolean Load(ByteArrayInputStream bis);
}
