// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// what the service does with one custom message.
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {

    /** announce the message in the receiver's status bar */
    public boolean enablePush = true;
}
