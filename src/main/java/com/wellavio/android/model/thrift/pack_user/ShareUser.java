/*
 * Serializable share payload for a user with title, content and share_url strings.
 */
package com.wellavio.android.model.thrift.pack_user;

import java.io.Serializable;

public class ShareUser implements Serializable {
    public String title;
    public String content;
    public String share_url;
}
