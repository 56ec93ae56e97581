/*
 * Data holder for one emotion, with its name, count, image and chosen flag.
 */
package com.wellavio.android.model

data class Emotion (
        var emotion_id: Long?,
        var name: String?,
        var count: Long?,
        var emotion_image: Image?,
        var chosen: Boolean?
)
