// Stand-in for the CC (bokecc) video SDK's error codes, com.bokecc.sdk.mobile.exception.ErrorCode; the SDK
// is not served by any registry. The player compares the "what" of MediaPlayer.onError with Value(), so the
// numbers are the stand-in's own and stay clear of the codes the platform MediaPlayer reports.
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
	INVALID_REQUEST(1001), NETWORK_ERROR(1002), PROCESS_FAIL(1003);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int Value() {
		return value;
	}
}
