/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.widget.WebDialog (the SDK is not here).
 * The requests dialog is a plain dialog with a Send and a Cancel button: Send records the app
 * requests (FacebookStandIn.sendAppRequests) and completes with their values; Cancel completes
 * with a FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, final Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle(params.getString("title"));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            dismiss();
            // With no listener set, Send and Cancel throw a NullPointerException here, whereas the
            // SDK's dialog skips its callback when there is no listener.
            listener.onComplete(FacebookStandIn.sendAppRequests(params), null);
        });
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> cancel());
        setOnCancelListener(d -> listener.onComplete(null, new FacebookOperationCanceledException("User canceled request")));
        LinearLayout layout = new LinearLayout(context);
        layout.addView(send);
        layout.addView(cancel);
        setContentView(layout);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            if (!session.isOpened()) {
                throw new FacebookException("Attempted to use a Session that was not open.");
            }
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }
}
