/*
 * Enum singleton that gives other modules one entry point to the person features: following and
 * fans, favorites, topics, articles, login state and profile screens. Most methods delegate to one
 * of six helper objects. init builds those helpers and must run before any delegating call. The
 * open methods instead check their context and user id, then start a person screen with an Intent.
 * Follow counts, topic counts and the tips flag are read and written straight through to helper
 * state.
 */
package com.wellavio.android.module.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ies.uikit.base.BaseFragment;
import com.wellavio.android.auto.upload.UploadListener;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.LiteUser;
import com.wellavio.android.model.share.UserReportRequest;
import com.wellavio.android.model.thrift.favorite.BizCollection;
import com.wellavio.android.model.thrift.pack_topic.Topic;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.model.thrift.topic.RecommendTopic;
import com.wellavio.android.module.person.article.ArticleHelper;
import com.wellavio.android.module.person.favorite.FavoriteHelper;
import com.wellavio.android.module.person.follow.FollowHelper;
import com.wellavio.android.module.person.login.LoginHelper;
import com.wellavio.android.module.person.topic.TopicHelper;
import com.wellavio.android.module.person.user.UserHelper;
import com.wellavio.android.module.person.view.fans.FansActivity;
import com.wellavio.android.module.person.view.following.FollowingActivity;
import com.wellavio.android.module.person.view.subscribefavorite.v2.SubscribeFavoritesActivity;
import com.wellavio.android.module.person.view.subscribetopic.v2.SubscribeActivity;
import com.wellavio.android.module.person.view.user.v2.UserActivity;
import com.wellavio.android.module.person.view.user.v2.article.UserArticleFragment;
import com.wellavio.android.module.person.view.user.v2.user.profile.UserFragment;
import com.wellavio.android.module.person.view.user.v2.utils.ImageUploader;
import com.wellavio.android.tcache.callback.DataCallback;

import java.util.Collection;
import java.util.Map;

public enum PersonService
{
  INSTANCHE;
  
  public static final String SAMPLE = "sample";
  public static final String TAG = "PersonService";
  /**
   * The six helpers are assigned only in init. Before that they are null, and any delegating
   * method throws NullPointerException.
   */
  ArticleHelper articleHelper;
  FavoriteHelper favoriteHelper;
  FollowHelper followHelper;
  LoginHelper loginHelper;
  TopicHelper topicHelper;
  UserHelper userHelper;
  
  private PersonService() {}
  
  public void addFavorite(String paramString1, String paramString2, String paramString3, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("addFavorite biz_id: " + paramString1);
    // All favorite changes go through one helper call. Type 1 is used here and in removeFavorite,
    // type 2 in the Poi variants. The boolean is true to add and false to remove, and the other
    // two strings pass through unchanged.
    this.favoriteHelper.addOrRemoveFavorite(paramString1, 1, true, paramString2, paramString3, paramCallback);
  }
  
  public void addFavoritePoi(String paramString1, String paramString2, String paramString3, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("addFavoritePoi biz_id: " + paramString1);
    this.favoriteHelper.addOrRemoveFavorite(paramString1, 2, true, paramString2, paramString3, paramCallback);
  }
  
  public void canSaveUserInfo(DataCallback<String> paramCallback)
  {
    b.a.a_2.a("PersonService").c("canSaveUserInfo");
    this.userHelper.canSaveUserInfo(paramCallback);
  }
  
  public void cancelFollow(long paramLong, DataCallback<Long> paramCallback)
  {
    b.a.a_2.a("PersonService").c("cancelFollow userId: " + paramLong);
    // follow sends action 1 and cancelFollow sends action 2 to the same followOrCancel call; the
    // callback receives a Long.
    this.followHelper.followOrCancel(paramLong, 2, paramCallback);
  }
  
  public void clearFans(long paramLong)
  {
    b.a.a_2.a("PersonService").c("clearFans userId: " + paramLong);
    // The flag picks the list: true here resets the fans cursor, and false in clearFollowings
    // resets the followings cursor. These are the same flags getFans and getFollowings pass.
    this.followHelper.resetCursor(paramLong, true);
  }
  
  public void clearFavorites(long paramLong)
  {
    b.a.a_2.a("PersonService").c("clearFavorites userId: " + paramLong);
    this.favoriteHelper.clear(paramLong);
  }
  
  public void clearFollowings(long paramLong)
  {
    b.a.a_2.a("PersonService").c("clearFollowings userId: " + paramLong);
    this.followHelper.resetCursor(paramLong, false);
  }
  
  public void clearTopics()
  {
    b.a.a_2.a("PersonService").c("clearTopics");
    this.topicHelper.clearTopics();
  }
  
  public void delete(long paramLong, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("delete item_id: " + paramLong);
    this.articleHelper.delete(paramLong, paramCallback);
  }
  
  public void follow(long paramLong, DataCallback<Long> paramCallback)
  {
    b.a.a_2.a("PersonService").c("follow userId: " + paramLong);
    this.followHelper.followOrCancel(paramLong, 1, paramCallback);
  }
  
  public void getFans(long paramLong1, long paramLong2, DataCallback<Collection<User>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getFans page: " + paramLong1 + " | userId: " + paramLong2);
    // Fans are fetched through getFollowings with the flag true. The page comes first and the user
    // id second, the same order getFollowings uses below.
    this.followHelper.getFollowings(paramLong1, paramLong2, true, paramCallback);
  }
  
  public void getFavoritePois(long paramLong1, long paramLong2, DataCallback<Collection<BizCollection>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getFavoritePois page: " + paramLong1 + " | userId: " + paramLong2);
    // Type 2 here and type 1 in getFavorites mirror the types used by the Poi and plain add and
    // remove methods.
    this.favoriteHelper.getFavorites(paramLong1, paramLong2, 2, paramCallback);
  }
  
  public void getFavorites(long paramLong1, long paramLong2, DataCallback<Collection<BizCollection>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getFavorites page: " + paramLong1 + " | userId: " + paramLong2);
    this.favoriteHelper.getFavorites(paramLong1, paramLong2, 1, paramCallback);
  }
  
  public int getFollowTopicCount()
  {
    // The counts are plain fields on FollowHelper, read here and overwritten by the setters below.
    // These getters make no request of their own.
    return this.followHelper.followTopicCount;
  }
  
  public int getFollowingCount()
  {
    return this.followHelper.followingCount;
  }
  
  public void getFollowings(long paramLong1, long paramLong2, DataCallback<Collection<User>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getFollowings page: " + paramLong1 + " | userId: " + paramLong2);
    this.followHelper.getFollowings(paramLong1, paramLong2, false, paramCallback);
  }
  
  public long getMyUserId()
  {
    b.a.a_2.a("PersonService").c("getMyUserId");
    return this.loginHelper.getLoginUserId();
  }
  
  public void getTopics(long paramLong, DataCallback<Collection<RecommendTopic>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getTopics page: " + paramLong);
    this.topicHelper.getTopics(paramLong, paramCallback);
  }
  
  public com.wellavio.android.common.ui.tab.TabItem getUserFragment()
  {
    b.a.a_2.a("PersonService").c("getUserFragment");
    // The tab label and the fragment's "title" argument carry the same text. UserFragment is also
    // the class getUserFragmentClazz returns.
    Bundle localBundle = new Bundle();
    localBundle.putString("title", "我的");
    return new com.wellavio.android.common.ui.tab.TabItem("我的", 34, UserFragment.class, localBundle);
  }
  
  public Class<?> getUserFragmentClazz()
  {
    return UserFragment.class;
  }
  
  public void getUserInfo(long paramLong, DataCallback<User> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getUserInfo userId: " + paramLong);
    // Ids of zero or below return without calling the helper, so the callback is never invoked.
    // Callers must not depend on it to end a loading state.
    if (paramLong > 0L) {
      this.userHelper.getUserInfo(paramLong, paramCallback);
    }
  }
  
  public void getUserTopics(long paramLong1, long paramLong2, DataCallback<Collection<Topic>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("getUserTopics page: " + paramLong1 + " | userId: " + paramLong2);
    this.topicHelper.getUserTopics(paramLong1, paramLong2, paramCallback);
  }
  
  /**
   * Order matters: UserHelper is built first because FollowHelper and LoginHelper take it,
   * FollowHelper comes before TopicHelper, and LoginHelper before ArticleHelper. Calling init
   * again replaces all six helpers and drops the old instances along with whatever they held.
   */
  public void init(Context paramContext)
  {
    this.userHelper = new UserHelper(paramContext);
    this.followHelper = new FollowHelper(paramContext, this.userHelper);
    this.favoriteHelper = new FavoriteHelper(paramContext);
    this.loginHelper = new LoginHelper(this.userHelper);
    this.topicHelper = new TopicHelper(paramContext, this.followHelper);
    this.articleHelper = new ArticleHelper(paramContext, this.loginHelper);
  }
  
  public boolean isArticleFragment(BaseFragment paramFragment)
  {
    return ((android.support.v4.app.Fragment) paramFragment) instanceof UserArticleFragment;
  }
  
  public boolean isLogin()
  {
    b.a.a_2.a("PersonService").c("isLogin");
    return this.loginHelper.isLogin();
  }
  
  public boolean isShowTips()
  {
    // The tips flag is looked up under the current user's id, so each user keeps a separate
    // setting. setIsShowTips writes it under the same id.
    return this.loginHelper.isShowTips(getMyUserId());
  }
  
  public void like(long paramLong1, boolean paramBoolean, long paramLong2, String paramString, long paramLong3, DataCallback<Pair<Boolean, String>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("like item_id: " + paramLong1 + " | in_detail_page: " + paramBoolean + " | userId: " + paramLong2);
    // like and unLike share ArticleHelper.like and differ only in its second argument: true here
    // and false in unLike. The remaining arguments pass through in order.
    this.articleHelper.like(paramLong1, true, paramBoolean, paramLong2, paramString, paramLong3, paramCallback);
  }
  
  public User mySelf()
  {
    b.a.a_2.a("PersonService").c("mySelf");
    return this.loginHelper.getMySelf();
  }
  
  public LiteUser mySelfLite()
  {
    b.a.a_2.a("PersonService").c("mySelfLite");
    Object localObject = mySelf();
    // Returns null when mySelf does. Otherwise User fields are copied into a LiteUser. The id is a
    // string parsed with Long.parseLong, so a non-numeric id throws NumberFormatException. The
    // tenth argument is always an empty string.
    if (localObject != null) {
      localObject = new LiteUser(Long.parseLong(((User)localObject).id), ((User)localObject).screen_name, ((User)localObject).avatar, ((User)localObject).is_following, ((User)localObject).followers_count, ((User)localObject).followings_count, ((User)localObject).like_count, ((User)localObject).level, ((User)localObject).description, "", ((User)localObject).status);
    } else {
      localObject = null;
    }
    return (LiteUser)localObject;
  }
  
  public void openFans(Context paramContext, long paramLong)
  {
    b.a.a_2.a("PersonService").c("openFans userId: " + paramLong);
    // Does nothing when the context is null or the id is zero or below. openFollowing and
    // openTopicList use the same guard and the same "userId" extra.
    if ((paramContext != null) && (paramLong > 0L))
    {
      Intent localIntent = new Intent(paramContext, FansActivity.class);
      localIntent.putExtra("userId", paramLong);
      paramContext.startActivity(localIntent);
    }
  }
  
  public void openFavoriteList(Activity paramActivity, long paramLong, int paramInt1, int paramInt2, LogDataWrapper paramLogDataWrapper)
  {
    b.a.a_2.a("PersonService").c("openFavoriteList activity: " + paramActivity + " | userId: " + paramLong + " | skuCount: " + paramInt1 + " | poiCount: " + paramInt2);
    if ((paramActivity != null) && (paramLong > 0L)) {
      // This overload passes the sku and POI counts with false and tab 0. The other passes zero
      // counts with true and the given tab index.
      SubscribeFavoritesActivity.Companion.start(paramActivity, paramLong, paramInt1, paramInt2, false, 0, paramLogDataWrapper);
    }
  }
  
  public void openFavoriteList(Activity paramActivity, long paramLong, int paramInt, LogDataWrapper paramLogDataWrapper)
  {
    b.a.a_2.a("PersonService").c("openFavoriteList activity: " + paramActivity + " | userId: " + paramLong + " | tabIndex: " + paramInt);
    if ((paramActivity != null) && (paramLong > 0L)) {
      SubscribeFavoritesActivity.Companion.start(paramActivity, paramLong, 0, 0, true, paramInt, paramLogDataWrapper);
    }
  }
  
  public void openFollowing(Context paramContext, long paramLong)
  {
    b.a.a_2.a("PersonService").c("openFollowing userId: " + paramLong);
    if ((paramContext != null) && (paramLong > 0L))
    {
      Intent localIntent = new Intent(paramContext, FollowingActivity.class);
      localIntent.putExtra("userId", paramLong);
      paramContext.startActivity(localIntent);
    }
  }
  
  public void openProfile(LogDataWrapper paramLogDataWrapper, Context paramContext, String paramString, int paramInt)
  {
    // autoFollow is always false on this path; only callers of openProfileWithFollow can set it.
    openProfileWithFollow(paramLogDataWrapper, paramContext, paramString, paramInt, false);
  }
  
  public void openProfileWithFollow(LogDataWrapper paramLogDataWrapper, Context paramContext, String paramString, int paramInt, boolean paramBoolean)
  {
    b.a.a_2.a("PersonService").c("openProfile userId: " + paramString);
    // Needs a non-null context and a non-empty id other than "0", or nothing starts. The id is
    // then parsed with Long.parseLong, so a string such as "abc" passes this check and throws
    // NumberFormatException.
    if ((paramContext != null) && (!TextUtils.isEmpty(paramString)) && (!paramString.equals("0")))
    {
      b.a.a_2.a("PersonService").c("openProfile open others profile");
      Intent localIntent = new Intent(paramContext, UserActivity.class);
      if (paramLogDataWrapper != null) {
        // When a log wrapper is given, the new screen gets a fresh wrapper that reuses its page
        // and page type, with "profile" and "user_update" as the other two values. With null, no
        // "intent_mob_constant" extra is added.
        localIntent.putExtra("intent_mob_constant", new LogDataWrapper("profile", paramLogDataWrapper.getPage(), "user_update", paramLogDataWrapper.getPage_type()));
      }
      localIntent.putExtra("userId", Long.parseLong(paramString));
      localIntent.putExtra("position", paramInt);
      localIntent.putExtra("autoFollow", paramBoolean);
      paramContext.startActivity(localIntent);
      return;
    }
  }
  
  public void openTopicList(Context paramContext, long paramLong)
  {
    b.a.a_2.a("PersonService").c("openTopicList userId: " + paramLong);
    if ((paramContext != null) && (paramLong > 0L))
    {
      Intent localIntent = new Intent(paramContext, SubscribeActivity.class);
      localIntent.putExtra("userId", paramLong);
      paramContext.startActivity(localIntent);
    }
  }
  
  public void removeFavorite(String paramString1, String paramString2, String paramString3, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("removeFavorite biz_id: " + paramString1);
    this.favoriteHelper.addOrRemoveFavorite(paramString1, 1, false, paramString2, paramString3, paramCallback);
  }
  
  public void removeFavoritePoi(String paramString1, String paramString2, String paramString3, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("removeFavoritePoi biz_id: " + paramString1);
    this.favoriteHelper.addOrRemoveFavorite(paramString1, 2, false, paramString2, paramString3, paramCallback);
  }
  
  public void report(long paramLong, UserReportRequest.ReportType paramReportType, UserReportRequest.ReportSource paramReportSource, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("report report_id: " + paramLong + " | reportType: " + paramReportType + " | reportSource: " + paramReportSource);
    this.articleHelper.report(paramLong, paramReportType, paramReportSource, paramCallback);
  }
  
  public void reportAction(long paramLong1, long paramLong2, int paramInt, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("reportAction item_id: " + paramLong1 + " | user_id: " + paramLong2);
    this.articleHelper.reportAction(paramLong1, paramLong2, paramInt, paramCallback);
  }
  
  public void saveUserInfo(DataCallback<User> paramCallback, Map<String, String> paramMap)
  {
    b.a.a_2.a("PersonService").c("saveUserInfo");
    this.userHelper.saveUserInfo(paramCallback, paramMap);
  }
  
  public void setFollowTopicCount(int paramInt)
  {
    // Overwrites the helper's count directly, with no check on the value.
    this.followHelper.followTopicCount = paramInt;
  }
  
  public void setFollowingCount(int paramInt)
  {
    this.followHelper.followingCount = paramInt;
  }
  
  public void setIsShowTips(boolean paramBoolean)
  {
    this.loginHelper.setShowTips(getMyUserId(), paramBoolean);
  }
  
  public void subscribeTopic(long paramLong, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("subscribeTopic topic_id: " + paramLong);
    // Topic subscription uses action 1 here and 2 in unSubscribeTopic, the same values follow and
    // cancelFollow pass for users.
    this.topicHelper.subscribeOrUnSubscribeTopic(paramLong, 1, paramCallback);
  }
  
  public void unLike(long paramLong1, boolean paramBoolean, long paramLong2, String paramString, long paramLong3, DataCallback<Pair<Boolean, String>> paramCallback)
  {
    b.a.a_2.a("PersonService").c("unLike item_id: " + paramLong1 + " | in_detail_page: " + paramBoolean + " | userId: " + paramLong2);
    this.articleHelper.like(paramLong1, false, paramBoolean, paramLong2, paramString, paramLong3, paramCallback);
  }
  
  public void unSubscribeTopic(long paramLong, DataCallback<Boolean> paramCallback)
  {
    b.a.a_2.a("PersonService").c("unSubscribeTopic topic_id: " + paramLong);
    this.topicHelper.subscribeOrUnSubscribeTopic(paramLong, 2, paramCallback);
  }
  
  public void updateMySelf()
  {
    this.loginHelper.updateMySelf(true);
  }
  
  public void uploadImage(Context paramContext, String paramString, final UploadListener paramListener)
  {
    // Calls ImageUploader statically and uses none of the helpers built by init.
    ImageUploader.UploadHelper.uploadImage(paramContext, paramString, new ImageUploader.UploadCallback()
    {
      @Override
      public void onUploadResult(boolean paramAnonymousBoolean, String paramAnonymousString1, int paramAnonymousInt, String paramAnonymousString2)
      {
        // Only the result's first string reaches the listener. The boolean, the int and the second
        // string are dropped, so the listener is called whatever the boolean holds.
        paramListener.onUploaded(paramAnonymousString1);
      }
    });
  }
}
