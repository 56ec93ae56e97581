/*
 * Sends item actions for the current user: like or unlike, delete, report, and a generic action
 * report. like goes through the cached User box with likeFactory as the response filter, and it
 * tells the feed and fixed-list delegates about the change before the request goes out. delete,
 * report and reportAction each build a parameter map and run a blocking network request on a
 * TaskManager thread. They treat a JSON status_code of 0 as success. Each method's own failure
 * handling reports code 999 with "system error" to the callback.
 */
package com.wellavio.android.module.person.article;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.QueryParams;
import com.wellavio.android.model.share.UserReportRequest;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.thrift.action.LikeRequest;
import com.wellavio.android.model.thrift.action.LikeResponse;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.module.person.BaseNetApi;
import com.wellavio.android.module.person.login.LoginHelper;
import com.wellavio.android.tcache.callback.DataCallback;
import com.ss.android.socialbase.basenetwork.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleHelper {
    /**
     * Passed through maxLength only by the delete request; the report and reportAction requests
     * set no such cap.
     */
    private static int maxBodySize = 512000;
    Context context;
    Box<User> box;
    LoginHelper listener;

    public ArticleHelper(Context context, LoginHelper loginHelper) {
        // Only the application context is kept, so the helper does not keep an Activity reachable,
        // although the box below is created from the context as passed in.
        this.context = context.getApplicationContext();
        this.listener = loginHelper;
        this.box = JsonBoxStore.boxFor(context, User.class);
    }

    /**
     * Response filter for like: on success it pairs true with the server's toast text, or with an
     * empty string when the response object is null; on failure it returns null instead of a Pair.
     */
    BaseNetApi<LikeResponse, Pair<Boolean, String>> likeFactory = new BaseNetApi<LikeResponse, Pair<Boolean, String>>(LikeResponse.class) {
        @Override
        public Pair<Boolean, String> convertResult(boolean bool, LikeResponse likeResponse, Map<String, String> map) {
            logging.core.Logger2.tag("ArticleHelper").info("likeFactory isSuccess: " + bool + " | response: " + likeResponse);
            return bool ? (likeResponse != null ? new Pair(Boolean.valueOf(bool), likeResponse.toast) : new Pair(Boolean.valueOf(bool), "")) : null;
        }
    };

    /**
     * Runs the like request through box.getAsync, which takes likeFactory as the filter, so the
     * callback receives the Pair built there; only exceptions thrown while building or dispatching
     * the request reach the catch block below.
     */
    public void like(final long itemId, final boolean like, final boolean share, final long sceneCode, final String position, final long enterId, final DataCallback<Pair<Boolean, String>> callback) {
        try {
            QueryParams queryParams = new QueryParams();
            queryParams.setPath("https://api.example/life/client/action/like");
            // The request encodes like as 1 and unlike as 2, and the same 1/2 scheme for share,
            // together with the scene code, position and enter id.
            queryParams.setParams(new LikeRequest(like ? 1 : 2, itemId, sceneCode, share ? 1 : 2, position, enterId).toMap());
            boolean diggCancel = !like;
            // Both list delegates are told before the request is sent: 1 when the like is being
            // cancelled, 0 when it is being added, so lists change without waiting for the server.
            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, diggCancel ? 1 : 0);
            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(itemId, diggCancel ? 1 : 0);
            queryParams.setFilter(this.likeFactory);
            // itemId, like and share are passed along as extra values; the catch block reports the
            // same three values, so callbacks see one argument shape on both paths.
            this.box.getAsync(queryParams, callback, Long.valueOf(itemId), like ? Boolean.valueOf(true) : Boolean.valueOf(false), share ? Boolean.valueOf(true) : Boolean.valueOf(false));
        } catch (Exception ex) {
            // A synchronous failure here becomes code 999 for the callback, and a null callback is
            // skipped.
            logging.core.Logger2.tag("ArticleHelper").warn("like " + ex.getMessage());
            if (callback != null) {
                callback.log(999, "system error", Long.valueOf(itemId), Boolean.valueOf(like), Boolean.valueOf(share));
            }
        }
    }


    /**
     * Deletes an item by id on a background task; the callback is invoked on that worker thread,
     * not on the caller's thread.
     */
    public void delete(final long itemId, final DataCallback<Boolean> callback) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                logging.core.Logger2.tag("ArticleHelper").info("delete item_id: " + itemId);
                Map<String, String> params = new HashMap();
                params.put("item_id", Long.toString(itemId));
                try {
                    String response = NetworkRequest.url("https://api.example/life/client/item/delete").params(params).maxLength(ArticleHelper.maxBodySize).execute();

                    // An empty or null body skips parsing and falls through to the 999 failure
                    // report below.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject rstJson = new JSONObject(response);
                        // A body without status_code reads as -1, so it counts as a failure rather
                        // than a success.
                        int statusCode = rstJson.optInt("status_code", -1);
                        String statusMsg = rstJson.optString("status_message");
                        logging.core.Logger2.tag("ArticleHelper").warn("delete item_id: " + itemId + " | statusCode: " + statusCode);
                        if (statusCode == 0) {
                            callback.logEntry(true, statusMsg, Long.valueOf(itemId));
                            // Returning here keeps the success path from also reaching the 999
                            // failure report at the end of run.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // JSON parse errors and network exceptions both land here and then fall
                    // through to the same 999 report as a non-zero status.
                    logging.core.Logger2.tag("ArticleHelper").warn("delete item_id: " + itemId + " | " + e.getMessage());
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.log(999, "system error", Long.valueOf(itemId));
                }
            }
        });
    }


    /**
     * Reports content by id with a type and a source, using the same background, status_code and
     * 999-fallback pattern as delete.
     */
    public void report(final long itemId, final UserReportRequest.ReportType type, final UserReportRequest.ReportSource reportSource, final DataCallback<Boolean> callback) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                logging.core.Logger2.tag("ArticleHelper").warn("report report_id: " + itemId + " | reportType: " + String.valueOf(type) + " | reportSource: " + String.valueOf(reportSource));
                Map<String, String> params = new HashMap();
                params.put("report_id", Long.toString(itemId));
                // type and reportSource are sent as their toString values, so the server receives
                // whatever text those types produce.
                params.put("report_type", type.toString());
                params.put("report_source", reportSource.toString());
                try {
                    String response = NetworkRequest.url("https://api.example/life/client/app/report").params(params).execute();
                    logging.core.Logger2.tag("ArticleHelper").debug("report response: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject rstJson = new JSONObject(response);
                        int statusCode = rstJson.optInt("status_code", -1);
                        String statusMsg = rstJson.optString("status_message");
                        logging.core.Logger2.tag("ArticleHelper").info("report statusCode: " + statusCode);
                        if (statusCode == 0) {
                            callback.logEntry(true, statusMsg, Long.valueOf(itemId));
                            return;
                        }
                    } else {
                        // An empty response is only logged; control then reaches the 999 failure
                        // report like any other failure.
                        logging.core.Logger2.tag("ArticleHelper").info("report response is null");
                    }
                } catch (Exception e) {
                    logging.core.Logger2.tag("ArticleHelper").warn("report report_id: " + itemId + " | " + e.getMessage());
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.log(999, "system error", Long.valueOf(itemId));
                }
            }
        });
    }

    /**
     * Sends an item id, user id and numeric action code on a background task, with the same
     * success and failure handling as report.
     */
    public void reportAction(final long itemId, final long userId, final int action, final DataCallback<Boolean> callback) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                logging.core.Logger2.tag("ArticleHelper").info("reportAction item_id: " + itemId + " | user_id: " + userId + " | action: " + action);
                Map<String, String> params = new HashMap();
                params.put("item_id", Long.toString(itemId));
                params.put("user_id", Long.toString(userId));
                params.put("action", Integer.toString(action));
                try {
                    // This request goes through fetch() rather than execute(), and, like report,
                    // it sets no maxLength.
                    String response = NetworkRequest.url("https://api.example/life/client/action/report_action").params(params).fetch();
                    logging.core.Logger2.tag("ArticleHelper").debug("reportAction response: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject rstJson = new JSONObject(response);
                        int statusCode = rstJson.optInt("status_code", -1);
                        String statusMsg = rstJson.optString("status_message");
                        logging.core.Logger2.tag("ArticleHelper").info("reportAction statusCode: " + statusCode);
                        // Only status 0 succeeds; any other code, including the -1 default for a
                        // missing field, ends in the 999 report.
                        if (statusCode == 0) {
                            callback.logEntry(true, statusMsg, Long.valueOf(itemId));
                            return;
                        }
                    } else {
                        logging.core.Logger2.tag("ArticleHelper").info("report response is null");
                    }
                } catch (Exception e) {
                    logging.core.Logger2.tag("ArticleHelper").warn("reportAction item_id: " + itemId + " | user_id: " + userId + " | action: " + action + " | " + e.getMessage());
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.log(999, "system error", Long.valueOf(itemId));
                }
            }
        });
    }
}
