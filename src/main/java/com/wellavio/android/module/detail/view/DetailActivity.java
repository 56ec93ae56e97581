/*
 * Shows one content item: a BaseDetailFragment picked by item type fills the content area, while
 * the activity owns the title and bottom bars. On the first onStart, item types 1 and 2 request
 * the full content at once. Other types request a preloaded or CDN body and a separate info
 * record, which onCheckMD5 reconciles by content md5 before falling back to a full load.
 * DetailPresenter makes the requests and answers through the DetailCallback methods, which store
 * the items, refresh the bars and push items to the fragment through onItemEvent. EventBus events
 * and web JavaScript callbacks update the same fields, and mobLog reports analytics from them.
 */
package com.wellavio.android.module.detail.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.ShareServiceDelegate_Proxy;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.common.ActivityMenuHelper;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.ui.LottieLoader;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.ui.slide.SlideActivity;
import com.wellavio.android.common.ui.ticker.TickerView;
import com.wellavio.android.common.utils.CountFormatter;
import com.wellavio.android.common.utils.ErrorLogger;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.common.utils.KeyboardUtils;
import com.wellavio.android.common.widget.CommentDialog;
import com.wellavio.android.life.basefeed.view.FollowTextView;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.module.detail.DetailItemCache;
import com.wellavio.android.module.detail.DetailPresenter;
import com.wellavio.android.module.detail.R;
import com.wellavio.android.module.detail.nativedetail.BaseDetailFragment;
import com.wellavio.android.module.detail.nativedetail.NativeDetailFragment;
import com.wellavio.android.module.web.jsmethod.ActionSyncMethod;
import com.wellavio.android.module.web.jsmethod.AppLogMethod;
import com.wellavio.android.module.web.jsmethod.ViewPortJsMethod;
import com.wellavio.android.module.web.listener.LoginListenerHolder;
import com.wellavio.android.module.web.listener.WebViewListener;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.Comment;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.detail.ExtenGoodCard;
import com.wellavio.android.model.event.AccountChangeEvent;
import com.wellavio.android.model.event.CollectionActionEvent;
import com.wellavio.android.model.event.CommentSuccessActionEvent;
import com.wellavio.android.model.event.DetailItemChangedEvent;
import com.wellavio.android.model.event.ExtenGoodChangeEvent;
import com.wellavio.android.model.event.VideoDetailBackEvent;
import com.wellavio.android.model.share.UserReportRequest;

import logging.core.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 详情页面
 */
public class DetailActivity extends SlideActivity implements
        View.OnClickListener, CommentDialog.OnShowPostCommentListener,
        FollowTextView.OnConfirmFollowListener, DetailCallback,
        WebViewListener,
        ActionSyncMethod.JsSocialCallbacks, AppLogMethod.AppLogListener,
        ViewPortJsMethod.ViewPortCallback {

    /**
     * Source tags passed as the third argument of onItemEvent: CDN goes with preload and CDN
     * bodies, INTERFACE with full content loads, and NULL with info records.
     */
    public static final String SOURCE_CDN = "CDN";
    public static final String SOURCE_INTERFACE = "INTERFACE";
    public static final String SOURCE_NULL = "NULL";
    /**
     * Kind tags for onItemEvent: DETAIL_CDN carries a body item (preload, CDN or full content),
     * and DETAIL_INFO carries the info record.
     */
    public static final String DETAIL_CDN = "DETAIL_CDN";
    public static final String DETAIL_INFO = "DETAIL_INFO";
    /**
     * Event names for mobLog; enter_detail, stay_detail, video_play, video_over and the two follow
     * names get extra fields or checks in its switch.
     */
    private static final String ENTER_DETAIL = "enter_detail";
    private static final String STAY_DETAIL = "stay_detail";
    private static final String COMMENT_ITEM = "item_comment";
    /**
     * Status event name sent to the monitor tracker after loads: status true with code 0 after
     * preload and CDN bodies, status false with code 1 after a full content load.
     */
    private static final String PRELOAD_DETAIL = "life_detail_cache";
    private static final String MOB_USER_FOLLOW = "user_follow";
    private static final String MOB_USER_FOLLOW_CANCEL = "user_follow_cancel";
    private static final String VIDEO_PLAY = "video_play";
    private static final String VIDEO_OVER = "video_over";

    /**
     * log_pb string from the intent, attached to every mobLog and comment event.
     */
    private String mLogPb = "";
    /**
     * This page's own log context, built in onCreate from the caller's wrapper; mobLog sends
     * nothing while it is null.
     */
    public LogDataWrapper mOwnLogWrapper;
    /**
     * DetailActivity FragmentTransaction
     */
    private FragmentTransaction mFragmentTransaction;

    /**
     * ItemDetail Fragment
     */
    private BaseDetailFragment mDetailFragment = null;
    /**
     * Lets onLoadDetailSuccess send enter_detail only on the first call that passes isOld true.
     */
    private boolean mFirstEnter = true;
    /**
     * Reset in each onStart; stay_detail reports the time since then, and the load callbacks log
     * their elapsed times from it.
     */
    private long mStartTime;
    /**
     * Presenter
     */
    private DetailPresenter mPresenter;

    private boolean mDetailLoaded;//详情加载ok

    /**
     * ui
     */
    private ImageView backButton;
    private ImageView moreButton;
    private SimpleDraweeView avatarView;
    private TextView usernameView;
    private FollowTextView followView;
    private TextView prePostView;
    private TickerView likeCountView;
    private ImageView likeIconView;
    private LottieAnimationView likeAnimationView;
    private ViewGroup userInfoLayout;
    private ViewGroup titleBarLayout;
    private ViewGroup bottomBarLayout;
    private ViewGroup rootLayout;
    private TextView emptyView;
    private ViewGroup contentLayout;

    /**
     * ui data
     */
    private volatile boolean mIsReady = true;
    /**
     * Item id from the intent, -1 when absent; every presenter load uses it, and it filters
     * EventBus events down to this item.
     */
    private long mItemId;
    /**
     * Starts as the intent's id and is replaced by the author's id in refreshAuthorInfo; follow,
     * profile, delete permission and follow-button visibility all use it as the author id.
     */
    private long mId;
    private int mListId;
    /**
     * Returned to the list inside the VideoDetailBackEvent posted from finish.
     */
    private String mListKey;
    /**
     * Read from the intent, then overwritten by the type of each preloaded or CDN body; 1 and 2
     * select the cached load path, 2 enables video action logging, and 6 changes the transition.
     */
    private long mItemType;
    private boolean mToComment;
    private boolean mToGoodComment;
    /**
     * True for item types 1 and 2; it chooses between the direct content load and the
     * preload/CDN-plus-info path, both in getPreviousPair and in onLoadContentSuccess.
     */
    boolean mIsCached = false;
    /**
     * Tracks full-screen video; while it is true, onBackPressed leaves full screen instead of the
     * page, and video_over logs it.
     */
    boolean mIsFullScreen;

    /**
     * Taken from the intent, or from getDefaultActionSource when empty; sent with enter_detail and
     * stay_detail.
     */
    private String mActionSource = "";

    /**
     * Data
     */
    private ClientItem mIntentItem;// intent
    /**
     * Latest body item from the preload, CDN or content load; mobLog needs it non-null and reads
     * topics and author level from it.
     */
    private ClientItem mCurrentItem;
    /**
     * Info record holding stats, the like and collect relation, visibility and level; like and
     * comment counts are edited on it in place.
     */
    private ClientItem mInfoItem;
    /**
     * Item currently rendered, set when a body is accepted through onLoadDetailSuccess or the md5
     * check; comments and profile clicks require it.
     */
    private ClientItem mDetailItem;
    /**
     * Count shown next to the like icon, moved by one on each toggle; the label is empty when it
     * is zero or below.
     */
    private long mLikeCount;
    /**
     * Local like state, flipped before the server replies and flipped back by onLikeFail.
     */
    private boolean mLiked;
    private boolean mFollowing;
    /**
     * Makes click_cell_item the default action source.
     */
    private boolean mFromTopicCard;//是否从cells跳过来的
    /**
     * mCdnLoaded and mInfoLoaded turn true on success or failure, mPreLoaded only on success;
     * onCheckMD5 waits until a body flag and the info flag are both true.
     */
    private volatile boolean mCdnLoaded;
    private volatile boolean mInfoLoaded;
    private volatile boolean mPreLoaded;
    /**
     * Scroll progress captured in onStop just before stay_detail is logged.
     */
    private float mScrollProgress;
    /**
     * Text for the empty view: the content-deleted string by default, or whatever setTips stored,
     * such as the network error from onCreate.
     */
    private String mEmptyTip;
    int mStatusBarHeight;
    /**
     * Makes loading start only on the first onStart, not on every return to the foreground.
     */
    private boolean mFirstStart = true;

    /**
     * Text of the last posted comment, used by logCommentResult when no comment comes back.
     */
    public String mLastCommentText = "";

    /**
     * Overload that passes an empty action source, so onCreate falls back to
     * getDefaultActionSource.
     */
    public static void startDetail(LogDataWrapper logDataWrapper, Activity activity, long item_id, long id, long item_type,
                                   String logPb, ClientItem item, boolean toComment, String listKey) {
        startDetail(logDataWrapper, activity, item_id, id, item_type, logPb, "", item, toComment, listKey);
    }

    public static void startDetail(LogDataWrapper logDataWrapper, Activity activity, long item_id, long id, long item_type,
                                   String logPb, String actionSource, ClientItem item, boolean toComment, String listKey) {
        // Nothing starts when the activity is null or item_id is negative.
        if (activity != null && item_id >= 0) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("item_id", item_id);
            intent.putExtra("id", id);
            intent.putExtra("item_type", item_type);
            intent.putExtra("log_pb", logPb);
            intent.putExtra("content_item", item);
            intent.putExtra("is_to_comment", toComment);
            intent.putExtra("list_key", listKey);
            intent.putExtra("action_source", actionSource);

            // The log wrapper is only added when present; without it onCreate builds its own
            // wrapper with null page fields.
            if (logDataWrapper!=null)
            intent.putExtra("intent_mob_constant", logDataWrapper);
            activity.startActivity(intent);
        }
    }

    /**
     * Marks the launch as coming from a topic card, which makes the default action source
     * click_cell_item; no list key is passed.
     */
    public static void startDetailFromTopicCard(LogDataWrapper logDataWrapper, Activity activity, long item_id, long id, long item_type,
                                                String logPb, boolean fromTopicCard,
                                                ClientItem item) {
        if (activity != null && item_id >= 0) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("item_id", item_id);
            intent.putExtra("id", id);
            intent.putExtra("item_type", item_type);
            intent.putExtra("log_pb", logPb);
            intent.putExtra("content_item", item);
            intent.putExtra("is_from_topic_card", fromTopicCard);
            intent.putExtra("intent_mob_constant", logDataWrapper);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the detail for a URL: the string is URL-decoded as UTF-8 and then parsed, and if
     * decoding throws, the intent carries no data.
     */
    public static void startWebDetail(Activity activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, DetailActivity.class);
            Uri uri = null;
            try {
                uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.setData(uri);
            // onCreate reads the item from the extras, so the URL's item_id and item_type go there too.
            if (uri != null && uri.isHierarchical()) {
                String itemId = uri.getQueryParameter("item_id");
                String itemType = uri.getQueryParameter("item_type");
                // Only all-digit values are copied. For example item_id=123&item_type=6 gives
                // item_id 123 and item_type 6, while values such as -1 or 12a are skipped and
                // onCreate falls back to -1.
                if (!TextUtils.isEmpty(itemId) && TextUtils.isDigitsOnly(itemId)) intent.putExtra("item_id", Long.parseLong(itemId));
                if (!TextUtils.isEmpty(itemType) && TextUtils.isDigitsOnly(itemType)) intent.putExtra("item_type", Long.parseLong(itemType));
            }
            activity.startActivity(intent);
        }
    }

    /**
     * 进入评论列表
     *
     * @param activity      Context
     * @param item_id       item_id
     * @param item_type     type
     * @param isGoodComment 是否进入精选评论
     * @param logPb         logpb
     */
    public static void startDetailToComment(LogDataWrapper logDataWrapper, Activity activity, long item_id, long id, long item_type, boolean isGoodComment,
                                            String logPb, ClientItem item, String listKey) {
        // is_to_comment is the inverse of isGoodComment, so exactly one of the two flags is true;
        // with isGoodComment true the default action source becomes click_comment_essence.
        if (activity != null && item_id >= 0) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("item_id", item_id);
            intent.putExtra("id", id);
            intent.putExtra("item_type", item_type);
            intent.putExtra("log_pb", logPb);
            intent.putExtra("content_item", item);
            intent.putExtra("is_to_good_comment", isGoodComment);
            intent.putExtra("list_key", listKey);
            intent.putExtra("is_to_comment", !isGoodComment);
            intent.putExtra("intent_mob_constant", logDataWrapper);
            activity.startActivity(intent);
        }
    }

    /**
     * Item type 6 selects transition 7 and other types use the base class choice; it reads
     * mItemType, which onCreate fills before super.onCreate.
     */
    @Override
    protected int getTransitionType() {
        if (mItemType == 6) {
            Logger2.debug("getActivityAnimType: delay");
            return 7;
        }
        Logger2.debug("getActivityAnimType: super");
        return super.getTransitionType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.wellavio.android.module.detail.view.DetailActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.detail.view.DetailActivity", "onCreate", true);
        // Window features and flags are set before super.onCreate, because Android requires
        // requestFeature before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mItemType = getIntent().getIntExtra("item_type", -1);
        // The type is read before super.onCreate so that getTransitionType already sees it.
        mItemType = getIntent().getLongExtra("item_type", -1);
        setupWindowFlags();
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the @Subscribe handlers below only
        // receive events in between.
        EventBus.getDefault().register(this);
        mItemId = getIntent().getLongExtra("item_id", -1);
        mLogPb = getIntent().getStringExtra("log_pb");

        mToComment = getIntent().getBooleanExtra("is_to_comment", false);
        mToGoodComment = getIntent().getBooleanExtra("is_to_good_comment", false);
        mId = getIntent().getLongExtra("id", -1);
        // None of the start methods above put list_id, so for those launches this stays -1.
        this.mListId = getIntent().getIntExtra("list_id", -1);
        this.mListKey = getIntent().getStringExtra("list_key");
        mFromTopicCard = getIntent().getBooleanExtra("is_from_topic_card", false);
        LogDataWrapper parentLogData = (LogDataWrapper) getIntent().getParcelableExtra("intent_mob_constant");
        mIntentItem = getIntent().getParcelableExtra("content_item");
        //如果是视频或者图集，则使用缓存
        if (mItemType == 1 || mItemType == 2) {
            mIsCached = true;
        } else {
            mIsCached = false;
        }
        // The presenter gets the cached flag, and this activity becomes its DetailCallback before
        // any load starts in onStart.
        mPresenter = new DetailPresenter(mIsCached);
        mPresenter.setListener((DetailCallback) this);

        mActionSource = getIntent().getStringExtra("action_source");
        if (TextUtils.isEmpty(mActionSource)) {
            mActionSource = getDefaultActionSource();
        }
        // The page's wrapper takes the caller's page and page type; without a caller wrapper those
        // values are null.
        if (parentLogData != null) {
            mOwnLogWrapper = new LogDataWrapper("detail", parentLogData.getPage(), "detail", parentLogData.getPage_type());
        } else {
            mOwnLogWrapper = new LogDataWrapper("detail", null, "detail", null);
        }
        // Binds the bar views and their listeners; later steps such as showEmptyView and the load
        // callbacks use these fields.
        releasePreviousActivity();
        // Creates the detail fragment for the item type and commits it into
        // detail_content_fragment.
        findPreviousActivity();
        // Registers this page's wrapper so logCommentResult and shareItem can fetch it back by
        // activity.
        LogDataCache.putLogData(this, mOwnLogWrapper);
        mobLog(ENTER_DETAIL, null);
        // When this call returns false, the network-error text replaces the default tip and the
        // empty view is shown; loading still starts in onStart.
        if (!NetworkUtils.c(this)) {
            setTips(getString(R.string.network_available_error));
            showEmptyView();
        }
        ActivityInstrumentation.onTrace("com.wellavio.android.module.detail.view.DetailActivity", "onCreate", false);
    }

    /**
     * Overridden with an empty body; the status bar is configured in setupWindowFlags.
     */
    @Override
    protected void setupImmersion() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting on every start makes stay_time cover only the latest visible period, e.g. a
        // start at 10000 ms and a stop at 25000 ms give 15000.
        mStartTime = System.currentTimeMillis();
        if (mFirstStart) {
            mFirstStart = false;
            getPreviousPair();
        }
    }

    /**
     * Starts loading. Cached types render the intent item at once unless the page opens on
     * comments, and then always request the full content. Other types request the preload cache,
     * then the CDN body if no preload has arrived, then the info record; the answers meet in
     * onCheckMD5.
     */
    void getPreviousPair() {
        if (mIsCached) {
            if (mIntentItem != null && !mToComment && !mToGoodComment) {
                mCurrentItem = mIntentItem;
                mInfoItem = mIntentItem;
                // isOld false keeps enter_detail from being sent for this early render.
                onLoadDetailSuccess(mIntentItem, false);

            }
            mPresenter.loadContent(mItemId);
        } else {
            try {
                Logger2.tag("DetailActivity").info("detail-load-preload");
                mPresenter.loadPreCache(mItemId);
            } catch (JSONException e) {
                Logger2.tag("DetailActivity").error(e);
            }
            // mPreLoaded can only be true here if onLoadPreSuccess ran during loadPreCache;
            // otherwise the CDN body is fetched as well.
            if (!mPreLoaded) {
                Logger2.tag("DetailActivity").info("detail-load-cdn-data");
                mPresenter.loadCdnDetail(mItemId);
            }
            Logger2.tag("DetailActivity").info("detail-load-infomation");
            mPresenter.loadInformation(mItemId);
        }

    }

    /**
     * Builds the fragment arguments from the intent values and the URL string under bundle_url,
     * then adds the fragment; if create returns null, nothing is committed and mDetailFragment
     * stays null.
     */
    private void findPreviousActivity() {
        Bundle bundle = new Bundle();
        bundle.putLong("item_id", mItemId);
        bundle.putLong("id", mId);
        bundle.putLong("item_type", mItemType);
        bundle.putBoolean("is_to_good_comment", mToGoodComment);
        bundle.putBoolean("is_to_comment", mToComment);
        bundle.putString(mBundleUrlKey, getIntent().getDataString());
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mDetailFragment = createDetailFragment(mItemType);
        if (mDetailFragment != null) {
            mDetailFragment.setArguments(bundle);
            mFragmentTransaction.add(R.id.detail_content_fragment, mDetailFragment);
            mFragmentTransaction.commit();
        }

    }

    /**
     * BaseDetailFragment.Companion.create picks the fragment for the item type.
     */
    private BaseDetailFragment createDetailFragment(long itemType) {
        BaseDetailFragment detailFragment = BaseDetailFragment.Companion.create(itemType);
        return detailFragment;
    }

    /**
     * Runs after body and info answers and acts only once a preload or CDN answer and the info
     * answer are both in. If both items share the same non-empty content_md5, the body is accepted
     * as the detail; otherwise, including when no body arrived, loadContent fetches the full item.
     * Example: a CDN body arriving first does nothing, then an info record with an equal md5
     * renders that body without a further request.
     */
    public void onCheckMD5() {
        Logger2.tag("DetailActivity").info("detail check md5");

        if ((mCdnLoaded || mPreLoaded) && mInfoLoaded) {
            if (mCurrentItem != null && mInfoItem != null
                    && !TextUtils.isEmpty(mCurrentItem.getContent_md5())
                    && !TextUtils.isEmpty(mInfoItem.getContent_md5())
                    && mCurrentItem.getContent_md5().equals(mInfoItem.getContent_md5())) {
                mDetailItem = mCurrentItem;
                onLoadDetailSuccess(mDetailItem, true);
                // The info record is pushed after the accepted body so the fragment holds both.
                if (mIsReady) {
                    if (mDetailFragment != null)
                        mDetailFragment.onItemEvent(mInfoItem, DETAIL_INFO, SOURCE_NULL);
                }
                Logger2.tag("DetailActivity").info("detail check md5 success");
            } else {
                mPresenter.loadContent(mItemId);
            }

        }

    }

    public DetailPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Looks up the bar and empty-view widgets, sets their click listeners and the default empty
     * tip; every click lands in onClick.
     */
    private void releasePreviousActivity() {
        backButton = (ImageView) findViewById(R.id.iv_detail_back);
        moreButton = (ImageView) findViewById(R.id.iv_more_action);
        prePostView = (TextView) findViewById(R.id.tv_pre_post);
        likeCountView = (TickerView) findViewById(R.id.like_count);
        likeIconView = (ImageView) findViewById(R.id.like_icon);
        likeAnimationView = (LottieAnimationView) findViewById(R.id.animation_like);
        avatarView = (SimpleDraweeView) findViewById(R.id.detail_avatar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        followView = (FollowTextView) findViewById(R.id.tv_follow);
        userInfoLayout = (ViewGroup) findViewById(R.id.item_user);
        titleBarLayout = (ViewGroup) findViewById(R.id.detail_title_bar);
        bottomBarLayout = (ViewGroup) findViewById(R.id.detail_bottom_bar);
        rootLayout = (ViewGroup) findViewById(R.id.activity_root_view);
        emptyView = (TextView) findViewById(R.id.empty_detail_view);
        contentLayout = (ViewGroup) findViewById(R.id.all_detail_content);

        // User info starts INVISIBLE, keeping its space in the title bar until
        // showOrHideTitleBar(true).
        showOrHideTitleBar(false);
        // The window lays out under the status bar (see setupWindowFlags), so the title bar gets a
        // top margin equal to the status bar height; if the dimension is not found the margin is
        // 0.
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        titleBarLayout.setLayoutParams(layoutParams);

        avatarView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The share button only becomes visible when the share entrance is enabled, but its
        // listener is set either way.
        if (ShareServiceDelegate_Proxy.INSTANCE.isEntranceEnable()) {
            moreButton.setVisibility(View.VISIBLE);
        }
        moreButton.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        findViewById(R.id.fv_like).setOnClickListener(this);
        findViewById(R.id.detail_bottom_bar).setOnClickListener(this);
        followView.setOnFollowConfirmedListener(this);
        mEmptyTip = getResources().getString(R.string.content_detele);

    }

    /**
     * @param view      FollowTextView
     * @param isConfirm follow
     */
    @Override
    public void onConfirmFollow(View view, boolean isConfirm) {
        // The confirm choice goes to the presenter as a follow or unfollow request; the UI changes
        // only in the success and fail callbacks.
        if (isConfirm) {
            mPresenter.followAuthor(this);
        } else {
            mPresenter.unfollowAuthor(this);
        }
    }

    /**
     * 点击按钮事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the listed view ids act; back also passes the action to the video fragment through
        // logVideo before finishing.
        int id = v.getId();
        if (id == R.id.iv_detail_back) {
            logVideo("back");
            finish();
        } else if (id == R.id.iv_more_action) {
            shareItem();
        } else if (id == R.id.detail_avatar) {
            // The profile opens for mId, the author id, once a detail item is shown.
            if (mDetailItem != null) {
                mPresenter.openProfile(this, mId);
            }
            logVideo("other");
        } else if (id == R.id.tv_username) {
            if (mDetailItem != null) {
                mPresenter.openProfile(this, mId);
            }
            logVideo("other");
        } else if (id == R.id.fv_like || id == R.id.like_count) {
            // When the user is not logged in, ensureLogin opens the login screen and the tap is
            // dropped.
            if (!ensureLogin("click_like")) {
                return;
            }
            if (mInfoItem == null) {
                return;
            }

            // The like is sent with the new state and the UI switches at once; onLikeFail undoes
            // it. Example: liked false with count 10 becomes liked true with 11, and a failure
            // brings it back to false and 10.
            mPresenter.toggleLike(this, !mLiked, mItemId, mId, "detail");
            mLiked = !mLiked;
            if (mLiked) {
                LottieLoader.INSTANCE.playAnimation(likeIconView, likeAnimationView, "lottie/like.json");
                likeIconView.setImageResource(R.drawable.content_like_icon);
            } else {
                LottieLoader.INSTANCE.playAnimation(likeIconView, likeAnimationView, "lottie/unlike.json");
                likeIconView.setImageResource(R.drawable.not_like_icon);
            }
            if (mInfoItem != null && mInfoItem.getItem_relation() != null) {
                mInfoItem.getItem_relation().set_like(mLiked);
                mLikeCount = mLiked ? mLikeCount + 1 : mLikeCount - 1;
                // Counts of zero or below show as empty text, e.g. unliking at 1 leaves 0 and an
                // empty label.
                likeCountView.setText(mLikeCount <= 0 ? "" : CountFormatter.format(mLikeCount, true));
            }
        } else if (id == R.id.detail_bottom_bar) {
            // Same login gate as the like; the dialog opens only once a detail item is shown.
            if (!ensureLogin("click_comment_textfield")) {
                return;
            }
            if (mDetailItem == null) {
                return;
            } else {
                CommentDialog commentDialog = new CommentDialog(this, new CommentDialog.OnPostListener() {
                    @Override
                    public void onPost(String comment, Comment replyComment) {
                        // The text is kept so a failed post can still be logged with it.
                        mLastCommentText = comment;
                        mPresenter.postComment(mDetailItem, comment, replyComment, false);
                    }
                }, mDetailItem);
                commentDialog.show();
            }
        }
    }

    /**
     * @return id for the layout
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked. When storage is denied and the system
        // will not show a rationale, as after the user chose not to be asked again, a centered
        // toast asks for the storage permission.
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastManager.showCentered(this, "请允许存储权限");
                }
            }
        }
    }

    /**
     * 退出时把视频的播放状态交回列表
     */
    @Override
    public void finish() {
        // Before closing, a VideoDetailBackEvent goes out only when the video environment is set
        // up, a video is bound and the fragment has a video id; it carries the list key, video id,
        // position (0 when unknown) and a flag that is true only when the controller state is 5.
        Boolean hasEnv = VideoService_Proxy.INSTANCE.envSetup(this);
        Boolean hasAnyVideoSet = VideoService_Proxy.INSTANCE.hasBind();

        if (hasEnv != null && hasEnv && hasAnyVideoSet != null && hasAnyVideoSet && mDetailFragment != null && !TextUtils.isEmpty(mDetailFragment.getVideoId())) {
            Logger2.tag("forTest").debug("DetailActivity has setup， video state: " + VideoService_Proxy.INSTANCE.getControllerState());
            int progress = VideoService_Proxy.INSTANCE.getCurrentPosition() == null ?
                    0 : VideoService_Proxy.INSTANCE.getCurrentPosition();
            boolean playingFlag = VideoService_Proxy.INSTANCE.getControllerState() != null &&
                    VideoService_Proxy.INSTANCE.getControllerState() == 5;
            EventBus.getDefault().post(new VideoDetailBackEvent(mListKey, mDetailFragment.getVideoId(), progress, playingFlag));
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The CommentDialog draft fields are static and shared across instances, so clearing them
        // keeps a draft from carrying over to the next detail page.
        CommentDialog.lastCommentId = 0;
        CommentDialog.draftText = null;
        // Releases the presenter, then unregisters from EventBus to pair with the register in
        // onCreate.
        mPresenter.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 21 reports the login result to a LoginListenerHolder: RESULT_OK counts as
        // logged in, anything else as not.
        if (requestCode == 21) {
            LoginListenerHolder loginLisenerHolder = new LoginListenerHolder();
            if (resultCode == Activity.RESULT_OK) {
                loginLisenerHolder.notifyLoginState(true);
            } else {
                loginLisenerHolder.notifyLoginState(false);
            }
        }

        // Every result, whatever its request code, is also handed to the share service.
        ShareServiceDelegate_Proxy.INSTANCE.sendQQShareResult(requestCode, resultCode, data);
    }


    /**
     * 点赞结束
     */
    @Override
    public void onLikeSuccess() {
        // Writes the local like state and count into the info record, redraws the count, hands the
        // record to DetailItemCache and logs item_like or item_like_cancel. EventBus like events
        // (types 0 and 1) run this too, using the local state.
        if (mInfoItem != null && mInfoItem.getItem_relation() != null) {
            mInfoItem.getItem_relation().set_like(mLiked);
        }

        likeCountView.setText(mLikeCount <= 0 ? "" : CountFormatter.format(mLikeCount, true));
        if (mInfoItem != null && mInfoItem.getStats() != null) {
            mInfoItem.getStats().setLike_count(mLikeCount);
        }

        // The updated info record is handed to DetailItemCache with the new like state and count.
        DetailItemCache.Companion.setAppContext((Context) null).cacheInfoItem(mInfoItem);
        if (!mLiked) {
            mobLog("item_like_cancel", null);
        } else {
            mobLog("item_like", null);
        }
    }

    /**
     * 点赞失败
     *
     * @param errorMsg 错误信息
     */
    @Override
    public void onLikeFail(String errorMsg) {
        // Reverses the optimistic toggle from onClick: the flag flips back, the icon follows, and
        // the count moves one step the other way when the info record has a relation.
        if (!TextUtils.isEmpty(errorMsg) && AppContext.getInstance().canShowToast()) {
            ToastManager.showCentered(this, errorMsg);
        }
        mLiked = !mLiked;
        if (mLiked) {
            likeIconView.setImageResource(R.drawable.content_like_icon);
        } else {
            likeIconView.setImageResource(R.drawable.not_like_icon);
        }
        if (mInfoItem != null && mInfoItem.getItem_relation() != null) {
            mInfoItem.getItem_relation().set_like(mLiked);
            mLikeCount = mLiked ? mLikeCount + 1 : mLikeCount - 1;
            likeCountView.setText(mLikeCount <= 0 ? "" : CountFormatter.format(mLikeCount, true));
        }
    }

    /**
     * 评论回答
     *
     * @param comment 评论 或者 回复评论
     */
    @Override
    public void onPostCommentSuccess(Pair<Comment, Comment> comment) {
        // The new comment's id is broadcast first; a reply (has_refer true) gets the reply toast,
        // and a new comment gets the post toast.
        EventBus.getDefault().post(new CommentSuccessActionEvent(comment.first.getId()));
        if (comment.first != null && comment.first.getHas_refer() != null && comment.first.getHas_refer()) {
            ToastManager.showResId(this, R.string.detail_reply_success);
        } else {
            ToastManager.showResId(this, R.string.detail_post_success);
        }

        // The saved draft is cleared after a successful post.
        CommentDialog.lastCommentId = 0;
        CommentDialog.draftText = null;

        KeyboardUtils.hideKeyboard(this);
        if (mInfoItem != null && mInfoItem.getStats() != null) {
            // The comment count on the info record grows by one, e.g. 4 becomes 5, and the
            // fragment inserts the new comment.
            mInfoItem.getStats().setComment_count(mInfoItem.getStats().getComment_count() + 1);
        }
        if (mDetailFragment != null) {
            mDetailFragment.onCommentAdded(comment.first);
        }
        // Posts this activity itself on EventBus, so subscribers to DetailActivity events learn of
        // the change.
        EventBus.getDefault().post(this);
        logCommentResult(comment.first, comment.second, "success");
        Logger2.tag("DetailActivity").info("detail post comment success");
    }

    @Override
    public void onPostCommentFail(Pair<Comment, Comment> comment, String errorMsg) {
        if (AppContext.getInstance().canShowToast()) {
            ToastManager.showCentered(this, errorMsg);
        }
        // The status is lack_words when errorMsg contains the text 5个 and failed otherwise; no
        // comment came back, so the logged text is mLastCommentText.
        logCommentResult(null, comment.second, errorMsg.contains("5个") ? "lack_words" : "failed");
        Logger2.tag("DetailActivity").info("detail post comment fail");
    }

    /**
     * mob log
     * <p>
     * comment_type("comment_normal" or "comment_reply")
     * <p>
     * on_comment_id
     * <p>
     * comment_id
     * <p>
     * on_comment_user_id
     * <p>
     * on_comment_type("comment_normal" or "comment_reply" or comment_essence)
     * <p>
     * comment
     * <p>
     * comment_status
     * <p>
     * item_level
     *
     */
    private void logCommentResult(Comment commentResponse, Comment replyTo, String status) {
        // Builds the item_comment event: comment_type from whether this was a reply,
        // on_comment_type from the replied comment (status 5 gives essence, text in its refer
        // gives reply, otherwise normal), first topic, author, status and page context. Any
        // exception, including one from a null current item, is caught and printed, and then no
        // event is sent.
        try {
            JSONObject extraData = new JSONObject();
            extraData.put("scene_name", LogDataCache.getSource());
            extraData.put("log_pb", mLogPb);
            extraData.put("comment_type", replyTo == null ? "comment_normal" : "comment_reply");
            if (commentResponse != null) {
                extraData.put("comment_id", commentResponse.getId());
                extraData.put("comment", commentResponse.getText());
            } else {
                extraData.put("comment", mLastCommentText);
            }

            if (replyTo != null) {
                extraData.put("on_comment_id", replyTo.getId());
                extraData.put("on_comment_user_id", replyTo.getUser_id());
                if (replyTo.getStatus() != null && replyTo.getStatus() == 5) {
                    extraData.put("on_comment_type", "comment_essence");
                } else if (replyTo.getRefer() != null && !TextUtils.isEmpty(replyTo.getRefer().getText())) {
                    extraData.put("on_comment_type", "comment_reply");
                } else {
                    extraData.put("on_comment_type", "comment_normal");
                }

            }

            // Types other than 1, 2 and 6 leave item_type out of the event.
            switch ((int) mItemType) {
                case 1:
                    extraData.put("item_type", "note");
                    break;
                case 2:
                    extraData.put("item_type", "video");
                    break;
                case 6:
                    extraData.put("item_type", "article");
                    break;
            }

            // Topic fields come from the first topic only.
            if (!com.bytedance.common.utility.collection.b_2.a(mCurrentItem.getTopic_list())) {
                extraData.put("topic_id", mCurrentItem.getTopic_list().get(0).getId());
                extraData.put("topic_name", mCurrentItem.getTopic_list().get(0).getTitle());
            }
            extraData.put("item_id", mItemId);
            extraData.put("author_id",mCurrentItem.getAuthor().getId());
            extraData.put("comment_status", status);
            // The wrapper registered in onCreate supplies the page and from-page fields.
            LogDataWrapper ownLogWrapper = LogDataCache.getLogData(this);
            if (ownLogWrapper != null) {
                extraData.put("page", ownLogWrapper.getPage());
                extraData.put("page_type", ownLogWrapper.getPage_type());
                extraData.put("from_page", ownLogWrapper.getFrom_page());
                extraData.put("from_page_type", ownLogWrapper.getFrom_page_type());
            }
            if (mInfoItem != null) {
                extraData.put("item_level", mInfoItem.getLevel());
            }
            EventTracker.getInstance().onEvent(COMMENT_ITEM, extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared end point for every accepted body: it hands body and info to the fragment, shows the
     * avatar, stores the item and refreshes the author and like views. Only the intent-item
     * preview in getPreviousPair passes isOld false; the first call with true sends enter_detail.
     */
    public void onLoadDetailSuccess(ClientItem detailItem, boolean isOld) {
        mDetailLoaded = true;
        mDetailFragment.onDetailLoaded(detailItem, mInfoItem);
        avatarView.setVisibility(View.VISIBLE);
        // The follow button hides when mId equals the signed-in user's id; this check uses mId as
        // it stands before refreshAuthorInfo replaces it with the author's id.
        followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);
        this.mDetailItem = detailItem;
        refreshAuthorInfo();
        //出现详情后的eventloger
        if (mFirstEnter && isOld) {
            mobLog(ENTER_DETAIL, null);
            mFirstEnter = false;
        }
        Logger2.tag("DetailActivity").info("detail load detail success"+"itemId"+mItemId);

    }

    /**
     * update like
     */
    private void refreshLikeState() {
        // mFollowing takes the presenter's result from updating the follow view, and is false
        // without a presenter. Like state and count come from the info record, with missing stats
        // counting as 0; refreshAuthorInfo calls this only when mInfoItem is set.
        mFollowing = mPresenter != null
                && mPresenter.updateFollowView(followView, mId, mInfoItem);

        if (mInfoItem != null) {
            mLiked = mInfoItem.getItem_relation() != null
                    && mInfoItem.getItem_relation().is_like();
        }
        if (mLiked) {
            likeIconView.setImageResource(R.drawable.content_like_icon);
        } else {
            likeIconView.setImageResource(R.drawable.not_like_icon);
        }
        mLikeCount = (mInfoItem.getStats() == null ? 0 : mInfoItem.getStats().getLike_count());
        likeCountView.setText(mLikeCount <= 0 ? "" : CountFormatter.format(mLikeCount, true));
        likeCountView.setSelected(mLiked);
    }

    /**
     * Only an author with an avatar updates mId, the fragment's detail id, the avatar and the
     * name; the avatar URL is resized to the view's current size. Like and follow state refresh
     * whenever the info record is present.
     */
    private void refreshAuthorInfo() {
        if (mDetailItem != null && mDetailItem.getAuthor() != null && mDetailItem.getAuthor().getAvatar() != null) {
            Image avatarImage = mDetailItem.getAuthor().getAvatar();
            mId = mDetailItem.getAuthor().getId();

            if (mDetailFragment != null) {
                mDetailFragment.setDetailId(mId);
            }

            if (avatarImage != null) {
                ImageLoader.loadImage(avatarView, ImageUrlUtils.INSTANCE.resizeImageUrls(avatarImage, avatarView.getWidth(), avatarView.getHeight()), null, null);
            }

            usernameView.setText(mDetailItem.getAuthor().getScreen_name());
        }
        if (mInfoItem != null) {
            refreshLikeState();
        }
    }

    /**
     * 去登录
     */
    private boolean ensureLogin(String loginEvent) {
        // Returns true when the user is logged in; otherwise it opens login with the given event
        // name and the detail page, and returns false so the caller drops the action.
        if (PersonService_Proxy.INSTANCHE.isLogin()) {
            return true;
        }
        LoginService_Proxy.INSTANCE.goToLoginActivity(this, loginEvent, "detail", "detail");
        return false;
    }

    /**
     * Sets the follow button to followed through MainThreadHelper.runOnMainThread, keeping it
     * hidden on the user's own items.
     */
    private void showFollowedState() {
        MainThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);
                followView.setFollowed(true);
            }
        });
    }

    /**
     * Unfollowed counterpart of showFollowedState, with the same main-thread posting and
     * visibility rule.
     */
    private void showUnfollowedState() {
        MainThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);
                followView.setFollowed(false);
            }
        });
    }

    @Override
    public void onLoadPreSuccess(ClientItem item) throws JSONException {
        Logger2.tag("DetailActivity").info("preload-time" + (System.currentTimeMillis() - mStartTime));

        // Stores the preloaded body, marks the preload as done, adopts its item type, pushes it to
        // the fragment as a CDN body and sends the preload status event. It does not run
        // onCheckMD5; the check runs when the info answer arrives.
        this.mCurrentItem = item;
        mPreLoaded = true;
        mItemType = mCurrentItem.getItem_type();
        Logger.d("DetailActivity", "onLoadPreSuccess mIsReady: " + mIsReady + " | mCdnItem: " + mCurrentItem);
        if (mIsReady) {
            if (mCurrentItem != null) {
                if (mDetailFragment != null)
                    mDetailFragment.onItemEvent(mCurrentItem, DETAIL_CDN, SOURCE_CDN);
            }
        }

        Logger2.tag("DetailActivity").info("detail load pre success"+"itemId"+mItemId);

        try {
            JSONObject extraData = new JSONObject();
            extraData.put("item_id", mCurrentItem.getItem_id());
            extraData.put("status", true);
            com.wellavio.android.common.monitor.EventTracker.trackStatusEvent(PRELOAD_DETAIL, 0, extraData);
        } catch (Exception e) {
            Logger2.tag("DetailActivity").error(e);
        }
    }

    @Override
    public void onLoadCdnSuccess(ClientItem item) {
        Logger2.tag("DetailActivity").info("cdn-data-time" + (System.currentTimeMillis() - mStartTime));
        // Same handling as the preload answer, but this also runs onCheckMD5, so a CDN body
        // arriving after the info record still completes the check.
        mCdnLoaded = true;
        this.mCurrentItem = item;

        mItemType = mCurrentItem.getItem_type();
        Logger.d("DetailActivity", "onLoadCdnSuccess: " + mIsReady + " | " + mCurrentItem);

        if (mIsReady) {
            if (mCurrentItem != null) {
                if (mDetailFragment != null)
                    mDetailFragment.onItemEvent(mCurrentItem, DETAIL_CDN, SOURCE_CDN);
            }
        }
        onCheckMD5();
        Logger2.tag("DetailActivity").info("detail load cdn success"+"itemId"+mItemId);
        try {
            JSONObject extraData = new JSONObject();
            extraData.put("item_id", mCurrentItem.getItem_id());
            extraData.put("status", true);
            com.wellavio.android.common.monitor.EventTracker.trackStatusEvent(PRELOAD_DETAIL, 0, extraData);
        } catch (Exception e) {
            Logger2.tag("DetailActivity").error(e);
        }
    }

    @Override
    public void onLoadCdnFail(String errorMsg) {
        // A failed CDN load still counts as answered, so onCheckMD5 can proceed and fall back to
        // loadContent unless a stored body matches the info md5; the fragment gets a null body.
        mCdnLoaded = true;
        if (mIsReady) {
            if (mDetailFragment != null)
                mDetailFragment.onItemEvent(null, DETAIL_CDN, SOURCE_CDN);
        }
        onCheckMD5();
        Logger2.tag("DetailActivity").info("detail load Cdn Fail");
        if (AppContext.getInstance().canShowToast()) {
            ToastManager.showCentered(this, errorMsg);
        }

    }

    @Override
    public void onLoadInfoSuccess(ClientItem infoItem) {
        Logger2.tag("DetailActivity").info("info-data-time" + (System.currentTimeMillis() - mStartTime));
        // An info record with visible false shows the empty view and skips the md5 check.
        // Otherwise the check runs, and the fragment gets the record's level, or -1 when absent,
        // through setLastCommentId.
        mInfoLoaded = true;
        this.mInfoItem = infoItem;
        if (mInfoItem != null && mInfoItem.getVisible() != null && !mInfoItem.getVisible()) {
            showEmptyView();
        } else {
            onCheckMD5();
            Logger2.tag("DetailActivity").info("detail load info success"+"itemId"+mItemId);
            if (mDetailFragment != null) {
                mDetailFragment.setLastCommentId(mInfoItem.getLevel() == null ? -1 : mInfoItem.getLevel());
            }
        }

    }

    @Override
    public void onLoadInfoFail(String errorMsg) {
        // A failed info load marks the info answer as in and sends a null info item to the
        // fragment; it does not run onCheckMD5.
        mInfoLoaded = true;
        if (mIsReady) {
            if (mDetailFragment != null)
                mDetailFragment.onItemEvent(null, DETAIL_INFO, SOURCE_NULL);
        }
        Logger2.tag("DetailActivity").info("detail load info Fail");
        if (AppContext.getInstance().canShowToast()) {
            ToastManager.showCentered(this, errorMsg);
        }

    }

    public void onLoadRawSuccess(ClientItem item) {
        // Accepts a raw body directly as the detail, with isOld true.
        this.mDetailItem = item;
        onLoadDetailSuccess(mDetailItem, true);
    }

    public void onLoadRawFail(String msg) {
        Logger2.tag("DetailActivity").info("detail load raw Fail");
    }

    @Override
    public void onLoadContentSuccess(ClientItem item) {
        Logger2.tag("DetailActivity").info("content-data-time" + (System.currentTimeMillis() - mStartTime));
        // The full content becomes both body and detail. On the cached path it also serves as the
        // info record through onLoadInfoSuccess, which takes stats, like state and visibility from
        // it. Both paths push the item to the fragment as an INTERFACE body, render it, and send
        // the preload status event with false and code 1.
        this.mCurrentItem = item;
        mDetailItem = item;
        if (mIsCached) {
            onLoadInfoSuccess(mCurrentItem);
            if (mIsReady) {
                if (mCurrentItem != null && mDetailFragment != null) {
                    mDetailFragment.onItemEvent(mCurrentItem, DETAIL_CDN, SOURCE_INTERFACE);
                }
            }
            onLoadDetailSuccess(mDetailItem, true);

        } else {
            if (mIsReady) {
                if (mCurrentItem != null && mDetailFragment != null) {
                    mDetailFragment.onItemEvent(mCurrentItem, DETAIL_CDN, SOURCE_INTERFACE);
                }
            }
            onLoadDetailSuccess(mDetailItem, true);
        }
        Logger2.tag("DetailActivity").info("detail load content success"+"itemId"+mItemId);
        try {
            JSONObject extraData = new JSONObject();
            extraData.put("item_id", mCurrentItem.getItem_id());
            extraData.put("status", false);
            com.wellavio.android.common.monitor.EventTracker.trackStatusEvent(PRELOAD_DETAIL, 1, extraData);
        } catch (Exception e) {
            Logger2.tag("DetailActivity").error(e);
        }

    }

    @Override
    public void onLoadContentFail(String errorMsg) {
        // The fragment gets a null body tagged INTERFACE, and the error shows as a toast when the
        // app allows toasts.
        if (mIsReady) {
            if (mDetailFragment != null)
                mDetailFragment.onItemEvent(null, DETAIL_CDN, SOURCE_INTERFACE);
        }
        Logger2.tag("DetailActivity").info("detail load content Fail");
        if (AppContext.getInstance().canShowToast()) {
            ToastManager.showCentered(this, errorMsg);
        }

    }

    /**
     * detail 关注Listener回调 Success servier
     */
    @Override
    public void onFollowSuccess() {
        // Marks the author as followed in both the info and detail items, updates the button,
        // hands both items to DetailItemCache and tells the fragment through onItemStateChanged
        // with code 2 on the main thread. An EventBus follow event (type 2) also lands here.
        mFollowing = true;
        if (mInfoItem != null && mInfoItem.getAuthor() != null) {
            mInfoItem.getAuthor().set_following(true);
        }
        if (mDetailItem != null && mDetailItem.getAuthor() != null) {
            mDetailItem.getAuthor().set_following(true);
        }
        showFollowedState();
        followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);
        DetailItemCache.Companion.setAppContext((Context) null).cacheCdnItem(mDetailItem);
        DetailItemCache.Companion.setAppContext((Context) null).cacheInfoItem(mInfoItem);
        //子view关系的处理
        if (mDetailFragment != null)
            MainThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mDetailFragment.onItemStateChanged(2, "", true);
                }
            });

        Logger2.tag("DetailActivity").info("follow successs");
    }

    /**
     * detail 关注Listener回调
     */
    @Override
    public void onFollowFail(String errorMsg, final int responseCode) {
        // The error message is shown on the main thread with the response code; the button's
        // followed state is left as it was.
        MainThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ErrorLogger.INSTANCE.showMessage(responseCode, errorMsg);
            }
        });

        followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onUnFollowSuccess() {
        // Mirror of onFollowSuccess with following set to false; the fragment gets code 2 with
        // false.
        mFollowing = false;
        if (mInfoItem != null && mInfoItem.getAuthor() != null) {
            mInfoItem.getAuthor().set_following(false);
        }
        if (mDetailItem != null && mDetailItem.getAuthor() != null) {
            mDetailItem.getAuthor().set_following(false);
        }
        showUnfollowedState();
        followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);
        //保存的数据
        DetailItemCache.Companion.setAppContext((Context) null).cacheCdnItem(mDetailItem);
        DetailItemCache.Companion.setAppContext((Context) null).cacheInfoItem(mInfoItem);
        //子view关系的处理
        if (mDetailFragment != null)
            MainThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mDetailFragment.onItemStateChanged(2, "", false);
                }
            });
        Logger2.tag("DetailActivity").info("unollow successs");
    }

    @Override
    public void onUnFollowFail(String errorMsg, final int responseCode) {
        MainThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ErrorLogger.INSTANCE.showMessage(responseCode, errorMsg);
            }
        });
        followView.setVisibility(mId == PersonService_Proxy.INSTANCHE.getMyUserId() ? View.GONE : View.VISIBLE);
    }

    public void onCollectionSuccess(boolean isCollect) {
        ToastManager.showCentered(this, "收藏成功");
    }

    public void showFavourToast(final int bizType, final String icon) {
        // Sets a menu icon action with the given icon; tapping it logs a video action and opens
        // the signed-in user's favourites list for bizType with this page's log wrapper.
        ActivityMenuHelper.INSTANCE.setIconAction(this, 50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logVideo("other");
                PersonService_Proxy.INSTANCHE.openFavoriteList(DetailActivity.this,PersonService_Proxy.INSTANCHE.getMyUserId(), bizType,
                        mOwnLogWrapper);
            }
        }, icon);
    }

    private void shareItem() {

        // Sharing requires the info record; before sharing, the body's item type and topics are
        // copied into it.
        if (mInfoItem == null) {
            return;
        }
        if (mCurrentItem != null) {
            mInfoItem.setItem_type(mCurrentItem.getItem_type());
            mInfoItem.setTopic_list(mCurrentItem.getTopic_list());
        }
        // Delete is offered only when the author id equals the signed-in user's id.
        boolean canDelete = Objects.equals(mId, PersonService_Proxy.INSTANCHE.getMyUserId());
        ShareServiceDelegate_Proxy.INSTANCE.shareItem(this, mInfoItem, canDelete, true,
                true, UserReportRequest.ReportSource.ITEM_DETAIL, LogDataCache.getLogData(this),
                mLogPb);

    }

    //评论列表回调
    @Override
    public void onLoadCommentSuccess(List<Comment> comments,
                                     int nextGroupIndex, boolean hasMore) {

        // Comment list pages go straight to the fragment with the next group index and the hasMore
        // flag.
        if (mDetailFragment != null) {
            mDetailFragment.onCommentsLoaded(comments, nextGroupIndex, hasMore);
        }
    }

    @Override
    public void onLoadReplyListSuccess(List<Comment> replyComments, boolean hasMore) {
        // Replies are appended to the fragment's list.
        if (mDetailFragment != null) {
            mDetailFragment.appendComments(replyComments, hasMore);
        }
    }

    @Override
    public void onLoadReplyListFail(String errorMsg) {
        if (mDetailFragment != null) {
            mDetailFragment.onError(errorMsg);
        }
    }

    @Override
    public void onLoadCommentFail(String errorMsg) {
        if (mDetailFragment != null) {
            mDetailFragment.onCommentsFailed(errorMsg);
        }
    }

    @Override
    public void onActionCommentSuccess(Long actionType, JSONObject extra) {
        // Action type 1 logs comment_like and 3 logs comment_like_cancel; other types only refresh
        // the fragment.
        if (actionType.longValue() == 1L) {
            mobLog("comment_like", extra);
        } else if (actionType.longValue() == 3L) {
            mobLog("comment_like_cancel", extra);
        }
        if (mDetailFragment != null) {
            mDetailFragment.onCommentsReady();
        }
    }

    @Override
    public void onActionCommentFail(Comment comment) {
        // On failure the comment goes back to the fragment through postCommentEvent.
        if (mDetailFragment != null) {
            mDetailFragment.postCommentEvent(comment);
        }
    }

    @Override
    public void onDeleteCommentSuccess(Long replayId, Comment comment) {
        if (mDetailFragment != null) {
            // After the fragment removes the comment, this activity is posted on EventBus as in
            // onPostCommentSuccess; with no fragment, nothing is posted.
            mDetailFragment.onCommentDeleted(replayId, comment);
            EventBus.getDefault().post(this);
        }
    }

    @Override
    public void onDeleteCommentFail(String errorMsg) {
        if (mDetailFragment != null) {
            mDetailFragment.showToast(errorMsg);
        }
    }

    /**
     * Lays content out under a transparent status bar with dark icons: LAYOUT_FULLSCREEN extends
     * the layout, and DRAWS_SYSTEM_BAR_BACKGROUNDS with translucent status cleared lets
     * setStatusBarColor take effect.
     */
    private void setupWindowFlags() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void subscribeFromJsCallBack(JSONObject subscribeObject) {

    }

    public void onVideoFullScreen(Boolean isFullScreen) {
        // Swipe-to-close is disabled while in full screen; the native fragment resizes its video,
        // both bars hide and the window takes FLAG_FULLSCREEN. Leaving full screen reverses each
        // step, and mStatusBarHeight is read again on every call.
        mIsFullScreen = isFullScreen;
        mStatusBarHeight = getResources().getDimensionPixelSize(
                getResources().getIdentifier("status_bar_height", "dimen", "android"));
        setSlideable(!isFullScreen);
        if (isFullScreen) {
            if (mDetailFragment instanceof NativeDetailFragment) {
                ((NativeDetailFragment) mDetailFragment).updateVideoLayout(true);
            }
            titleBarLayout.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (mDetailFragment instanceof NativeDetailFragment) {
                ((NativeDetailFragment) mDetailFragment).updateVideoLayout(false);
            }
            titleBarLayout.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showEmptyView() {
        // On the main thread, replaces the content with the empty view showing mEmptyTip and the
        // empty-feed icon on top, and hides the share button; it is used for invisible items and
        // for the network case in onCreate.
        MainThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(mEmptyTip);
                moreButton.setVisibility(View.GONE);
                mDetailFragment.getFragmentManager().beginTransaction().hide(mDetailFragment);
                Drawable topEmpty = getResources().getDrawable(R.drawable.icon_empty_feed);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, topEmpty, null, null);

            }
        });
    }

    public void setTips(String tip) {
        // showEmptyView reads this text when its runnable runs.
        mEmptyTip = tip;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemDetailChanged(final DetailItemChangedEvent event) {
        // Null events and other items are ignored. Types 0 and 1 redraw the like state, 2 and 3
        // apply a follow or unfollow and log it, 4 releases the native fragment's video, and 7
        // closes the page; other types do nothing.
        if (event==null ||event.getData()==null)return;
        boolean isThis = event.getData().getItem_id() == mItemId;
        if (isThis) {
            Logger2.tag("DetailActivity").info("onItemDetailChanged itemid"+mItemId+"type"+event.getActionType());
            switch (event.getActionType()) {
                case 0:
                    // Both like types rerun onLikeSuccess with the local state; the event's own
                    // data is not read for it.
                    onLikeSuccess();
                    break;
                case 1:
                    onLikeSuccess();
                    break;
                case 2:
                    onFollowSuccess();
                    mobLog("user_follow", null);
                    break;
                case 3:
                    onUnFollowSuccess();
                    mobLog("user_follow_cancel", null);
                    break;
                case 7:
                    finish();
                    break;
                case 4:
                    if (mDetailFragment != null && mDetailFragment instanceof NativeDetailFragment) {
                        ((NativeDetailFragment) mDetailFragment).releaseVideo();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemCollectionChanged(CollectionActionEvent event) {
        // Type 12 marks the item collected and 13 clears it, each with a log, but only when the
        // info record has a relation; other types are ignored.
        if (event != null && event.getItemId() == mItemId) {
            Logger2.tag("DetailActivity").info("onItemCollectionChanged itemid"+mItemId+"type"+event.getActionType());
            switch (event.getActionType()) {
                case 12:
                    if (mInfoItem != null && mInfoItem.getItem_relation() != null) {
                        mInfoItem.getItem_relation().set_collected(true);
                        mobLog("item_favourite", null);
                    }
                    break;
                case 13:
                    if (mInfoItem != null && mInfoItem.getItem_relation() != null) {
                        mInfoItem.getItem_relation().set_collected(false);
                        mobLog("item_favourite_cancel", null);
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(final AccountChangeEvent event) {
        try {
            // After an account change with a non-zero user id, the follow button becomes INVISIBLE
            // if the author is the signed-in user; errors are only logged.
            if (event.getUserId() != 0 && mId == PersonService_Proxy.INSTANCHE.getMyUserId()) {
                followView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger2.tag("DetailActivity").error(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavourChanged(ExtenGoodChangeEvent event) {
        try {
            // Good-card changes reach the fragment with the event's type and biz id, and the third
            // argument is always true.
            if (mDetailFragment != null) {
                mDetailFragment.onItemStateChanged(event.getActionType(), event.getBiz_id(), true);
            }
        } catch (Exception e) {
            Logger2.tag("DetailActivity").error(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Progress is read before logging so stay_detail carries it; getStayProgress takes it from
        // the fragment.
        mScrollProgress = getStayProgress();
        mobLog(STAY_DETAIL, null);

    }

    @Override
    public void onBackPressed() {
        // In full screen, back only asks the video service to leave full screen, and the page
        // stays open.
        if (mIsFullScreen) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen();
        } else {
            logVideo("back");
            super.onBackPressed();
        }
    }

    /***
     * Web 回传的顶部偏移量
     * @param offset
     */
    public void topBarOffsetInfoFromJsCallBack(double offset) {
        if (mDetailFragment != null)
            mDetailFragment.setOffsetTop(offset);
    }

    public void showOrHideTitleBar(boolean isShow) {
        Logger2.tag("DetailActivity").info("showOrHideTitleBar "+isShow);
        // INVISIBLE keeps the user info's space reserved while it is hidden.
        if (isShow) {
            userInfoLayout.setVisibility(View.VISIBLE);
        } else {
            userInfoLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void viewSizeChangeFromJsCallBack(double newHeight, double oldheight) {
        if (mDetailFragment != null)
            mDetailFragment.onWebSizeChanged(newHeight, oldheight);
    }

    /**
     * 详情页 web 的收藏回调
     *
     * @param data {'biz_type':'xxxx', 'biz_id':'xxxx', 'collect': true/false,
     *             'icon_url':'xxxx'}
     */
    @Override
    public void favourFromJsCallBack(JSONObject data) {
        // Missing keys read as 0, empty or false. When collecting, the favour toast gets biz_type
        // minus one, e.g. biz_type 2 opens favourites type 1. The ExtenGoodChangeEvent carries
        // action 10 for collect and 11 for uncollect, and the info record is pushed to the
        // fragment again.
        final int bizType = data.optInt("biz_type");
        final String bizId = data.optString("biz_id");
        final boolean isCollect = data.optBoolean("collect");
        final String iconUrl = data.optString("icon_url");
        if (isCollect) {
            showFavourToast(bizType - 1, iconUrl);
        }
        EventBus.getDefault().post(new ExtenGoodChangeEvent(bizType, bizId, isCollect ? 10 : 11));
        try {
            JSONObject params = new JSONObject();
            params.put("card_id", bizId);
            params.put("card_type", "sku");
            if (mInfoItem != null) {
                mInfoItem.getStats();
                if (mDetailFragment != null)
                    mDetailFragment.onItemEvent(mInfoItem, DETAIL_INFO, SOURCE_NULL);
            }
        } catch (JSONException e) {
            Logger2.tag("DetailActivity").error(e);
        }

    }

    /**
     * 详情上的Follow
     *
     * @param data {"to_user_id", "xxx", "action":1/2（1为关注，2为取消关注)}
     */
    @Override
    public void followFromJsCallBack(JSONObject data) {
        data.optString("to_user_id");
        // Action 1 shows followed and notifies type 2, and action 2 shows unfollowed and notifies
        // type 3; any other action changes no view and notifies type 0. Both the feed and
        // fixed-list services get the notice for mId.
        int action = data.optInt("action");
        int actionType = 0;

        if (action == 1) {
            showFollowedState();
            actionType = 2;
        } else if (action == 2) {
            showUnfollowedState();
            actionType = 3;
        }
        FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(mId, actionType);
        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(mId, actionType);
    }

    public void moveToGoodComment(final int text_height) {
        if (mDetailFragment != null) {
        }
    }

    public void moveToComment(final int text_height) {
        if (mDetailFragment != null) {
        }
    }

    public void cardOffsetInfoFromJsCallBack(final List<ExtenGoodCard> cardList) {
        // Null or empty card lists are ignored.
        if (cardList == null || cardList.size() == 0)
            return;
        mDetailFragment.onGoodCardsLoaded(cardList);
    }

    public void setIsReady() {
        // Marks the page ready and replays the current detail body and info record to the
        // fragment; either may still be null.
        mIsReady = true;
        Logger.d("DetailActivity", "setIsReady");
        if (mDetailFragment != null) {
            mDetailFragment.onItemEvent(mDetailItem, DETAIL_CDN, SOURCE_CDN);
            mDetailFragment.onItemEvent(mInfoItem, DETAIL_INFO, SOURCE_NULL);
        }
    }

    public void sendSlardarEvent(String eventName, JSONObject json) {
        try {
            // Passes the event to the monitor tracker; any exception is printed, not thrown.
            com.wellavio.android.common.monitor.EventTracker.trackEvent(eventName, json, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebViewReady() {
        setIsReady();
    }

    /*****************************以下为埋点相关（start）********************************/

    public void logVideo(String param) {
        // Only video items (type 2) shown in the native fragment forward the action, such as back
        // or other.
        if (mItemType == 2) {
            if (mDetailFragment != null && mDetailFragment instanceof NativeDetailFragment)
                ((NativeDetailFragment) mDetailFragment).notifyVideoAction(param);
        }
    }

    /**
     * 根据web传来的 eventName 和 params 发送mob log
     */
    @Override
    public void logDataFromJsCallBack(JSONObject data) {
        // The web page chooses the event name and params; missing values become an empty name and
        // null params, which mobLog replaces with a new object.
        mobLog(data.optString("eventName"), data.optJSONObject("params"));
    }

    /**
     * Fragment滑动停留的进度百分比
     *
     * @return 进度百分比
     */
    private float getStayProgress() {
        // Requires the fragment; onStop calls this.
        float scrollProgress = mDetailFragment.getScrollProgress();
        return scrollProgress;
    }

    /**
     * 通用的mob log方法
     *
     * @param eventName 事件名
     * @param extra     其他参数
     */
    public void mobLog(String eventName, JSONObject extra) {
        // Sends nothing until a body item and the page wrapper exist, so calls made before the
        // first load, such as the one in onCreate, are dropped. It adds common page, item, author
        // and topic fields, then per-event extras.
        if (mCurrentItem == null || mOwnLogWrapper == null) {
            return;
        }
        if (extra == null) extra = new JSONObject();
        try {
            extra.put("log_pb", mLogPb);
            extra.put("scene_name", LogDataCache.getSource());
            extra.put("from_page", mOwnLogWrapper.getFrom_page());
            extra.put("from_page_type", mOwnLogWrapper.getFrom_page_type());
            extra.put("page", mOwnLogWrapper.getPage());
            extra.put("page_type", mOwnLogWrapper.getPage_type());

            extra.put("item_type", getItemTypeName());
            // An item_id already in the params, as with web events, is kept.
            if (!extra.has("item_id"))
                extra.put("item_id", String.valueOf(mItemId));
            if (mInfoItem != null) {
                extra.put("item_level", mInfoItem.getLevel());
            }
            extra.put("author_id", String.valueOf(mId));
            if (mCurrentItem.getTopic_list() != null && !mCurrentItem.getTopic_list().isEmpty()) {
                extra.put("topic_id", String.valueOf(mCurrentItem.getTopic_list().get(0).getId()));
                extra.put("topic_name", mCurrentItem.getTopic_list().get(0).getTitle());
            }
            switch (eventName) {
                case STAY_DETAIL:

                    // stay_detail and enter_detail are dropped while the empty view shows or the
                    // item is invisible.
                    if (emptyView.getVisibility() == View.VISIBLE || (mInfoItem != null && mInfoItem.getVisible() != null && !mInfoItem.getVisible())) {
                        return;
                    }
                    // Example: 15000 ms since onStart with 3 goods gives stay_time 15000 and
                    // card_num 3.
                    extra.put("stay_time", (System.currentTimeMillis() - mStartTime));
                    extra.put("action_source", mActionSource);
                    if (mCurrentItem != null && mCurrentItem.getGoods_list() != null) {
                        extra.put("card_num", mCurrentItem.getGoods_list().size());
                    } else {
                        extra.put("card_num", 0);
                    }
                    Logger.d("PROGRESS_PCT", mScrollProgress + "");
                    extra.put("progress_pct", mScrollProgress);
                    break;
                case ENTER_DETAIL:
                    if (emptyView.getVisibility() == View.VISIBLE || (mInfoItem != null && mInfoItem.getVisible() != null && !mInfoItem.getVisible())) {
                        return;
                    }
                    extra.put("action_source", mActionSource);
                    break;
                case VIDEO_PLAY:
                    // Video events drop the item_type added above.
                    if (extra.has("item_type"))
                        extra.remove("item_type");
                    break;
                case VIDEO_OVER:
                    if (extra.has("item_type"))
                        extra.remove("item_type");
                    extra.put("is_fullscreen", mIsFullScreen ? "1" : "0");
                    break;
                case MOB_USER_FOLLOW:
                case MOB_USER_FOLLOW_CANCEL:
                    if (mCurrentItem != null && mCurrentItem.getAuthor() != null)
                        extra.put("user_level", mCurrentItem.getAuthor().getLevel());
                    break;
            }

            EventTracker.getInstance().onEvent(eventName, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*****************************以下为埋点相关（end）********************************/

    private String getDefaultActionSource() {
        // The order sets the priority: comment first, then essence comment, then topic card, then
        // a plain item click.
        if (mToComment) {
            return "click_comment";
        } else if (mToGoodComment) {
            return "click_comment_essence";
        } else if (mFromTopicCard) {
            return "click_cell_item";
        } else {
            return "click_item";
        }
    }

    private String getItemTypeName() {
        // Type 1 is note, 2 is video and 6 is article; any other type gives an empty string.
        if (mItemType == 1) {
            return "note";
        } else if (mItemType == 2) {
            return "video";
        } else if (mItemType == 6) {
            return "article";
        } else {
            return "";
        }
    }

    @Override
    public void onShowPostComment() {
        // Logs the tap on the comment field when the dialog reports it is shown.
        mobLog("click_comment_textfield", null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.detail.view.DetailActivity", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.detail.view.DetailActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.detail.view.DetailActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.module.detail.view.DetailActivity", "onResume", false);
    }

    /**
     * Field initialisers run before onCreate, so this key is already set when findPreviousActivity
     * uses it, even though it is declared last.
     */
    private String mBundleUrlKey = "bundle_url";


}
