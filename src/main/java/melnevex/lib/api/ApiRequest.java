/*
 * Sends one JSON POST to a service endpoint on a shared pool of worker threads and delivers a
 * single RequestResult through postResult. onStart picks the route. With no ApiClient it posts
 * through HttpURLConnection. With an ApiClient it first checks the network, then either posts
 * directly with the client's connection manager, params and cookies, or first asks the client's
 * SessionLoader for a session and posts only once that succeeds. A 200 body is decoded as UTF-8,
 * gunzipped when the entity says gzip, and handed to the JsonConverter; any other status or an I/O
 * failure becomes an error result. The submitted Future is kept so onCancel can interrupt it.
 */
package melnevex.lib.api;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;

public class ApiRequest<E> extends AsyncRequest<E>
{
  /**
   * Static, so every request in the process shares these four threads; a fifth concurrent request
   * waits in the pool's queue until a thread frees up.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(4);
  /**
   * Set on submit and cleared by onComplete or onCancel, so cancelling after completion does
   * nothing.
   */
  private Future<?> task;
  private String path;
  private JSONObject requestBody;
  /**
   * May be null on the session routes, where the raw body is returned tagged "dataObj"; postJson
   * calls parse without a null check.
   */
  private JsonConverter<E> parser;
  /**
   * Null selects the HttpURLConnection route in onStart; non-null selects the session-aware
   * routes.
   */
  private ApiClient session;
  private boolean pending = false;
  private URL url;
  private HttpPost httpPost;
  /**
   * Only read when session is non-null, and must be set before onStart runs to take effect.
   */
  private boolean useDirect = false;

  public ApiRequest(URL endpoint, String path, JSONObject requestBody, JsonConverter<E> parser, ApiClient session)
  {
    url = endpoint;
    this.path = path;
    this.requestBody = requestBody;
    this.parser = parser;
    this.session = session;
  }

  public void setUseDirect(boolean useDirect) {
    this.useDirect = useDirect;
  }

  @Override
  protected void onStart()
  {
    if (session == null)
      postJson();
    else
      executeWithSession();
  }

  private void postJson()
  {
    Runnable command = new Runnable()
    {
      @Override
      public void run() {
        String errorMsg = "";
        try {
          // With a null url no connection is made and the result below carries an empty error
          // message.
          if (url != null) {
            HttpURLConnection urlConnection = (HttpURLConnection)buildUrl().openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // Content-Length is the byte count of the encoded body, not its character count, so
            // multibyte text is sized correctly.
            byte[] data = requestBody.toString().getBytes();
            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(data);

            // getResponseCode sends the request and reads the status; only exactly 200 counts as
            // success, so 201 or 204 fall to the error path.
            if (urlConnection.getResponseCode() == 200)
            {
              InputStream input = urlConnection.getInputStream();
              byte[] bytes = BookFileUtils.readAllBytes(input);
              String responseBody = new String(bytes, "UTF-8");
              input.close();
              urlConnection.disconnect();

              Message msg = new Message();
              RequestResult result;
              try {
                result = RequestResult.ofSuccess(parser.parse(responseBody), "dataUI");
              } catch (JsonConvertException e) {
                // A parse failure still ends the request with a posted result, just an error one.
                result = RequestResult.ofError("error code :300");
              }

              postResult(result);
              // Returning here keeps the shared error path below from posting a second result for
              // the same run.
              return;
            }
            urlConnection.disconnect();
            errorMsg = "Internal Service Error";
          }
        }
        catch (IOException e) {
          errorMsg = "error Connection";
          e.printStackTrace();
        }

        // Reached for a non-200 status, a null url or an IOException, so every run posts exactly
        // one result.
        RequestResult result = new RequestResult(null, errorMsg, false);
        postResult(result);
      }
    };
    task = executor.submit(command);
  }

  private void executeWithSession()
  {
    // The offline check happens on the calling thread before anything is queued, and the offline
    // error is posted from that thread too.
    if(StorageConfig.isNetworkAvailable(context,false)){

      if (useDirect) {

          Runnable command = new Runnable()
          {
            @Override
            public void run()
            {
              HttpResponse response;
              URL endpoint = buildUrl();
              String jsonBody = requestBody.toString();

              String errorMsg = "";
              // Reusing the session's connection manager lets this client share pooled connections
              // with other requests on the same ApiClient.
              DefaultHttpClient httpClient = new DefaultHttpClient(session.getConnectionManager(), session.getHttpParams());
              httpClient.setCookieStore(session.getCookieStore());
              httpPost = buildPost(jsonBody);
              try
              {
                response = httpClient.execute(httpPost);
                String responseBody;
                RequestResult result;
                if (response.getStatusLine().getStatusCode() == 200)
                {
                  HttpEntity resultEntity = response.getEntity();
                  InputStream input = resultEntity.getContent();

                  if (isGzip(resultEntity)) {
                    input = new GZIPInputStream(input);
                  }
                  byte[] bytes = BookFileUtils.readAllBytes(input);
                  input.close();
                  responseBody = new String(bytes, "UTF-8");

                  // Cookies set by this response are copied back so later requests through the
                  // same ApiClient send them.
                  session.setCookieStore(httpClient.getCookieStore());

                  Message msg = new Message();

                  if (parser != null) {
                    try {
                      result = RequestResult.ofSuccess(parser.parse(responseBody), "dataUI");
                    } catch (JsonConvertException e) {
                      result = RequestResult.ofError("code :300");
                    }
                  } else {
                    result = RequestResult.ofSuccess(responseBody, "dataObj");
                  }

                  postResult(result);
                  return;
                }

                // Consuming the error body releases the connection back to the shared manager;
                // skipping it can leave the pooled connection held.
                HttpEntity errorEntity = response.getEntity();
                if (errorEntity != null) {
                  errorEntity.consumeContent();
                }
                // A 500 gets its own message; every other non-200 status shares one generic
                // message.
                errorMsg = response.getStatusLine().getStatusCode() == 500 ? "error code : 500" : "internal server error";
              } catch (IllegalStateException e) {
                errorMsg = e.getMessage();
                e.printStackTrace();
              }
              catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                e.printStackTrace();
              }
              catch (IOException e) {
                errorMsg = e.getMessage();
                e.printStackTrace();
              }

              RequestResult result = new RequestResult(null, errorMsg, false);

              postResult(result);
            }
          };
          task = executor.submit(command);
        }
        else{
          // The session route fetches a session first, and the POST is queued only from the
          // loader's callback.
          SessionLoader loader = this.session.getSessionId();
          loader.setListener(new ResultCallback<String>()
          {
            @Override
            public void onResult(RequestResult<String> result) {
              // On a failed session no HTTP request is made; the loader's message is folded into
              // the error result instead.
              if(result.isSuccess()){
                Runnable command = new Runnable()
                {
                  @Override
                  public void run() {
                    HttpResponse response;
                    URL endpoint = buildUrl();
                    InputStream content;
                    String jsonBody = requestBody.toString();

                    httpPost = buildPost(jsonBody);

                    RequestResult result = null;
                    HttpEntity entity = null;
                    try {
                      // Built after the session loads, so the cookie store it copies already holds
                      // whatever the loader stored.
                      DefaultHttpClient client = new DefaultHttpClient(session.getHttpParams());
                      client.setCookieStore(session.getCookieStore());
                      response = client.execute(httpPost);
                      System.out.println("response Code ="+response.getStatusLine());

                      entity = response.getEntity();

                      if (response.getStatusLine().getStatusCode() == 200)
                      {
                        content = entity.getContent();

                        if (isGzip(entity)) {
                          content = new GZIPInputStream(content);
                        }

                        byte[] bytes = BookFileUtils.readAllBytes(content);
                        content.close();
                        String responseBody = new String(bytes, "UTF-8");

                        Message msg = new Message();

                        if (parser != null) {
                          try {
                            result = RequestResult.ofSuccess(parser.parse(responseBody), "dataUI");
                          } catch (JsonConvertException e) {
                            result = RequestResult.ofError("JsonConvert Fail:"+path);
                          }

                        } else {
                          result = RequestResult.ofSuccess(responseBody, "dataObj");
                        }

                        postResult(result);
                        return;
                      }

                      // The numeric status is embedded so callers can tell, for example, 401 from
                      // 503.
                      String errorMsg = "internal server error code: " + response.getStatusLine().getStatusCode();
                      result = new RequestResult(null, errorMsg, false);

                    } catch (Exception e) {
                      String errorMsg = e.getMessage();
                      result = new RequestResult(null, errorMsg, false);
                      e.printStackTrace();
                    }finally {
                      if(entity != null){
                        try {
                          entity.consumeContent();
                        } catch (IOException e) {
                          e.printStackTrace();
                        }
                      }
                    }
                    // result is non-null here because both the non-200 branch and the catch assign
                    // it.
                    postResult(result);
                  }


                };
                task = executor.submit(command);
              }else{
                RequestResult errorResult = new RequestResult(null, "session error :msg" +result.getMessage(), false);
                postResult(errorResult);
              }
            }
          });
          // The listener is attached before start2, so the session outcome always reaches the
          // callback above.
          loader.start2(context);
        }
      }else {
        postResult(new RequestResult<E>(null, "offline network", false));
      }
  }

  @Override
  protected void onComplete() {
    task = null;
  }

  @Override
  protected void onCancel() {
    // cancel(true) stops a queued task from ever running and interrupts one already running.
    if (task != null) {
      task.cancel(true);
      task = null;
    }
  }

  /**
   * Uses relative URL resolution and returns null when path cannot be resolved against url.
   */
  private URL buildUrl()
  {
    URL endpoint;
    try {
      endpoint = new URL(url, path);
    }
    catch (MalformedURLException e)
    {
      endpoint = null;
      e.printStackTrace();
    }
    return endpoint;
  }

  private HttpPost buildPost(String jsonBody)
  {
    // Unlike buildUrl, this joins by plain string concatenation, so the base must already end with
    // the separator the path needs.
    HttpPost httpPost = new HttpPost(url.toString() + path);
    httpPost.addHeader("Accept-Encoding", "gzip");
    // Auth headers are added only while ServiceManager reports authorized, and ServiceManager.init
    // must have run or getInstance returns null.
    if(ServiceManager.getInstance().isAuthorized())
    {
      httpPost.addHeader("Authorization", "Token token=\"" + ServiceManager.getInstance().getApiClient().getToken() + "\"");
      httpPost.addHeader("TokenVersion", "2");
      httpPost.addHeader("Melnevex-AppCode", ServiceManager.getInstance().getAppCode());
      httpPost.addHeader("Melnevex-Version", "2");
    }

    StringEntity stringEntity = null;
    try {
      stringEntity = new StringEntity(jsonBody, "UTF-8");
      stringEntity.setContentEncoding("UTF-8");
      stringEntity.setContentType("application/json");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    httpPost.setEntity(stringEntity);
    return httpPost;
  }

  private boolean isGzip(HttpEntity entity) {
    Header header = entity.getContentEncoding();
    if (header == null)
      return false;
    String value = header.getValue();
    // The match is exact and case-sensitive, so "GZIP" or "x-gzip" is read without decompression.
    if ((value != null) && (value.equals("gzip")))
      return true;
    return false;
  }
}
