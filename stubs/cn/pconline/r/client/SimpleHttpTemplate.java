/*
 * Stand-in for the outside HTTP template library, which no registry serves: written from
 * UcClient's calls alone, doing real HTTP through httpclient 4.5.
 */
package cn.pconline.r.client;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class SimpleHttpTemplate {
	CloseableHttpClient	httpClient;

	public void init() {
		httpClient = HttpClients.createDefault();
	}

	/** Releases the client and its connections; calls after this fail. */
	public void shutdown() throws IOException {
		httpClient.close();
	}

	public <T> T post(String url, HttpContext context,
			ResponseExtractor<T> extractor, HttpEntity entity)
			throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, context, extractor);
	}

	/** Returns the body of a 200 reply; any other status is thrown. */
	public String get(String url, HttpContext context) throws IOException {
		return execute(new HttpGet(url), context,
				new ResponseExtractor<String>() {
					public String extractData(HttpResponse response)
							throws IOException {
						if (response.getStatusLine().getStatusCode()
								!= HttpStatus.SC_OK)
							throw new IOException(response.getStatusLine()
									.toString());
						return EntityUtils.toString(response.getEntity());
					}
				});
	}

	<T> T execute(HttpUriRequest request, HttpContext context,
			ResponseExtractor<T> extractor) throws IOException {
		CloseableHttpResponse response = httpClient.execute(request, context);
		try {
			return extractor.extractData(response);
		} finally {
			response.close();
		}
	}
}
