/*
 * Holds three optional callback hooks as public fields: picking and uploading images, showing a
 * contact's details, and searching a session's messages. Any field left unset is null.
 */
package com.netease.nim.uikit.extension;

import android.content.Context;

import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionExtension {
    public UploadImageListener uploadImageListener;
    public ContactDetailListner contactDetailListner;
    public SearchMessageListener searchMessageListener;

    public interface SearchMessageListener {
        void searchMessage(Context context, String account, SessionTypeEnum sessionTypeEnum);
    }

    public interface ContactDetailListner {
        void showContactListener(Context context, String account);
    }

    public interface UploadImageListener {
        /**
         * Both methods report their result back through the given OnPickPhotoListener.
         */
        void pickPhoto(Context context, InputPanel.OnPickPhotoListener listener);

        void uploadImage(String providerName, InputPanel.OnPickPhotoListener listener);
    }
}
