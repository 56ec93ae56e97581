/*
 * Event that carries one comment id, with equality and hashing based on that id alone, so two
 * events for the same comment are interchangeable.
 */
package com.wellavio.android.module.detail.event;

public final class PackupReplyListEvent {
    private long commentId;

    public PackupReplyListEvent(long commentId) {
        this.commentId = commentId;
    }

    public final long getCommentId() {
        return this.commentId;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof PackupReplyListEvent)) {
            return false;
        } else {
            PackupReplyListEvent other = (PackupReplyListEvent)o;
            return this.commentId == other.commentId;
        }
    }

    @Override
    public int hashCode() {
        long id = this.commentId;
        // Folds the high 32 bits into the low ones, as Long.hashCode does; for example, id
        // 0x100000005 gives 5 ^ 1 = 4.
        return (int)(id ^ id >>> 32);
    }

    @Override
    public String toString() {
        return "PackupReplyListEvent(commentId=" + this.commentId + ")";
    }
}
