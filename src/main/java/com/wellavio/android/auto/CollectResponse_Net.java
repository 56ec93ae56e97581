/*
 * Supplies the endpoint strings for CollectResponse requests and two result holders:
 * ResponseResult wraps a single CollectResponse and ResponseResults wraps a list. Both holders
 * carry status_code and status_message beside data and expose them through the ApiResponse or
 * ListResponse accessors.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.favorite.CollectResponse;

import java.util.List;

public class CollectResponse_Net implements UrlProvider {
  public static final String URL = "";

  public static final String GET_URL = "";

  public static final String PUT_URL = "";

  public static final String DELETE_URL = "";

  /**
   * Code that both holders treat as success. Any other status_code makes isSuccess false and is
   * reported as is through getErrorCode, with status_message as the text.
   */
  public static final int NO_ERROR = 0;

  @Override
  public String getUrl() {
    return URL;
  }

  @Override
  public String getGetUrl() {
    return GET_URL;
  }

  @Override
  public String getPutUrl() {
    return PUT_URL;
  }

  public String getDeleteUrl() {
    return DELETE_URL;
  }

  /**
   * Holder for a single CollectResponse result; data may be null when the response carried none.
   */
  static class ResponseResult implements ApiResponse<CollectResponse> {
    CollectResponse data;

    int status_code;

    String status_message;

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
    public CollectResponse getData() {
      return data;
    }
  }

  /**
   * Same status handling as ResponseResult, but data is a list of responses.
   */
  static class ResponseResults implements ListResponse<CollectResponse> {
    List<CollectResponse> data;

    int status_code;

    String status_message;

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
    public List<CollectResponse> getData() {
      return data;
    }
  }
}
