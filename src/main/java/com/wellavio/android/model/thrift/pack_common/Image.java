/*
 * Serializable data holder for an image: a GIF flag, a URI, a pixel size and a list of URLs.
 */
package com.wellavio.android.model.thrift.pack_common;

import java.io.Serializable;
import java.util.List;

public class Image implements Serializable {
    public boolean is_gif;
    public String uri;
    public int width;
    public int height;
    public List<ImageUrl> url_list;
}
