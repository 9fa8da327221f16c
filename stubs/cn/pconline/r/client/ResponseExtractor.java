/*
 * Stand-in for the outside HTTP template library, which no registry serves: written from
 * UcClient's calls alone. Turns an HTTP response into a value.
 */
package cn.pconline.r.client;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface ResponseExtractor<T> {
	T extractData(HttpResponse response) throws IOException;
}
