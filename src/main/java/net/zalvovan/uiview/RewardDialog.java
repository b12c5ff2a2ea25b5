package net.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zalvovan.UiView;

/**
 * Shows one reward: the game name as the dialog title, the reward title and the item image
 * (fetched or read from the cache by UiViewNetwork.getBitmap, added once it is there), with a
 * button that closes it.
 */
class RewardDialog extends Dialog {
    public RewardDialog(final Activity activity, UiView.RewardViewData data) {
        super(activity);

        final LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, not dp.
        box.setPadding(32, 32, 32, 32);
        setTitle(data.getGameName());

        TextView title = new TextView(activity);
        title.setText(data.getRewardDescription());
        box.addView(title);

        UiViewNetwork.getBitmap(activity, data.getItemImageUrl(), new UiViewNetwork.GetBitmapListener() {
            @Override
            public void onGet(int resultCode, Bitmap bitmap) {
                // With no bitmap the dialog shows without an image; resultCode is not checked.
                if (bitmap != null) {
                    ImageView image = new ImageView(activity);
                    image.setImageBitmap(bitmap);
                    // Index 1 keeps title, image, button in that order. The image lands after the
                    // title when it arrives before the button is added, and between them when it
                    // arrives later.
                    box.addView(image, 1);
                }
            }
        });

        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        box.addView(close);
        setContentView(box);
    }
}
