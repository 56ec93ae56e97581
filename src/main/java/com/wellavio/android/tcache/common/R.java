package com.wellavio.android.tcache.common;

public final class R {
    public static final class string {
        public static final int author_followed = 2131623983;
        public static final int author_unfollowed = 2131623984;
        public static final int hours_ago = 2131624178;
        public static final int just_now = 2131624216;
        public static final int minutes_ago = 2131624270;
    }
}
