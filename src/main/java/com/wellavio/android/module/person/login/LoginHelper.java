/*
 * Tracks the signed-in account: it parses the id from AppLog's user id string and loads the
 * matching User profile asynchronously through UserHelper into currentUser. updateMySelf is the
 * single refresh path. It runs at construction, on each AccountChangeEvent, and lazily from
 * getMySelf when an id exists but no profile has arrived. userId and currentUser are read by every
 * getter. currentUser is set to null for a non-positive id and otherwise only from the fetch
 * callback, so it can lag behind userId. A per-user "is_show_tips_" preference flag is kept
 * alongside.
 */
package com.wellavio.android.module.person.login;

import com.bytedance.ies.utility.SharedPrefHelper;
import com.wellavio.android.auto.EnumPushManage_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.model.event.AccountChangeEvent;
import com.wellavio.android.model.event.AccountModifyEvent;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.module.person.PersonEventIndex;
import com.wellavio.android.module.person.user.UserHelper;
import logging.core.Logger2;
import com.ss.android.common.applog.AppLog;
import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.sdk.eventbus.BusProvider;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginHelper {

    /**
     * Null until the first profile fetch succeeds, and reset to null whenever the parsed id is
     * zero or negative.
     */
    User currentUser = null;
    /**
     * Zero means no one is logged in; the field keeps its previous value when parsing fails.
     */
    long userId = 0;
    UserHelper userHelper;

    public LoginHelper(UserHelper userHelper) {
        this.userHelper = userHelper;
        // Fills userId and starts the first profile fetch without posting an AccountModifyEvent.
        updateMySelf(false);
        EventBus.builder().addIndex(new PersonEventIndex());
        BusProvider.INSTANCE.register(this, BusProvider.LIFECYCLE.ON_DESTROY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountChangeEvent accountChangeEvent) {
        Logger2.forTag("LoginHelper").info("onMessageEvent AccountChangeEvent");
        // Refreshes with notify off, so an account change never triggers an AccountModifyEvent
        // from here.
        updateMySelf(false);
    }

    public boolean isShowTips(long userId) {
        // An unset key reads as false, so this returns false until setShowTips has stored a value
        // for that id.
        boolean isShowTips = SharedPrefHelper.from(AppContext.getContext()).getBoolean("is_show_tips_" + userId, false);
        Logger2.forTag("LoginHelper").info("isShowTips: " + isShowTips);
        return isShowTips;
    }

    public void setShowTips(long userId, boolean value) {
        // only written while the stored flag is still unset or true
        if (SharedPrefHelper.from(AppContext.getContext()).getBoolean("is_show_tips_" + userId, true)) {
            // Because the check defaults to true, a stored false is final: the setShowTips(userId,
            // true) in updateMySelf cannot turn it back on.
            SharedPrefHelper.from(AppContext.getContext()).putBoolean("is_show_tips_" + userId, value);
            Logger2.forTag("LoginHelper").info("setIsShowTips value: " + value);
        }
    }

    public void updateMySelf(boolean isNotify) {
        try {
            // Any exception here, such as a null or non-numeric id string, is caught and leaves
            // userId at its previous value (0 on the first run).
            userId = Long.parseLong(AppLog.getUserId());
        } catch (Exception e) {
            Logger2.forTag("LoginHelper").error("updateMySelf " + e.getMessage());
            e.printStackTrace();
        }
        Logger2.forTag("LoginHelper").info("updateMySelf userId: " + userId);
        if (userId <= 0) {
            currentUser = null;
        } else {
            // Marks the tips flag true for this user unless it is already stored as false.
            setShowTips(userId, true);
            userHelper.getUserInfo(userId, new com.wellavio.android.tcache.callback.Callback<User>() {
                @Override
                public void onSuccess(User k, Object... vms) {
                    Logger2.forTag("LoginHelper").info("updateMySelf getUserInfo k: " + k);
                    // Written from the callback, so getMySelf returns the new profile only after
                    // it arrives.
                    currentUser = k;
                    if (isNotify) {
                        // The posted id comes from PersonService_Proxy, not from the local userId
                        // field.
                        BusProvider.INSTANCE.post(new AccountModifyEvent(PersonService_Proxy.INSTANCHE.getMyUserId()));
                    }
                    // Badge data is fetched only when a network is available, and the fetch is
                    // posted to the main thread.
                    if (NetworkUtils.isNetworkAvailable(AppContext.getApplicationContext())) {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                EnumPushManage_Proxy.INSTANCE.fetchBadgeData();
                            }
                        });
                    }
                }

                @Override
                public void onFail(int status, String errmsg, Object... vms) {
                    // A failed fetch only logs; currentUser keeps whatever it held before.
                    Logger2.forTag("LoginHelper").error("updateMySelf getUserInfo errorCode: " + status + " | errorMsg: " + errmsg);
                }
            });
        }
    }

    public boolean isLogin() {
        Logger2.forTag("LoginHelper").info("isLogin userId: " + userId);
        return userId > 0;
    }

    public Long getLoginUserId() {
        Logger2.forTag("LoginHelper").info("getLoginUserId userId: " + userId);
        // Autoboxed from the primitive field, so it is never null; 0 means logged out.
        return userId;
    }

    public User getMySelf() {
        Logger2.forTag("LoginHelper").info("mySelf userId: " + userId + " | user: " + currentUser);
        // With an id but no profile yet, this starts a fetch and still returns null now; each such
        // call made before the fetch completes starts another one.
        if (currentUser == null && userId > 0) {
            updateMySelf(false);
        }
        return currentUser;
    }

}
