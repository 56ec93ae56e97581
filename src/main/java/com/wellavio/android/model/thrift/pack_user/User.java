/*
 * Serializable user record with profile text, avatar and background images, social and content
 * counters, and flags. The int constants 0, 1 and 2 are declared next to the int gender field.
 * toString prints only part of the record.
 */
package com.wellavio.android.model.thrift.pack_user;

import com.wellavio.android.model.Image;

import java.io.Serializable;

public class User implements Serializable{
    public static final int UNKNOW = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    /**
     * Starts empty rather than null, so string use does not hit null when the server omits it.
     */
    public String id = "";
    public String screen_name;
    public String description;
    /**
     * An int with no enforced range. A value outside the three constants is kept as it is.
     */
    public int gender;
    public Image avatar;
    public Image large_avatar;
    public Image back_ground;
    public long create_time;
    public int followings_count;
    public int followers_count;
    public int like_count;
    public boolean is_following;
    public int status;
    public int user_type;
    public int level;
    public String remark;//用户备注
    public boolean is_default_avatar;
    /**
     * Nested share payload, printed through ShareUser's default toString.
     */
    public ShareUser share;
    public int article_count;
    public int topic_num;
    public long login_time;
    public int favorite_poi_num;
    public int favorite_sku_num;
    public int grass_num;
    public int goods_collected_count;
    public int worth_item_count;
    public int liked_count;

    /**
     * Client-side flag that is not part of toString.
     */
    public boolean isRecommendDivide= false;
    /**
     * Unlike the list responses, which start at -1, a user starts with a positive expireTime.
     */
    public long expireTime = 600000L;//10分钟

    /**
     * Prints id unquoted and the text fields quoted. It leaves out topic_num, the favorite, grass,
     * collected, worth and liked counters, and isRecommendDivide, so a log line does not show
     * them.
     */
    public String toString() {
        return "User{"
                + "id="
                + this.id
                + ", screen_name=\'"
                + this.screen_name
                + '\''
                + ", description=\'"
                + this.description
                + '\''
                + ", gender="
                + this.gender
                + ", avatar="
                + this.avatar
                + ", large_avatar="
                + this.large_avatar
                + ", back_ground="
                + this.back_ground
                + ", create_time="
                + this.create_time
                + ", followings_count="
                + this.followings_count
                + ", followers_count="
                + this.followers_count
                + ", like_count="
                + this.like_count
                + ", is_following="
                + this.is_following
                + ", status="
                + this.status
                + ", user_type="
                + this.user_type
                + ", level="
                + this.level
                + ", remark=\'"
                + this.remark
                + '\''
                + ", is_default_avatar="
                + this.is_default_avatar
                + ", share="
                + this.share
                + ", article_count="
                + this.article_count
                + ", login_time="
                + this.login_time
                + ", expireTime="
                + this.expireTime
                + '}';
    }
}
