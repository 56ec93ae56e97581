package com.wellavio.android.common.widget.touchtileimageview;

import java.io.InputStream;

/**
 * A source the view may open several times (once for EXIF, once per region decoder). Each
 * openStream call must return a new stream from the start; null means the image is not available.
 * onFinish runs once when the view is done opening streams.
 */
public interface StreamSource {

    InputStream openStream();

    void onFinish();
}
