/*
 * Mutable set of public fields describing one share: flags, text, link, local image paths and an
 * Image that ShareUtils.fillShareImage may set.
 */
package com.wellavio.android.module.share;

import com.wellavio.android.model.Image;

public class ShareContent {
  public boolean enabled;
  public boolean video;
  public boolean copyable;
  public boolean showReport;

  public String title;
  public String text;
  public String url;
  public String[] imagePaths;
  public Image image;
}
