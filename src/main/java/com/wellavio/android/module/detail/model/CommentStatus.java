/*
 * Mutable paging and display state for one comment list: the initial size, the offset, whether
 * more exist, whether the list is expanded, a maximum size and whether a footer shows. equals and
 * hashCode both cover all six fields, so changing any field through a setter also changes the
 * hash. An instance held in a hash-based collection should therefore not be mutated while it is
 * stored there.
 */
package com.wellavio.android.module.detail.model;

public final class CommentStatus {
    private int initialListSize;
    private int offset;
    private boolean hasMore;
    private boolean hasExpanded;
    private int maxSize;
    private boolean showFooter;

    public CommentStatus(int initialListSize, int offset, boolean hasMore, boolean hasExpanded, int maxSize, boolean showFooter) {
        this.initialListSize = initialListSize;
        this.offset = offset;
        this.hasMore = hasMore;
        this.hasExpanded = hasExpanded;
        this.maxSize = maxSize;
        this.showFooter = showFooter;
    }

    public final int getInitialListSize() {
        return initialListSize;
    }

    public final void setInitialListSize(int initialListSize) {
        this.initialListSize = initialListSize;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final boolean getHasMore() {
        return hasMore;
    }

    public final void setHasExpanded(boolean hasExpanded) {
        this.hasExpanded = hasExpanded;
    }

    public final boolean getHasExpanded() {
        return hasExpanded;
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public final int getMaxSize() {
        return maxSize;
    }

    public final void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public final boolean getShowFooter() {
        return showFooter;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else {
            if(o instanceof CommentStatus) {
                CommentStatus other = (CommentStatus)o;
                // Fields are compared in constructor order, and each check runs only while all
                // earlier ones matched, so the first difference decides the result as false.
                if(this.initialListSize == other.initialListSize) {
                    boolean same = this.offset == other.offset;
                    if(same) {
                        same = this.hasMore == other.hasMore;
                    }

                    if(same) {
                        same = this.hasExpanded == other.hasExpanded;
                    }

                    if(same) {
                        same = this.maxSize == other.maxSize;
                    }

                    if(same) {
                        same = this.showFooter == other.showFooter;
                    }

                    if(same) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain with booleans as 1 or 0; for example, sizes 2, offset 3,
        // hasMore true, hasExpanded false, maxSize 10, showFooter true gives 65, 2016, 62496,
        // 1937386, then 60058967.
        int base = this.initialListSize * 31 + this.offset;
        int result = base * 31 + (this.hasMore?1:0);
        result = result * 31 + (this.hasExpanded?1:0);
        result = result * 31 + this.maxSize;
        result = result * 31 + (this.showFooter?1:0);
        return result;
    }

    @Override
    public String toString() {
        // The labels (mInitialListSize, mOffSet and so on) differ from the field names, so log
        // searches must use these labels.
        return "CommentStatus(mInitialListSize=" + this.initialListSize + ", mOffSet=" + this.offset + ", mHasMore=" + this.hasMore + ", mHasExpanded=" + this.hasExpanded + ", mMaxSize=" + this.maxSize + ", mShowFooter=" + this.showFooter + ")";
    }
}
