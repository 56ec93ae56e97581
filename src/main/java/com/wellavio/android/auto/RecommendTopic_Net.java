/*
 * Supplies request URLs for RecommendTopic and defines two response shapes: one carries a single
 * object and one carries a list. Both shapes decide success by comparing status_code with
 * NO_ERROR.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.topic.RecommendTopic;

import java.util.List;

public class RecommendTopic_Net implements UrlProvider {
  public final static String URL = "";
  public static final String PUT_URL = "";
  public static final String DELETE_URL = "";
  public static final String GET_URL = "";

  /**
   * A status_code of 0 means success; any other value is reported as the error code, with
   * status_message as its text.
   */
  public final static int NO_ERROR = 0;

  @Override
  public String getUrl() {
    return URL;
  }

  @Override
  public String getPutUrl() {
    return PUT_URL;
  }

  public String getDeleteUrl() {
    return DELETE_URL;
  }

  @Override
  public String getGetUrl() {
    return GET_URL;
  }

  /**
   * Response that holds one RecommendTopic in data; getErrorCode returns status_code whether or
   * not the call succeeded.
   */
  static class ResponseResult implements ApiResponse<RecommendTopic> {
    int status_code;
    String status_message;
    RecommendTopic data;

    @Override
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
    public RecommendTopic getData() {
      return data;
    }
  }

  /**
   * Has the same fields as ResponseResult, but data holds a list. isSuccess looks only at
   * status_code, so a null or empty list still counts as success when the code is 0.
   */
  static class ResponseResults implements ListResponse<RecommendTopic> {
    int status_code;
    String status_message;
    List<RecommendTopic> data;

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
    public List<RecommendTopic> getData() {
      return data;
    }
  }
}
