/*
 * Like-action response holding an id and a toast text. Both are empty rather than null until set,
 * and toString prints them quoted.
 */
package com.wellavio.android.model.thrift.action;

import java.io.Serializable;

public class LikeResponse implements Serializable {

    public String id = "";
    public String toast = "";

    public String toString() {
        return "LikeResponse{id='"
                + this.id
                + '\''
                + ", toast='"
                + this.toast
                + '\''
                + '}';
    }

}
