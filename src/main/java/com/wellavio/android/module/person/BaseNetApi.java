/*
 * Base for network APIs whose JSON replies come wrapped in an ApiResponse envelope. The
 * constructor resolves the envelope class from the given class. createResultAdapter returns a
 * converter that parses each body into that class and copies its error message and code into the
 * ErrorInfo. It then passes the success flag, the data and the extra map to the subclass's
 * convertResult.
 */
package com.wellavio.android.module.person;

import com.google.gson.TypeAdapter;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.cache.ErrorInfo;
import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.tcache.net.tnet.TNetApi;
import com.wellavio.android.tcache.net.tnet.TNetResponseConverter;

import java.io.IOException;
import java.util.Map;

public abstract class BaseNetApi<T, K>
  extends TNetApi
{
  public Class responseClass;
  BaseNetApi delegate;
  
  public BaseNetApi(Class paramClass)
  {
    // The envelope class is whatever EntityUtils.getHelperClass returns for the given class and
    // the "_Net$ResponseResult" suffix.
    this.responseClass = EntityUtils.getHelperClass(paramClass, "_Net$ResponseResult");
    this.delegate = this;
  }
  
  @Override
  protected Converter<String, ?> createResultAdapter(TypeAdapter<?> paramTypeAdapter)
  {
    return new TNetResponseConverter(this.gson, paramTypeAdapter)
    {
      @Override
      public Object convert(String paramAnonymousString, ErrorInfo paramAnonymousErrorInfo, Map paramAnonymousMap)
        throws IOException
      {
        // If Gson yields null, as for an empty body, ErrorInfo is left untouched and convertResult
        // gets false with null data.
        ApiResponse localApiResponse = (ApiResponse)BaseNetApi.this.gson.fromJson(paramAnonymousString, BaseNetApi.this.responseClass);
        Object localObject;
        if ((localApiResponse != null) && (localApiResponse.isSuccess())) {
          localObject = localApiResponse.getData();
        } else {
          localObject = null;
        }
        if (localApiResponse != null)
        {
          paramAnonymousErrorInfo.errorMessage = localApiResponse.getErrorMsg();
          paramAnonymousErrorInfo.errorCode = localApiResponse.getErrorCode();
        }
        return BaseNetApi.this.delegate.convertResult((localApiResponse != null) && (localApiResponse.isSuccess()), localObject, paramAnonymousMap);
      }
    };
  }
  
  public abstract K convertResult(boolean paramBoolean, T paramT, Map<String, String> paramMap);
}
