/*
 * Receives Honor push callbacks; a new token is ignored, and for a data message only its type is
 * read and then discarded.
 */
package com.dorleria.jgapp.push;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class MyHonorMsgService extends HonorMessageService {

    public MyHonorMsgService() {
    }

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        msg.getType();
    }
}
