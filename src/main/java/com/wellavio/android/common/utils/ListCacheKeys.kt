/*
 * Builds the string keys that name cached lists: a fixed prefix for each list kind followed by the
 * id, so feedListKey(3) gives "feed_list_3".
 */
package com.wellavio.android.common.utils

object ListCacheKeys {

    val instance = ListCacheKeyFactory()

    class ListCacheKeyFactory internal constructor() {

        fun feedListKey(mFeedType: Int): String {
            return "feed_list_$mFeedType"
        }

        fun stripFeedListPrefix(listKey: String): String {
            // Cuts off as many characters as "feed_list_" has (10) without checking the prefix,
            // which reverses feedListKey; a key shorter than 10 characters throws.
            return listKey.substring("feed_list_".length)
        }

        fun collectionListKey(authorToken: Long): String {
            return "collection_list_$authorToken"
        }

        fun topicListKey(tagId: Int): String {
            return "topic_list_$tagId"
        }

        fun userTimelineKey(authorToken: Long): String {
            return "user_timeline_$authorToken"
        }

        fun userPostKey(authorToken: Long): String {
            return "user_post_$authorToken"
        }

        fun poiPostKey(id: Long): String {
            return "poi_post_$id"
        }

        fun goodsListKey(goodId: String): String {
            return "exten_goods_list_$goodId"
        }

        fun goodPostKey(id: Long): String {
            return "good_post_$id"
        }

    }
}
