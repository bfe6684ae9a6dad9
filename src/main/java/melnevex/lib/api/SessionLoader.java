/*
 * Obtains an API session token and hands it back through postResult, sharing session state through
 * the ApiClient. onStart branches on that state: Empty starts a restore when a saved user file
 * exists, otherwise a fresh session fetch on a new thread; Starting queues this request on the
 * client; Active returns the current token at once. restoreSession reads the saved token and asks
 * the client to refresh it, falling back to fetchSession when there is none or the refresh fails.
 * A successful fetch or restore saves the token, marks the session Active and marks the service
 * authorized.
 */
package melnevex.lib.api;

import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoader extends AsyncRequest<String> {

	private URL url;
	private String path,body;
	private ApiClient session;

	public SessionLoader(URL url, String path, String body,ApiClient session) {
		this.url = url;
		this.path = path;
		this.body = body;
		this.session = session;
	}
	
	/**
	 * Posts the client's current token with the given success flag; it starts no network work.
	 */
	public void notifySession(boolean sucess){
		postResult(new RequestResult<String>(session.getToken(), "session", sucess));
	}
	
	private void restoreSession(){
		// The saved token comes from token.txt in the app directory; a missing file gives null and
		// leads to a fresh fetch.
		String userID = readFile("token");
		System.out.println("old sessionID "+userID);
		
		if(userID != null){
			AsyncRequest<String> request = ServiceManager.getInstance().getApiClient().refreshToken(userID);
			request.setListener(new ResultCallback<String>() {

				@Override
				public void onResult(RequestResult<String> result) {
					if(result.isSuccess()){
						String sessionId = null;
						
						try {
							JSONObject entity = new JSONObject(result.getValue());
							sessionId = entity.getString("d");
							// A d value of the literal text null is treated as a rejected token:
							// the file is deleted and a new session is fetched.
							if(sessionId.equals("null")){
								deleteToken();
								fetchSession(true);
							}else{
								StorageConfig.setUseExternal(true);		
								saveToken(sessionId.getBytes("UTF-8"));					
								session.setToken(sessionId);
								session.setState(ApiClient.SessionState.Active);

								System.out.println("Restore Success");

								postResult(RequestResult.ofSuccess(session.getToken(), "session"));
								
								ServiceManager.getInstance().setAuthorized(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						deleteToken();
						fetchSession(true);
					}
					
				
					
				}
			});
			
			// The refresh request runs with this loader's context; its outcome arrives in the
			// callback above.
			request.start2(this.context);
		}else{
			fetchSession(true);
		}
	}

	/**
	 * Posts the stored body to the url plus path using the client's shared connection manager and
	 * params, and treats a 200 response whose JSON has a d key as success. Every other outcome,
	 * exceptions included, falls through to marking the session Empty, posting a failure and
	 * clearing the authorized flag. isRefresh picks the failure message, 301 for a refresh and 302
	 * for a first fetch.
	 */
	private void fetchSession(boolean isRefresh) {
		boolean success = false;
		try {
			DefaultHttpClient client = new DefaultHttpClient(session.getConnectionManager(), session.getHttpParams());
			HttpResponse response = client.execute(buildPost(body));
			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				InputStream in = entity.getContent();
				byte[] buffers = BookFileUtils.readAllBytes(in);
				in.close();
				String result = new String(buffers,"UTF-8");
				try {
					JSONObject root = new JSONObject(result);
					String sessionId;
					success = root.has("d");
					if(success){
						session.setCookieStore(client.getCookieStore());
						sessionId = root.getString("d");
						saveToken(sessionId.getBytes("UTF-8"));
						session.setState(ApiClient.SessionState.Active);
						session.setToken(sessionId);
						if(isRefresh){
							// Shown only on the refresh path, that is when a saved token was
							// missing or rejected.
							Toast.makeText(context, "Please signout and signin again", Toast.LENGTH_SHORT).show();
						}
						postResult(RequestResult.ofSuccess(sessionId, "session"));
						ServiceManager.getInstance().setAuthorized(true);
						// Returning here skips the failure handling below, which every other path
						// reaches.
						return;	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				client.clearResponseInterceptors();
				client.clearRequestInterceptors();
			}
		} catch (Exception e) {
			//Log exception
			e.printStackTrace();
		}
		session.setState(ApiClient.SessionState.Empty);
		RequestResult<String> callback = null;
		
		if(isRefresh){
			callback = new RequestResult(null, "error code : 301", false);
		}else{
			callback = new RequestResult(null, "error code : 302", false);
		}
		postResult(callback);
		ServiceManager.getInstance().setAuthorized(false);
	}

	@Override
	protected void onStart() {
		// Only the request that finds the state Empty does the work; it moves the state to
		// Starting so later requests go through register instead.
		if (session.getState() == ApiClient.SessionState.Empty) {
			session.setState(ApiClient.SessionState.Starting);
			if(hasSavedUser()){
				// The shared static flag lets only one restore start; it is set here and never
				// cleared in this class.
				if(!StorageConfig.sessionRestoring){
					StorageConfig.sessionRestoring = true;
					restoreSession();
				}

			}else{
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						fetchSession(false);
					}
				};
				
				// fetchSession makes a blocking HTTP call, so the first fetch runs on its own
				// thread.
				new Thread(r).start();
			}
			
		} else if (session.getState() == ApiClient.SessionState.Starting) {
			register();
		} else if ((session.getState() == ApiClient.SessionState.Active)) {
			// An already active session answers at once with the stored token.
			postResult(RequestResult.ofSuccess(session.getToken(), "session"));
			
		}
	}

	private void register() {
		// Hands this request to the ApiClient while another request is starting the session.
		session.addRequest(this);
	}

	private HttpPost buildPost(String body) {
		HttpPost post = new HttpPost(url.toString() + this.path);

		StringEntity entity = null;
		try {
			// This constructor uses the library's default charset; the encoding and JSON content
			// type are then set as headers.
			entity = new StringEntity(body);
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		return post;
	}
	
	/**
	 * Overwrites token.txt in the app directory; failures are only logged, so a session can be
	 * active without a saved token.
	 */
	private void saveToken(byte[] value){
		File appFile = new File( StorageConfig.getAppDir(), "token.txt");
		try {
			FileOutputStream out = new FileOutputStream(appFile);
			try {
				out.write(value);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private boolean hasSavedUser(){
		// Only the presence of user.txt is checked; its contents are not read here.
		File userFile = new File( StorageConfig.getAppDir(), "user.txt");
		return userFile.exists();
	}
	
	/**
	 * Reads the whole named .txt file from the app directory as UTF-8, e.g. token reads token.txt;
	 * a missing or unreadable file gives null.
	 */
	private String readFile(String fileName){
		File appFile = new File( StorageConfig.getAppDir(), fileName+".txt");
		try {
			FileInputStream out = new FileInputStream(appFile);
			byte[] ownerId= BookFileUtils.readAllBytes(out);
			out.close();
			return new String(ownerId,"UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void deleteToken(){
		File appFile = new File( StorageConfig.getAppDir(), "token.txt");
		// A missing file is left as is; the result of delete is not checked.
		appFile.delete();
	}

	/**
	 * Cancelling takes no action here; a running fetch is not interrupted.
	 */
	@Override
	protected void onCancel() {
		
		
	}
}
