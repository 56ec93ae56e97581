/*
 * Holds one topic's details as a data class whose properties are all nullable vars, so an instance
 * may carry any field as null and can be changed after it is built; equals, hashCode, toString and
 * copy are generated over every constructor property.
 */
package com.wellavio.android.model

/**
 * copy() is shallow: the lists, the visibility map and nested objects such as Image, ShareModel
 * and TopAnnouncement stay shared with the original instance.
 */
data class TopicDetail(
	var id : Long?,
	var title : String?,
	var desc : String?,
	var cover : Image?,
	var last_publish_time : Long?, //话题最后一条内容发布时间
	var status : Long?, //话题状态
	var recommend_status : Long?, //推荐状态
	var activity_status : Long?, //活动状态
	var activity_display : Long?,
	var activity_subscript : Image?,
	var activity_cover : Image?,
	var activity_desc : String?,
	var topic_schema : String?,
	var top_items : List<String>?,
	var channals : List<String>?, //话题归属的频道列表
	var pv : Long?, //话题阅读量
	var log_pb : String?, //打点信息
	var follower_num : Int?, //话题粉丝数目
	var is_following : Boolean?, //用户是否已关注该话题
	var topic_id : String?, //话题id
	var item_count : Int?, //该话题下的内容数目
	var create_time : Long?, //话题创建时间
	var visibility : Map<Long,Boolean>?,
	var is_test : Int?, //是否是测试话题
	var is_recent_used : Int?, //用户是否最近使用
	var activity_subscript_name : String?,
	var share : ShareModel?, //话题转发信息
	var force_place : Int?,
	var top_items_type : String?,
	var tags : List<TagModel>?,
	var top_announcement : TopAnnouncement?, //顶部公告
	var image_list: List<Image>?,
	var lite_user_list: List<LiteUser>?,
	var mask_color_list: List<String>?,
	var tab_feed_info_list: List<TabFeedInfo>?,
	var top_bar_image: Image?,
)
