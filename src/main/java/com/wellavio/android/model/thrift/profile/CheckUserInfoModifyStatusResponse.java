/*
 * Response carrying an id, an integer status and a message. status starts at -1 and the strings
 * start empty, so a response that was never filled can be told apart from one with status 0.
 */
package com.wellavio.android.model.thrift.profile;

import java.io.Serializable;

public class CheckUserInfoModifyStatusResponse implements Serializable {
    public String id = "";

    public int status = -1;
    public String message = "";

    public String toString() {
        return "CheckUserInfoModifyStatusResponse{"
                + "id=\'"
                + this.id
                + '\''
                + ", status="
                + this.status
                + ", "
                + "message=\'"
                + this.message
                + '\''
                + '}';
    }
}
