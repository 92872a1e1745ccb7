// Stand-in for the CC (bokecc) video SDK's exception, com.bokecc.sdk.mobile.exception.DreamwinException; the
// SDK is not served by any registry. The app's own com.bokecc listener interfaces name it as a parameter type.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {
}
