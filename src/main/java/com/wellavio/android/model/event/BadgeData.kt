/*
 * Collects eleven optional on/off badge flags through a fluent Builder and fixes them into a
 * BadgeData. Each flag starts as null in the Builder, so null means the caller never set it, which
 * is distinct from false. Setters return the same Builder for chaining, and build() copies the
 * current values into a new object, so one Builder can be reused and built again.
 */
package com.wellavio.android.model.event

/**
 * Only the builder is a constructor property, so the generated equals, hashCode and copy look at
 * the builder reference alone, not at the flags below.
 */
data class BadgeData private constructor(val builder: Builder) {

    /**
     * Flags are read from the builder once, at construction; later builder calls do not change
     * this object, though its vars can still be set directly.
     */
    var msg: Boolean? = builder.msg
    var tabMe: Boolean? = builder.tabMe
    var changeProfile: Boolean? = builder.changeProfile
    var feedback: Boolean? = builder.feedback
    var versionUpdate: Boolean? = builder.versionUpdate
    var settings: Boolean? = builder.settings
    var community: Boolean? = builder.community
    var profileName: Boolean? = builder.profileName
    var profileAvatar: Boolean? = builder.profileAvatar
    var officialMessage: Boolean? = builder.officialMessage
    var interactMessage: Boolean? = builder.interactMessage



    class Builder {
        internal var msg: Boolean? = null
        internal var tabMe: Boolean? = null
        internal var changeProfile: Boolean? = null
        internal var feedback: Boolean? = null
        internal var versionUpdate: Boolean? = null
        internal var settings: Boolean? = null
        internal var community: Boolean? = null
        internal var profileName: Boolean? = null
        internal var profileAvatar: Boolean? = null
        internal var officialMessage: Boolean? = null
        internal var interactMessage: Boolean? = null

        /**
         * Each setter stores the value and returns this, so calls chain before build().
         */
        fun msg(msg: Boolean): Builder {
            this.msg = msg
            return this
        }

        fun tabMe(tabMe: Boolean): Builder {
            this.tabMe = tabMe
            return this
        }

        fun changeProfile(changeProfile: Boolean): Builder {
            this.changeProfile = changeProfile
            return this
        }

        fun feedback(feedback: Boolean): Builder {
            this.feedback = feedback
            return this
        }

        fun versionUpdate(versionUpdate: Boolean): Builder {
            this.versionUpdate = versionUpdate
            return this
        }

        fun settings(settings: Boolean): Builder {
            this.settings = settings
            return this
        }

        fun community(community: Boolean): Builder {
            this.community = community
            return this
        }

        fun profileName(profileName: Boolean): Builder {
            this.profileName = profileName
            return this
        }

        fun profileAvatar(profileAvatar: Boolean): Builder {
            this.profileAvatar = profileAvatar
            return this
        }

        fun officialMessage(officialMessage: Boolean): Builder {
            this.officialMessage = officialMessage
            return this
        }

        fun interactMessage(interactMessage: Boolean): Builder {
            this.interactMessage = interactMessage
            return this
        }

        fun build(): BadgeData {
            return BadgeData(this)
        }

    }
}
