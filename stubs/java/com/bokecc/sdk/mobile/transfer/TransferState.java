// Stand-in for the CC (bokecc) video SDK's transfer state, com.bokecc.sdk.mobile.transfer.TransferState; the SDK
// is not served by any registry. Only a parameter type of the app's own TransferListener.
package com.bokecc.sdk.mobile.transfer;

public enum TransferState {
}
