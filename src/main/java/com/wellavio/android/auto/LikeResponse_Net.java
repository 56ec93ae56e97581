/*
 * Supplies the LikeResponse endpoint strings through UrlProvider, plus two reply envelopes. Each
 * envelope carries status_code, status_message and data: one holds a single LikeResponse and the
 * other holds a list. Both report success only when status_code equals NO_ERROR, and otherwise
 * expose the code and message through the error getters.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.model.thrift.action.LikeResponse;

import java.util.List;

public class LikeResponse_Net implements UrlProvider{
  public LikeResponse_Net() {
  }

  @Override
  public String getGetUrl() {
    return GET_URL;
  }

  @Override
  public String getPutUrl() {
    return PUT_URL;
  }

  @Override
  public String getUrl() {
    return URL;
  }

  public String getDeleteUrl() {
    return DELETE_URL;
  }

  static class ResponseResult implements ApiResponse<LikeResponse> {
    int status_code;
    String status_message;
    LikeResponse data;

    @Override
    public boolean isSuccess() {
      // Only status_code 0 counts as success. Any other value, for example 401 or -1, makes
      // isSuccess false, and getErrorCode returns that value.
      return status_code == NO_ERROR;
    }

    @Override
    public int getErrorCode() {
      return status_code;
    }

    @Override
    public String getErrorMsg() {
      return status_message;
    }

    @Override
    public LikeResponse getData() {
      return data;
    }
  }
  
  /**
   * Same status handling as ResponseResult, but data is a List; getData returns whatever list the
   * field holds, or null if it was never set.
   */
  static class ResponseResults implements ListResponse<LikeResponse> {
    int status_code;
    String status_message;
    List<LikeResponse> data;

    public boolean isSuccess() {
      return status_code == NO_ERROR;
    }

    @Override
    public int getErrorCode() {
      return status_code;
    }

    @Override
    public String getErrorMsg() {
      return status_message;
    }

    @Override
    public List<LikeResponse> getData() {
      return data;
    }
  }

  public final static String URL = "";

  public final static String PUT_URL = "";

  public final static String GET_URL = "";

  public final static String DELETE_URL = "";

  public final static int NO_ERROR = 0;
}
