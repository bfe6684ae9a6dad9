/*
 * Base for requests that build an HTTP PUT by hand with Apache HttpClient instead of using the
 * inherited REST template. A subclass calls getDefaultHttpClient, which builds the PUT from the
 * URL and the inherited token, app code, version and device id fields. It runs the request, unzips
 * the body when the response says gzip, and parses the body as a JSON object.
 */
package melnevex.lib.ookbeeme.services.message;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

abstract public class ObSpiceWithPutRequest<T> extends TokenSpiceRequest<T>
{
	public ObSpiceWithPutRequest(String i_url, Class<T> i_classResponse, String i_appCode)
	{
		super(i_url, i_classResponse, i_appCode);
	}

	protected JSONObject getDefaultHttpClient() throws Exception
	{
		// A new client is created for each call, so no connection or cookie state carries over
		// between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse responses = httpClient.execute(getHttp());

		// Only exactly 200 counts as success. Any other code, including 201 or 204, ends in a bare
		// Exception.
		if(responses.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		{
			final HttpEntity entity = responses.getEntity();

			InputStream is = entity.getContent();

			if(isResultGzip(entity) == true)
			{
				is = new GZIPInputStream(is);
			}

			// The whole body is read into memory and then decoded as UTF-8, whatever charset the
			// response declares.
			byte[] bufferData = BookFileUtils.readAllBytes(is);
			is.close();
			String jsonData = new String(bufferData, "UTF-8");

			return new JSONObject(jsonData);
		}

		throw new Exception();
	}

	private boolean isResultGzip(HttpEntity i_entity)
	{
		Header contentEncoding = i_entity.getContentEncoding();
		if(contentEncoding == null)
		{
			return false;
		}

		String contentEncodingValue = contentEncoding.getValue();
		// The match is case-sensitive, so a "GZIP" value would be read as plain bytes.
		return contentEncodingValue != null && contentEncodingValue.equals("gzip");
	}

	private HttpPut getHttp()
	{
		HttpPut httpPut = new HttpPut(getUrl());

		if(mAuthorizeToken != null)
		{
			httpPut.addHeader("Authorization", "Token token=\""+ mAuthorizeToken+"\"");
		}

		if(mAppCode != null)
		{
			httpPut.addHeader("Melnevex-AppCode", mAppCode);
		}

		// A version of 0 or below leaves out the TokenVersion header entirely.
		if(mTokenVersion>0)
		{
			httpPut.addHeader("TokenVersion", mTokenVersion+"");
		}

		if(mDeviceId != null)
		{
			httpPut.addHeader("DeviceId", mDeviceId);
		}

		return httpPut;
	}
}
