package gov.pelraro.healthiq.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class HealthIQHttpClient implements HealthIQHttp {

	private static final String TAG = "HealthIQHttpClient";

	public HealthIQHttpClient() {

	}

	/**
	 * Returns null both for any status other than 200 and for an IOException, so callers must
	 * check for null.
	 */
	public InputStream retrieveStream(String url) {

		// A new client is created for every call; no connection state is shared between requests.
		DefaultHttpClient client = new DefaultHttpClient();

		HttpGet getRequest = new HttpGet(url);

		try {

			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// Nothing is read from this response, so its connection is let go here.
				client.getConnectionManager().shutdown();
				return null;
			}

			HttpEntity getResponseEntity = getResponse.getEntity();
			// The stream is returned open; the caller must close it to release the connection.
			return getResponseEntity.getContent();

		}

		catch (IOException e) {
			// Aborting releases the connection held by the failed request.
			getRequest.abort();
			Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
		}

		return null;

	}
	
	/**
	 * This method returns last modified date of a file available at the URL provided
	 * 
	 * @param fileUrl URL of the file
	 * @return value of the Last-Modified header, or null if the request failed
	 * @throws Exception
	 */
	public String getLastModifedDateOfFileOnServer(String fileUrl) throws Exception{
		DefaultHttpClient client = new DefaultHttpClient();

		HttpHead headRequest = new HttpHead(fileUrl);
		try {
			HttpResponse headResponse = client.execute(headRequest);
		           
			Header lastModifiedHeader = headResponse.getFirstHeader("Last-Modified");
			
			// A response without the header gives null, as a failed request does.
			return lastModifiedHeader != null ? lastModifiedHeader.getValue() : null;
		}
		
		 catch (IOException e) {
			 headRequest.abort();
			 Log.w(getClass().getSimpleName(), "Error for URL " + fileUrl, e);
		 }
		
		return null;
	}
	
}
