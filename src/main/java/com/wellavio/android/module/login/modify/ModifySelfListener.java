/*
 * Callbacks through which ModifySelfPresenter reports profile save results and avatar upload
 * outcomes.
 */
package com.wellavio.android.module.login.modify;

import com.wellavio.android.common.utils.task.Taggable;

public interface ModifySelfListener extends Taggable {
   void onModifySelfFail(String message);

   void onModifySelfSuccess();

   /**
    * In the shown presenter code, uris is null whenever success is false.
    */
   void onUploadedAvatar(boolean success, String uris);
}
