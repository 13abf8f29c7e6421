/*
 * Callback that receives upload progress as a percentage of the body's content length.
 */
package com.elsaza.okhttpcustom;

public interface ProgressRequestBodyProgressListener {

    void transferred(double percentage);
}
