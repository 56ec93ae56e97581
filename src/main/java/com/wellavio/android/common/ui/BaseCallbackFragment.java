/*
 * Abstract fragment base that combines AbsFragment with the ContentCallback interface and adds no
 * members.
 */
package com.wellavio.android.common.ui;

import com.bytedance.ies.uikit.base.AbsFragment;
import com.wellavio.android.common.callback.ContentCallback;

public abstract class BaseCallbackFragment extends AbsFragment implements
        ContentCallback {}
