/*
 * A value pairing a first visible position with an offset. Both fields are set only in the
 * constructor, and equality and hashing use both of them.
 */
package com.wellavio.android.feed.view;

public final class ListPosition {
    private int mFirstVisiblePosition;
    private int mOffset;

    public ListPosition(int mFirstVisiblePosition, int mOffset) {
        this.mFirstVisiblePosition = mFirstVisiblePosition;
        this.mOffset = mOffset;
    }

    public final int getFirstVisiblePosition() {
        return this.mFirstVisiblePosition;
    }

    public final int getOffset() {
        return this.mOffset;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else {
            if(other instanceof ListPosition) {
                ListPosition other2 = (ListPosition) other;
                boolean samePosition = false;
                if(this.mFirstVisiblePosition == other2.mFirstVisiblePosition) {
                    samePosition = true;
                } else {
                    samePosition = false;
                }

                if(samePosition && this.mOffset == other2.mOffset) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Computed as position * 31 + offset; for example, (2, 5) gives 67. Equal objects always
        // get equal hashes, and int overflow simply wraps.
        return this.mFirstVisiblePosition * 31 + this.mOffset;
    }

    @Override
    public String toString() {
        return "ListPosition(mFirstVisiblePosition=" + this.mFirstVisiblePosition + ", mOffset=" +
                this.mOffset + ")";
    }
}
