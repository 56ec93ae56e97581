/*
 * Keeps publish drafts in an in-memory map keyed by draft id. The map is loaded once from
 * PreferenceCache when the object is first used, and the whole list is written back after putDraft
 * and removeDraft. putDraft also caps the store when a type-1 draft is added, and removeDraft can
 * delete a draft's files. checkUnsentDraft offers to restore or discard a draft left in status 0
 * or 1. confirmExit asks before leaving when content was edited. Both route the user's choice
 * through the dialog listener classes.
 */
package com.wellavio.android.module.publish.draft

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.utils.FileUtils2
import com.wellavio.android.common.utils.PreferenceCache
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.module.publish.R

/**
 * 记录草稿箱
 *
 */
object PublishDraftStore {
    /**
     * mutableMapOf keeps insertion order, which decides what the find methods and checkUnsentDraft
     * pick when several drafts match.
     */
    private val drafts = mutableMapOf<String, PublishDraft>()

    init {
        val list: List<PublishDraft> = PreferenceCache.getInstance().getList(
            "publish_draft_list",
            "key_publish_draft_list",
            object : TypeToken<List<PublishDraft>>() {}.type
        )
        // A later entry with an existing id replaces the earlier one.
        list.forEach { draft -> drafts[draft.id] = draft }
    }

    /**
     * Rewrites the full list each time, not a single entry.
     */
    private fun persistDrafts() {
        PreferenceCache.getInstance().putList(
            "publish_draft_list",
            "key_publish_draft_list",
            drafts.values.toList()
        )
    }

    /**
     * Updates memory only; the change reaches storage on the next putDraft or removeDraft.
     */
    fun saveDraft(draft: PublishDraft) {
        drafts[draft.id] = draft
    }

    fun putDraft(draft: PublishDraft) {
        // 设置草稿箱上限
        if (draft.type == 1
            && drafts.size > 2
            && !drafts.containsKey(draft.id)
        ) {
            drafts.filterValues { it.status == 2 }
                .values
                .sortedWith(DraftVideoComparator(draft))
                .takeIf { it.isNotEmpty() }
                ?.firstOrNull()
                ?.apply {
                    removeDraft(this, true)
                }
        }
        drafts[draft.id] = draft
        persistDrafts()
    }

    fun findByItemId(itemId: Long): PublishDraft? {
        // Returns the first match in insertion order, or null when no draft has this itemId.
        return drafts.filterValues { it.itemId == itemId }.values.elementAtOrNull(0)
    }

    fun removeDraft(draft: PublishDraft, deleteFile: Boolean) {
        if (deleteFile) {
            // Files are deleted before the map entry is removed; only the draft's id is used to
            // find the entry.
            FileUtils2.deleteDraftFiles(draft)
        }
        drafts.remove(draft.id)
        persistDrafts()
    }

    fun findPendingDraft(): PublishDraft? {
        // Returns the first status-0 draft in insertion order, or null.
        return drafts.filterValues {
            it.status == 0
        }.values.elementAtOrNull(0)
    }

    /**
     * 检查是否有未发布的草稿
     *
     * @param context 当前context
     */
    fun checkUnsentDraft(context: Context) {
        var publishedDraft: PublishDraft? = null
        // Every status 0 or 1 draft is flagged fromDrafts, but only the last one in iteration
        // order is offered to the user.
        drafts.values.forEach {
            if (it.status == 0 || it.status == 1) {
                it.fromDrafts = true
                publishedDraft = it
            }
        }
        publishedDraft?.run {
            // After more than five retries, the draft is dropped with its files instead of
            // prompting the user.
            if (this.retryTime <= 5) {
                AlertDialogBuilder(context, R.style.CustomAlertDialog)
                    .setMessage("\u4e0a\u6b21\u5185\u5bb9\u8fd8\u672a\u53d1\u9001\uff0c\u662f\u5426\u6062\u590d\uff1f")
                    .setPositiveButton("\u6062\u590d", DraftRestoreListener(this, context))
                    .setNegativeButton("\u653e\u5f03", DraftDiscardListener(this))
                    .show()
            } else {
                removeDraft(this, true)
            }
        }
    }

    /**
     * 是否需要弹无编辑内容返回提示，弹确认框
     *
     * @param draft 草稿
     * @param isEdit 有无编辑过内容
     * @param activity 当前activity
     * @param onConfirm 确认后的回调
     */
    fun confirmExit(
        draft: PublishDraft?,
        isEdit: Boolean,
        activity: BaseActivity,
        onConfirm: () -> Unit
    ) {
        // The negative button confirms the exit through BackConfirmListener; the positive button
        // only closes the dialog.
        if (isEdit) {
            AlertDialogBuilder(activity, R.style.CustomAlertDialog)
                .setMessage(R.string.publish_back_title)
                .setNegativeButton(
                    R.string.publish_back_confirm,
                    BackConfirmListener(
                        onConfirm,
                        draft
                    )
                )
                .setPositiveButton(R.string.publish_back_back, null)
                .show()
        } else {
            // With nothing edited, the exit happens at once and the draft and its files are
            // deleted without asking.
            onConfirm.invoke()
            draft?.run {
                PublishDraftStore.removeDraft(this, true)
            }
        }
    }
}
