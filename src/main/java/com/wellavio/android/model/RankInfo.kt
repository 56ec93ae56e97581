/*
 * Holds a single non-null integer rank, with equals and copy generated by the data class.
 */
package com.wellavio.android.model

data class RankInfo(var rank: Int)
