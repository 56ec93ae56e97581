/*
 * One page of a user's topics with has_more and an int offset, plus follow_topic_count and
 * following_count.
 */
package com.wellavio.android.model.thrift.profile;

import com.wellavio.android.model.thrift.pack_topic.Topic;

import java.io.Serializable;
import java.util.List;

public class UserTopicResponse implements Serializable {
    public String id = "";
    public int follow_topic_count;
    public int following_count;
    public List<Topic> topic_list;
    public int offset;
    public boolean has_more;

    public String toString() {
        // Leaves out the two counts, so they do not appear in a log.
        return "UserTopicResponse{" + "id=\'" + this.id + '\'' + ", topic_list=" + this.topic_list + ", offset=" + this.offset + ", has_more=" + this.has_more + '}';
    }
}
