/*
 * Follow response carrying only an id, which is empty by default.
 */
package com.wellavio.android.model.thrift.relation;

import java.io.Serializable;

public class FollowResponse implements Serializable {
    public String id = "";
}
