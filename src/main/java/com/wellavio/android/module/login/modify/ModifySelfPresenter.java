/*
 * Runs the network work for the profile screen and reports back through ModifySelfListener.
 * saveUserInfo builds a field map on a TaskManager task, calls PersonService and sends a message
 * with code 2 carrying a TaskResult to uiHandler, where handleResult turns it into
 * onModifySelfSuccess or onModifySelfFail. uploadAvatar fetches an upload credential and
 * compresses the image, then builds and starts the upload on uiHandler. AvatarUploadCallback
 * forwards the upload outcome as onUploadedAvatar, and upload tuning comes from per-network-type
 * upload settings.
 */
package com.wellavio.android.module.login.modify;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.auto.UploadService_Proxy;
import com.wellavio.android.auto.upload.UploadCallback;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.common.utils.task.TaskPresenter;
import com.wellavio.android.common.utils.task.TaskResult;
import com.wellavio.android.common.utils.image.ImageCompressor;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.model.upload.UploadImageTask;
import com.wellavio.android.model.upload.UploadTask;
import com.wellavio.android.tcache.callback.ResultCallback;
import com.ss.android.socialbase.basenetwork.c_2;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifySelfPresenter extends TaskPresenter<ModifySelfListener> {
   private UploadService_Proxy uploadService;

   public ModifySelfPresenter(Context context) {
      this.uploadService = UploadService_Proxy.INSTANCE;
   }

   /**
    * Null strings are left out of the map, and gender is added only when it is 0 or higher; e.g.
    * saveUserInfo(null, "a", "Ann", -1, "") sends only avatar_uri, name and description.
    */
   public void saveUserInfo(final String backgroundUri, final String avatarUri, final String name, final int gender, final String description) {
      TaskManager.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            HashMap params = new HashMap<String, String>() {
               {
                  if (backgroundUri != null) {
                     this.put("back_ground_uri", backgroundUri);
                  }

                  if (avatarUri != null) {
                     this.put("avatar_uri", avatarUri);
                  }

                  if (name != null) {
                     this.put("name", name);
                  }

                  if (description != null) {
                     this.put("description", description);
                  }

                  if (gender >= 0) {
                     this.put("gender", String.valueOf(gender));
                  }

               }
            };
            PersonService_Proxy.INSTANCHE.saveUserInfo(new ResultCallback<User>() {
               @Override
               public void logEntry(User user, Object... extras) {
                  // Both outcomes use message code 2, which handleResult checks; success carries
                  // an empty message, failure the server's text.
                  Message message = ModifySelfPresenter.this.uiHandler.obtainMessage(2);
                  message.obj = new TaskResult<>(true, "", "");
                  message.sendToTarget();
               }

               @Override
               public void log(int errorCode, String errorMessage, Object... extras) {
                  Message message = ModifySelfPresenter.this.uiHandler.obtainMessage(2);
                  message.obj = new TaskResult<>(false, errorMessage, "");
                  message.sendToTarget();
               }
            }, params);
         }
      });
   }

   public void uploadAvatar(final Context context, final String filePath) {
      // An empty AuthSha1, a non-zero status, missing data or an exception reports failure to the
      // listener.
      this.post(new Runnable() {
         @Override
         public void run() {
            try {
               String response = c_2.a("https://i.service.example/life/client/openapi/get_auth").b(1024).p();
               JSONObject result = new JSONObject(response);
               // Only status_code 0 proceeds; a missing code reads as -1 and takes the failure
               // path.
               if (result.optInt("status_code", -1) == 0) {
                  JSONObject data = result.optJSONObject("data");
                  if (data != null) {
                     final String auth = data.optString("AuthSha1");
                     if (TextUtils.isEmpty(auth)) {
                        ModifySelfListener listener = ModifySelfPresenter.this.getListener();
                        if (listener != null) {
                           listener.onUploadedAvatar(false, null);
                        }
                     } else {
                        // Compression runs in the posted task before switching to uiHandler, where
                        // the upload is built and started.
                        final String compressedPath = ImageCompressor.compressImage(filePath, 1.0F);
                        ModifySelfPresenter.this.uiHandler.post(new Runnable() {
                           @Override
                           public void run() {
                              String cookie = CookieManager.getInstance().getCookie("http://www.service.example");
                              // Each option falls back to its default when the network-type
                              // section lacks it, e.g. a slice size of 524288 bytes (512 KiB), 2
                              // file retries and 1 socket.
                              JSONObject config = ModifySelfPresenter.this.getNetworkUploadConfig(NetworkUtils.c(context));
                              UploadTask task = (new UploadImageTask.Builder()).filePath(new String[]{compressedPath}).uploadCookie(cookie).auth(auth).fileRetryCount(config.optInt("image_file_retry_count", 2)).socketNum(config.optInt("image_socket_num", 1)).sliceTimeout(config.optInt("image_slice_timeout", 15)).maxFailTime(config.optInt("image_max_fail_time", 120)).sliceSize(config.optInt("image_slice_size", 524288)).sliceRetryCount(config.optInt("image_slice_retry_count", 2)).build();
                              ModifySelfPresenter.this.uploadService.startUpload(task, ModifySelfPresenter.this.new AvatarUploadCallback());
                           }
                        });
                     }
                  } else {
                     ModifySelfPresenter.this.notifyUploadAvatarFailed();
                  }
               } else {
                  ModifySelfPresenter.this.notifyUploadAvatarFailed();
               }
            } catch (Exception e) {
               e.printStackTrace();
               ModifySelfPresenter.this.notifyUploadAvatarFailed();
            }

         }
      });
   }

   private void notifyUploadAvatarFailed() {
      // The listener updates views, so the failure is reported on the main thread.
      this.uiHandler.post(new Runnable() {
         @Override
         public void run() {
            ModifySelfListener listener = ModifySelfPresenter.this.getListener();
            if (listener != null) {
               listener.onUploadedAvatar(false, null);
            }
         }
      });
   }

   /**
    * Maps WIFI to wifi, 4G to _4g and any other type to mobile; a missing section yields an empty
    * object, so every optInt in uploadAvatar uses its default.
    */
   private JSONObject getNetworkUploadConfig(NetworkUtils.NetworkType networkType) {
      String key;
      if (networkType == NetworkUtils.NetworkType.WIFI) {
         key = "wifi";
      } else if (networkType == NetworkUtils.NetworkType.MOBILE_4G) {
         key = "_4g";
      } else {
         key = "mobile";
      }

      JSONObject uploadSetting = SettingService_Proxy.INSTANCE.getUploadSetting();
      return uploadSetting.has(key) ? uploadSetting.optJSONObject(key) : new JSONObject();
   }

   @Override
   protected void handleResult(Message message) {
      // Only code 2 is handled; a payload that is not a TaskResult is reported as a failure with a
      // null message.
      if (message.what == 2) {
         if (message.obj instanceof TaskResult) {
            if (((TaskResult)message.obj).isSuccess()) {
               this.getListener().onModifySelfSuccess();
            } else {
               this.getListener().onModifySelfFail(((TaskResult)message.obj).getMessage());
            }
         } else {
            this.getListener().onModifySelfFail(null);
         }
      }

   }

   @Override
   protected void handleUnhandled(Message message) {
   }

   /**
    * Success passes the uris field of the JSON response; an unparsable response or an upload error
    * passes false and null. Progress hooks do nothing, and nothing is reported when no listener is
    * attached.
    */
   private final class AvatarUploadCallback implements UploadCallback {
      @Override
      public void onSuccess(String response) {
         ModifySelfListener listener = ModifySelfPresenter.this.getListener();
         if (listener != null) {
            try {
               JSONObject result = new JSONObject(response);
               listener.onUploadedAvatar(true, result.optString("uris"));
            } catch (Exception e) {
               e.printStackTrace();
               listener.onUploadedAvatar(false, null);
            }
         }

      }

      @Override
      public void onError(int errorCode, String errorMessage) {
         ModifySelfListener listener = ModifySelfPresenter.this.getListener();
         if (listener != null) {
            listener.onUploadedAvatar(false, null);
         }

      }

      @Override
      public void onFileStart(int taskId) {
      }

      @Override
      public void onFileProgress(int taskId, long progress) {
      }

      @Override
      public void onProgress(int taskId) {
      }

      @Override
      public void onFileUploaded(int taskId) {
      }
   }
}
