/*
 * Asks a remote SOAP service for a passkey on a background thread and hands the outcome back
 * through postResult. onStart spawns the thread, requestPasskey builds a SOAP envelope with a
 * time-based transaction id, buildRequest wraps it in a UTF-8 XML POST, and the response body goes
 * through the supplied ResponseParser. Any network failure, non-200 status or null parse result
 * ends in a failed RequestResult carrying the same network message.
 */
package melnevex.lib.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.BookFileUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PasskeyRequest<E> extends AsyncRequest<E> {

	String baseUrl = "http://ws1-carrierbill.ais.co.th/";
	String methodName = "generatePasskey";
	String emptyValue = "";
	String endpointUrl = "http://ws1-carrierbill.ais.co.th/directcharging/gssoweb";

	/**
	 * Turns the response body text into the result value; a null return counts as failure.
	 */
	ResponseParser<E> parser;

	public PasskeyRequest(ResponseParser<E> parser) {
		this.parser = parser;
	}


	@Override
	protected void onStart() {

		// The HTTP call blocks, so it runs off the calling thread, and postResult is called from
		// this new thread.
		new Thread() {
			@Override
			public void run() {
				requestPasskey();
			}
		}.start();
	}

	private void requestPasskey() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateMoth = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateNow = dateMoth.format(date);
		// The id is the local time to the second plus four zeros, e.g. fourteen formatted digits
		// followed by 0000, eighteen digits in all.
		String transaction_id = dateNow + "0000";
		String xmlRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.sso.gsso/\">";
		xmlRequest += "<soapenv:Header/>";
		xmlRequest += "<soapenv:Body>";
		xmlRequest += "<ws:generatePasskey>";
		xmlRequest += "<msisdn>" + emptyValue + "</msisdn>";
		xmlRequest += "<transactionID>" + transaction_id + "</transactionID>";
		xmlRequest += "<service>DirectCharging</service>";
		xmlRequest += "<orderName>" + emptyValue + "</orderName>";
		xmlRequest += "<orderRef>" + emptyValue + "</orderRef>";
		xmlRequest += "</ws:generatePasskey>";
		xmlRequest += "</soapenv:Body>";
		xmlRequest += "</soapenv:Envelope>";

		byte[] buffer = xmlRequest.getBytes();
		HttpPost post = buildRequest(xmlRequest);

		HttpResponse response = null;
		try {
			response = httpclient.execute(post);
		} catch (ClientProtocolException e) {
			// Log exception
			e.printStackTrace();
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
		}
		// no response means the request failed
		int statusCode = response != null ? response.getStatusLine().getStatusCode() : 0;
		
		// Only status 200 reads the body; any other status, including the 0 used for no response,
		// posts a failure.
		if(statusCode == 200){
			HttpEntity entity = response.getEntity();
			try {
				InputStream in = entity.getContent();
				byte[] buffers = BookFileUtils.readAllBytes(in);
				in.close();
				String result = new String( buffers,"UTF-8");
				// A parser that returns null makes this a failed result even though the HTTP call
				// succeeded.
				E receive = parser.parse(result);
				if(receive != null){
					postResult(new RequestResult<E>(receive, "Success.", true));
				}else{
					postResult(new RequestResult<E>(null, "Please check you network.", false));
				}
			} catch (IOException e) {
				postResult(new RequestResult<E>(null, "Please check you network.", false));
			}
		}else{
			postResult(new RequestResult<E>(null, "Please check you network.", false));
		}

	}

	private HttpPost buildRequest(String message) {
		HttpPost post = new HttpPost(endpointUrl);
		// An empty SOAPAction header is sent along with the XML body.
		post.setHeader("SOAPAction", "");
		StringEntity entity = null;
		try {
			entity = new StringEntity(message, "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("text/xml; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		return post;
	}

	/**
	 * Cancelling takes no action here; the background thread is not stopped.
	 */
	@Override
	protected void onCancel() {
		
	}

}
