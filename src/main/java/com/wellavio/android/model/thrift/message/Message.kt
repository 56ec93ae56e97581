/*
 * One notify record that nests avatar and name lists with desc, msg, item and pic models; every
 * field is nullable, so each one needs a null check before use.
 */
package com.wellavio.android.model.thrift.message

data class Message(
        var notify_id: Long?,
        var notify_type: Long?,
        var avatars: List<AvatarModel>?,
        var names: List<NameModel>?,
        var desc: DescModel?,
        var msg: MessageModel?,
        var item: ItemModel?,
        var create_time: Long?,
        var status: Int?,
        var default_schema: String?,
        var red_dot: Boolean?,
        var pic: PicModel?
)
