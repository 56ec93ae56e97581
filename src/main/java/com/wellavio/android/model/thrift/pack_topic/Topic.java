/*
 * Serializable topic entry made of a numeric id, a cover image, a title, a string db_id and a
 * schema string.
 */
package com.wellavio.android.model.thrift.pack_topic;

import com.wellavio.android.model.Image;

import java.io.Serializable;

public class Topic implements Serializable {
    public long   id;
    public Image  cover;
    public String title;
    public String db_id;
    public String schema;
}
