/*
 * Orders drafts by comparing their video objects with compareValues, where a null draft or null
 * video sorts before any non-null one.
 */
package com.wellavio.android.module.publish.draft

import com.wellavio.android.model.data.publish.PublishDraft

/**
 *草稿比较器
 *
 */
class DraftVideoComparator(
        private val draft: PublishDraft
) : Comparator<PublishDraft> {
    override fun compare(o1: PublishDraft?, o2: PublishDraft?): Int {
        return compareValues(
                o1?.video,
                o2?.video)
    }

}
