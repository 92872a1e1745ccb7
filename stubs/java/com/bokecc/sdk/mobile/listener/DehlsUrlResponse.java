// Stand-in for the CC (bokecc) video SDK's com.bokecc.sdk.mobile.listener.DehlsUrlResponse (not served by any
// registry). Only a parameter type of the app's own ResultListener.
package com.bokecc.sdk.mobile.listener;

public class DehlsUrlResponse {
}
