// Stand-in for the NetEase IM SDK's ServerAddresses: a private deployment's addresses.
package com.netease.nimlib.sdk;

public class ServerAddresses {
    public String lbs;
    public String defaultLink;
}
