/*
 * Holds search query parameters and a SearchResponseData result that callers set and read through
 * the accessors.
 */
package com.pridevio.request;

import com.pridevio.common.AppConfig;
import com.pridevio.model.SearchResponseData;

import java.util.HashMap;

public class SearchTask extends BaseRequest {

	private HashMap<String, String> queryParams;
	private SearchResponseData searchResult;

	public SearchResponseData getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(SearchResponseData searchResult) {
		this.searchResult = searchResult;
	}

	public SearchTask(HashMap<String, String> mapParams) {
		// The URL is looked up by the class's toString, which is "class
		// com.pridevio.request.SearchTask".
		super(AppConfig.getInstance().getUrl(SearchTask.class.toString()));
		this.queryParams = mapParams;
	}

	@Override
	public void run() {
	}
}
