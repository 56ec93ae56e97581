/*
 * Serializable holder for a single image address string.
 */
package com.wellavio.android.model.thrift.pack_common;

import java.io.Serializable;

public class ImageUrl implements Serializable {
    public String url;
}
