/*
 * Collects the values for opening one topic screen. The starting activity and the topic id are
 * fixed at construction. Every other value is set by a chained call that stores one field (two for
 * activityUrl) and returns the same builder, and each is read back by its getter. Nothing is
 * checked or converted on the way in, a value set twice keeps the last call's value, and
 * getFromPage is the only getter that works out its result rather than returning a field as
 * stored.
 */
package com.wellavio.android.auto.route;

import android.app.Activity;

/**
 * What a screen hands to TopicService_Proxy.goToTopicDetailActivity: the topic to open and the
 * context it is opened from. TopicDetailActivity.start reads it into the intent extras.
 * Numeric values left unset stay at -1 (0 for the ratio), so start() leaves their extras out.
 */
public class TopicRouteBuilder {

    /**
     * Both are final and set once in the constructor; the activity is a strong reference for as
     * long as the builder is reachable.
     */
    private final Activity activity;
    private final long topicId;

    /**
     * String values start as null; getFromPage reads page only while fromPage is still null.
     */
    private String page;
    private String fromPage;
    private String fromPageType;
    private String schema;
    private String logPb;
    private String fromShare;
    private String activityUrl;
    private String source;
    private String enterFrom;
    private String enterMethod;
    private String channel;
    private String isFollow;
    /**
     * -1 is the "not set" mark for every long and int here, so a caller that passes -1 on purpose
     * cannot be told apart from one that never called the setter.
     */
    private long topicMark = -1;
    private long fromItemId = -1;
    private long topItemId = -1;
    private long channelTopicId = -1;
    private long authorId = -1;
    private long cellId = -1;
    private int schemaTab = -1;
    private int actionSource = -1;
    private int clickPosition = -1;
    private int fromType = -1;
    private int requestCode = -1;
    /**
     * webRatio starts at 0 and can only be set together with activityUrl; the three flags start
     * false.
     */
    private float webRatio;
    private boolean autoFollow;
    private boolean showRepublish;
    private boolean fromSplash;

    /**
     * Neither argument is checked: a null activity or any topic id, including 0 or negative, is
     * stored as given.
     */
    public TopicRouteBuilder(Activity activity, long topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    public Activity getActivity() {
        return activity;
    }

    public long getTopicId() {
        return topicId;
    }

    /** The page the topic is opened from: the explicit from page, else the caller's page. */
    public String getFromPage() {
        // Example: page("feed") alone gives "feed"; adding setFromPage("search") gives "search"; a
        // later setFromPage(null) falls back to "feed" again.
        return fromPage != null ? fromPage : page;
    }

    public String getFromPageType() {
        return fromPageType;
    }

    public String getPage() {
        return page;
    }

    public String getSchema() {
        return schema;
    }

    public String getLogPb() {
        return logPb;
    }

    public String getFromShare() {
        return fromShare;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getSource() {
        return source;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public String getEnterMethod() {
        return enterMethod;
    }

    public String getChannel() {
        return channel;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public long getTopicMark() {
        return topicMark;
    }

    public long getFromItemId() {
        return fromItemId;
    }

    public long getTopItemId() {
        return topItemId;
    }

    public long getChannelTopicId() {
        return channelTopicId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public long getCellId() {
        return cellId;
    }

    public int getSchemaTab() {
        return schemaTab;
    }

    public int getActionSource() {
        return actionSource;
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public int getFromType() {
        return fromType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public float getWebRatio() {
        return webRatio;
    }

    public boolean getAutoFollow() {
        return autoFollow;
    }

    public boolean getShowRepublish() {
        return showRepublish;
    }

    public boolean isFromSplash() {
        return fromSplash;
    }

    // ---- page the topic is opened from ----

    public TopicRouteBuilder page(String page) {
        this.page = page;
        return this;
    }

    public TopicRouteBuilder setFromPage(String fromPage) {
        // Overrides page only for getFromPage; getPage still returns the caller's page.
        this.fromPage = fromPage;
        return this;
    }

    public TopicRouteBuilder pageType(String pageType) {
        // Stored as fromPageType and read back through getFromPageType.
        this.fromPageType = pageType;
        return this;
    }

    // ---- topic schema ----

    public TopicRouteBuilder schema(String schema) {
        this.schema = schema;
        return this;
    }

    // ---- log_pb ----

    public TopicRouteBuilder logPb(String logPb) {
        this.logPb = logPb;
        return this;
    }

    // ---- where the tap came from ----

    public TopicRouteBuilder source(String source) {
        this.source = source;
        return this;
    }

    public TopicRouteBuilder enterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
        return this;
    }

    public TopicRouteBuilder enterMethod(String enterMethod) {
        this.enterMethod = enterMethod;
        return this;
    }

    public TopicRouteBuilder channel(String channel) {
        this.channel = channel;
        return this;
    }

    public TopicRouteBuilder isFollow(String isFollow) {
        this.isFollow = isFollow;
        return this;
    }

    public TopicRouteBuilder authorId(long authorId) {
        this.authorId = authorId;
        return this;
    }

    public TopicRouteBuilder cellId(long cellId) {
        this.cellId = cellId;
        return this;
    }

    public TopicRouteBuilder setFromType(int fromType) {
        // Each setter keeps only the last value given; passing -1 is the only way to return to the
        // unset state.
        this.fromType = fromType;
        return this;
    }

    public TopicRouteBuilder requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    // ---- values start() puts in the intent ----

    public TopicRouteBuilder mark(long topicMark) {
        // Some setter names differ from their fields: mark fills topicMark, itemId fills
        // fromItemId, setPosition fills clickPosition and sharePlatform fills fromShare.
        this.topicMark = topicMark;
        return this;
    }

    /** The item the topic was tapped on. */
    public TopicRouteBuilder itemId(long itemId) {
        this.fromItemId = itemId;
        return this;
    }

    public TopicRouteBuilder setPosition(int position) {
        this.clickPosition = position;
        return this;
    }

    public TopicRouteBuilder autoFollow(boolean autoFollow) {
        this.autoFollow = autoFollow;
        return this;
    }

    /** The platform a shared link came from (schema share_platform). */
    public TopicRouteBuilder sharePlatform(String platform) {
        this.fromShare = platform;
        return this;
    }

    public TopicRouteBuilder showRepublish(boolean showRepublish) {
        this.showRepublish = showRepublish;
        return this;
    }

    public TopicRouteBuilder schemaTab(int tab) {
        this.schemaTab = tab;
        return this;
    }

    public TopicRouteBuilder actionSource(int actionSource) {
        this.actionSource = actionSource;
        return this;
    }

    public TopicRouteBuilder activityUrl(String url, float webRatio) {
        // Both values are replaced on every call, so passing a url with ratio 0 leaves the ratio
        // at its unset value.
        this.activityUrl = url;
        this.webRatio = webRatio;
        return this;
    }

    public TopicRouteBuilder topItemId(long topItemId) {
        this.topItemId = topItemId;
        return this;
    }

    public TopicRouteBuilder channelTopicId(long channelTopicId) {
        this.channelTopicId = channelTopicId;
        return this;
    }

    public TopicRouteBuilder fromSplash(boolean fromSplash) {
        this.fromSplash = fromSplash;
        return this;
    }
}
