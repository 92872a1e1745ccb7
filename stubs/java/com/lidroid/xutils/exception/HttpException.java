/* Stand-in for xUtils 2 (see HttpUtils): a request that failed, or an answer other than 2xx. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
