/*
 * Builds the exit popup in code: a centered white box holding the question, the other game's image
 * when one decodes, and Cancel and OK buttons. The game comes from the "game" object of the exit
 * view JSON, and a tap on its image goes to DialogUtility.showRunorInstallGame. When that
 * finishes, the Runnable cancels the dialog.
 */
package net.zalvovan.popup.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exit popup: asks whether to quit and shows the other game of the exit view (its image,
 * cached by PopupImpl under the last path segment of imgUrl; none before the popup info is
 * loaded), which a tap starts or installs. OK calls onOk, Cancel and the back key call onCancel.
 */
class ExitDialog extends Dialog {
    public ExitDialog(final Activity activity, final PopupImpl.OnExitListener listener, int theme, String exitViewJson, final String gameInfoUrl, String gameLinkUrl) {
        super(activity, theme);

        LinearLayout screen = new LinearLayout(activity);
        screen.setGravity(Gravity.CENTER);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(32, 32, 32, 32);
        screen.addView(box);

        TextView message = new TextView(activity);
        message.setText(Utils.getStringId(activity, "popup_exit_message"));
        message.setTextColor(Color.BLACK);
        box.addView(message);

        JSONObject exitGame;
        try {
            exitGame = new JSONObject(exitViewJson).getJSONObject("game");
        } catch (JSONException e) {
            // Malformed JSON or a missing "game" gives an empty object, so imgUrl is "", gameCode
            // is "" and adKey is 0.
            exitGame = new JSONObject();
        }
        // A final copy, needed by the anonymous click listener.
        final JSONObject game = exitGame;
        String imgUrl = game.optString("imgUrl");
        // Only the last path segment names the cached file: an imgUrl ending in /img/game.png
        // reads game.png from the files dir. An empty imgUrl points at the directory itself, which
        // does not decode, so no image is added.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(activity.getFilesDir(), imgUrl.substring(imgUrl.lastIndexOf('/') + 1)).getPath());
        if (bitmap != null) {
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, game.optString("gameCode"), game.optInt("adKey"), new Runnable() {
                        @Override
                        public void run() {
                            // cancel rather than dismiss, so the OnCancelListener reports
                            // onCancel.
                            cancel();
                        }
                    });
                }
            });
            box.addView(image);
        }

        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(cancel);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss rather than cancel, so OK reports only onOk and never onCancel.
                dismiss();
                listener.onOk();
            }
        });
        buttons.addView(ok);
        box.addView(buttons);

        setContentView(screen);
        // Cancel, the image's Runnable and the back key all cancel the dialog, so each of them
        // reaches this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }
}
