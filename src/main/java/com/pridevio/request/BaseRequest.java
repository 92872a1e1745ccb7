/*
 * Base of the network requests: it holds the target URL and the extra, result code, type and
 * message fields, and gets event dispatching from EventDispatcher. Its run does nothing, so each
 * subclass overrides run to do its request. ThreadPoolManager.execute takes a BaseRequest to run
 * it on the pool.
 */
package com.pridevio.request;

/**
 * 如果要处理网络请求, 继承该类
 * 
 * 
 */
public class BaseRequest extends EventDispatcher implements Runnable {

	private String url = null;

	private String extra = null;

	// 结果为后台返回码
	private int resultCode = -1;

	// 结果类型,是成功还是失败
	private int resultType = -1;

	// 结果信息, 如果是错误返回编辑的错误信息
	private String resultMessage = null;

	public BaseRequest() {

	}

	public BaseRequest(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the same value it stores.
	 */
	public String setExtra(String extra) {

		this.extra = extra;
		return extra;
	}

	public String getExtra() {
		return extra;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public void setResultMessage(String resultMsg) {
		this.resultMessage = resultMsg;
	}

	public String getResultMessage() {
		return this.resultMessage;
	}

	/**
	 * 执行线程方法，子类重写此方法开发 定制的线程
	 */
	@Override
	public void run() {

	}

}
