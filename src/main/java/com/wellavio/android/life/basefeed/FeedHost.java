package com.wellavio.android.life.basefeed;

/** The same host contract as IProvideFragment, under the name the home and list hosts use. */
public interface FeedHost extends IProvideFragment {
}
