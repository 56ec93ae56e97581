/*
 * Runs the update check and logout as tasks through TaskPresenter and reports both to a
 * SettingsUpdateCallback. checkForUpdate and logout submit Callables with ids 1 and 3, and
 * handleResult switches on the same ids. Id 1 forwards the check result unchanged. Id 3 refreshes
 * the channel list after a successful logout before reporting it.
 */
package com.wellavio.android.module.settings;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.common.utils.ChannelListConfig;
import com.wellavio.android.common.utils.ErrorLogger;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.common.utils.task.TaskPresenter;
import com.wellavio.android.model.ChannelListResponse;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.settings.update.UpdateService;
import com.wellavio.android.model.event.ChannelListChangedEvent;
import org.greenrobot.eventbus.EventBus;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.concurrent.Callable;

public class UpdatePresenter extends TaskPresenter<SettingsUpdateCallback> {
  private Context context;

  public UpdatePresenter(Context context) {
    this.context = context;
  }

  public void checkForUpdate() {
    submitTask(new Callable<ModelResult>() {
      @Override
      public ModelResult call() throws Exception {
        ModelResult result;
        // Success needs both checkUpdate and isRealCurrentVersionOut to be true. When checkUpdate
        // is false, NetworkUtils.b picks between the network error result and code -200 with the
        // message "already the latest version". When only the second check fails, the same -200
        // result is returned.
        if (!UpdateService.instance.checkUpdate()) {
          Logger.d("checkupdate-test", "presenter check");
          if (!NetworkUtils.b(context)) {
            result = ErrorLogger.INSTANCE.networkErrorResult();
          } else {
            result = new ModelResult<>(false, -200, "当前已经是最新版本", null, null, null, null, null);
          }
        } else if (!UpdateService.instance.isRealCurrentVersionOut()) {
          result = new ModelResult<>(false, -200, "当前已经是最新版本", null, null, null, null, null);
        } else result = new ModelResult<>(true, 0, "", null, null, null, null, null);

        return result;
      }
    }, 1);
  }

  public void startUpdate() {
    UpdateService.instance.startUpdate(context);
  }

  public boolean isLogin() {
    return PersonService_Proxy.INSTANCHE.isLogin();
  }

  public void logout() {
    submitTask(new Callable<ModelResult>() {
      @Override
      public ModelResult call() throws Exception {
        return LoginService_Proxy.INSTANCE.logout();
      }
    }, 3);
  }

  @Override
  protected void handleResult(Message msg) {
    switch (msg.what) {
      case 1:
        // Anything other than a ModelResult is dropped without calling the listener.
        if (msg.obj instanceof ModelResult) getListener().onCheckUpdateFinished(((ModelResult) msg.obj));
        break;
      case 3:
        // A successful logout first reloads the channel list on TaskManager and saves it back when
        // one was returned. It then posts ChannelListChangedEvent(false) on the default EventBus,
        // and only after that reports through uiHandler.
        if (msg.obj instanceof ModelResult && ((ModelResult) msg.obj).isSuccess()) {
          TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

              ChannelListResponse channels = ChannelListConfig.INSTANCE.getInstance().loadChannelList();

              if (channels != null) {
                ChannelListConfig.INSTANCE.getInstance().saveChannelList(channels);
              }

              EventBus.getDefault().post(new ChannelListChangedEvent(false));
              uiHandler.post(new Runnable() {
                @Override
                public void run() {
                  // The listener is checked for null here because this runs later, after the
                  // background work has finished.
                  if (getListener() != null) getListener().onLogout(true);
                }
              });

            }
          });
        } else {
          // A failed logout, or a result that is not a ModelResult, is reported as false at once.
          getListener().onLogout(false);
        }
        break;
    }
  }

  @Override
  protected void handleUnhandled(Message msg) {

  }
}
