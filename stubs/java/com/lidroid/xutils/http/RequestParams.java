/* Stand-in for xUtils 2 (see HttpUtils): the form fields of a POST. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(NameValuePair pair) {
		bodyParams.add(pair);
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}
}
