// Stand-in for Heytap (OPPO) push SDK's ICallBackResultService: results of push registration calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerID, String message, String packageName);

    void onUnRegister(int responseCode, String message, String packageName);

    void onError(int errorCode, String message, String cachedMsg, String packageName);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onSetPushTime(int responseCode, String message);
}
