/*
 * Builds the dialog's view tree in code. It has a header bar with a title, a back button and a
 * close button. Beneath the header are a web view, a hidden text view, a thin progress bar and a
 * hidden error panel. Sizes are converted from dp using the screen density, and drawables and
 * strings are looked up by name in the activity's package. Button clicks go to a
 * WebViewLayoutListener, and the getters hand the views to the dialog, which controls their
 * visibility.
 */
package net.zalvovan.coupon.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewLayout extends RelativeLayout {
    /**
     * The screen density is read in the main constructor; it stays 0 when the one-argument
     * constructor is used.
     */
    private int densityDpi;
    private String packageName;

    private Button backButton;
    private Button closeButton;
    private WebView webView;
    private TextView webViewTextView;
    private RelativeLayout errorView;
    private ProgressBar progressBar;
    private TextView title;

    private Drawable backgroundDrawable;
    private Drawable backButtonDrawable;
    private Drawable closeButtonDrawable;
    private Drawable backButtonPressedDrawable;
    private Drawable closeButtonPressedDrawable;

    /**
     * Creates no child views, so every getter returns null on a layout built this way.
     */
    public WebViewLayout(Context context) {
        super(context);
    }

    public interface WebViewLayoutListener {
        void onClickBackButton();

        void onClickCloseButton();
    }

    /**
     * Converts dp to pixels with the ratio of the screen density to 160, dropping the fraction.
     * Worked: at 480 dpi, 40 dp gives 3.0 × 40 = 120 px; at 240 dpi, 2 dp gives 1.5 × 2 = 3 px.
     */
    private int getDpInDpi(float dp) {
        return (int) (((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public WebViewLayout(final Activity activity, String titleText, final WebViewLayoutListener listener) {
        super(activity);

        final DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        densityDpi = metric.densityDpi;

        packageName = activity.getPackageName();

        setBackgroundColor(Color.parseColor("#FFFFFF"));

        RelativeLayout noticeTopLayout = new RelativeLayout(activity);
        noticeTopLayout.setBackgroundColor(Color.parseColor("#555555"));
        // The hash code serves as the header's id, so the views below can be placed BELOW it using
        // that same value.
        noticeTopLayout.setId(noticeTopLayout.hashCode());

        // getIdentifier returns 0 when the package has no drawable of this name, and getDrawable
        // then throws, so construction fails; the same holds for each lookup below.
        int id = getResources().getIdentifier("coupon_title_background", "drawable", packageName);
        backgroundDrawable = getResources().getDrawable(id);
        noticeTopLayout.setBackgroundDrawable(backgroundDrawable);

        // The header is 40 dp tall. The 2 dp margin is used later for the text view's sides and
        // bottom.
        RelativeLayout.LayoutParams noticeTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDpInDpi(40));
        int margin = getDpInDpi(2);

        noticeTopLayout.setLayoutParams(noticeTopParams);

        {
            title = new TextView(activity);
            title.setTextColor(Color.parseColor("#FFFFFF"));
            if (titleText != null) {
                title.setText(titleText);
            }
            // The size is in sp, so it follows the user's font scale rather than the density
            // conversion.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            params.addRule(RIGHT_OF);
            params.setMargins(getDpInDpi(10), 0, 0, 0);
            title.setLayoutParams(params);
            noticeTopLayout.addView(title);
        }

        {
            backButton = new Button(activity);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            backButton.setPadding(0, 0, 0, 0);
            backButton.setTextColor(Color.parseColor("#FFFFFF"));
            // Clicks go straight to the listener; the dialog decides what back and close do.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickBackButton();
                }
            });

            id = getResources().getIdentifier("coupon_back_button", "drawable", packageName);
            backButtonDrawable = getResources().getDrawable(id);

            id = getResources().getIdentifier("coupon_back_button_pressed", "drawable", packageName);
            backButtonPressedDrawable = getResources().getDrawable(id);

            backButton.setBackgroundDrawable(backButtonDrawable);

            // Swaps the background by hand: the pressed image on touch down and the normal image
            // on release. For other events, such as move or cancel, the normal image returns once
            // the button no longer reports pressed. Returning false lets the click listener still
            // receive the tap.
            backButton.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    boolean isPressed = backButton.isPressed();

                    if (action == MotionEvent.ACTION_DOWN) {
                        backButton.setBackgroundDrawable(backButtonPressedDrawable);
                    } else if (action == MotionEvent.ACTION_UP) {
                        backButton.setBackgroundDrawable(backButtonDrawable);
                    } else {
                        if (!isPressed) {
                            backButton.setBackgroundDrawable(backButtonDrawable);
                        }
                    }
                    return false;
                }
            });

            // Hidden at start; the dialog shows it only while the current page is not the start
            // page.
            backButton.setVisibility(View.INVISIBLE);
            // A 40 dp square at the left edge of the header, centred vertically.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getDpInDpi(40), getDpInDpi(40));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButton.setLayoutParams(params);
            noticeTopLayout.addView(backButton);
        }

        {
            closeButton = new Button(activity);
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setTextColor(Color.parseColor("#FFFFFF"));
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickCloseButton();
                }
            });

            id = getResources().getIdentifier("coupon_close_button", "drawable", packageName);
            closeButtonDrawable = getResources().getDrawable(id);

            id = getResources().getIdentifier("coupon_close_button_pressed", "drawable", packageName);
            closeButtonPressedDrawable = getResources().getDrawable(id);

            closeButton.setBackgroundDrawable(closeButtonDrawable);

            // Same press handling as the back button, using the close drawables.
            closeButton.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    boolean isPressed = closeButton.isPressed();

                    if (action == MotionEvent.ACTION_DOWN) {
                        closeButton.setBackgroundDrawable(closeButtonPressedDrawable);
                    } else if (action == MotionEvent.ACTION_UP) {
                        closeButton.setBackgroundDrawable(closeButtonDrawable);
                    } else {
                        if (!isPressed) {
                            closeButton.setBackgroundDrawable(closeButtonDrawable);
                        }
                    }
                    return false;
                }
            });

            // Mirrors the back button on the right edge; unlike the back button, close is visible
            // from the start.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getDpInDpi(40), getDpInDpi(40));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(params);
            noticeTopLayout.addView(closeButton);
        }

        {
            webView = new WebView(activity);
            // JavaScript must be on for the dialog's javascript: calls into the page, such as the
            // clipboard input and the reward action.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setHorizontalScrollBarEnabled(false);

            // The dialog later turns off initial focus once loading reaches 100.
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Fills the area under the header; views added after it are drawn over it.
            params.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
            webView.setLayoutParams(params);
            addView(webView);
        }

        {
            webViewTextView = new TextView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, 0, margin, margin);
            params.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
            webViewTextView.setLayoutParams(params);
            webViewTextView.setGravity(Gravity.CENTER);
            // The string is set from a resource id looked up by name, and the view starts hidden.
            webViewTextView.setText(getResources().getIdentifier("coupon_error", "string", activity.getPackageName()));
            webViewTextView.setVisibility(View.INVISIBLE);
            addView(webViewTextView);
        }

        {
            // A horizontal bar 4 dp high, just under the header, drawn over the top edge of the
            // web view.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDpInDpi(4));
            params.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
            progressBar.setLayoutParams(params);
            addView(progressBar);
        }

        {
            errorView = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
            // Takes the web view's own layout params, so the panel covers the same area below the
            // header.
            errorView.setLayoutParams(webView.getLayoutParams());
            errorView.setBackgroundColor(Color.WHITE);

            {
                ImageView imageView = new ImageView(activity);
                // An id from the hash code lets the message text be placed BELOW the image.
                imageView.setId(imageView.hashCode());

                LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageViewParams.addRule(CENTER_IN_PARENT);
                imageView.setLayoutParams(imageViewParams);
                id = getResources().getIdentifier("marblepop_network_error_character", "drawable", activity.getPackageName());
                imageView.setBackgroundResource(id);
                errorView.addView(imageView);

                TextView textView = new TextView(activity);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.BELOW, imageView.hashCode());
                // These margins are raw pixels, unlike the dp-scaled sizes elsewhere.
                textParams.setMargins(10, 30, 10, 0);
                textView.setLayoutParams(textParams);
                int stringId = getResources().getIdentifier("coupon_dialog_network_error", "string", activity.getPackageName());
                textView.setText(stringId);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER);

                errorView.addView(textView);
            }

            // Hidden until the dialog reports a load error.
            errorView.setVisibility(View.INVISIBLE);
            addView(errorView);
        }
        // Added last, so in drawing order the header stays above the web view, progress bar and
        // error panel.
        addView(noticeTopLayout);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public WebView getWebView() {
        return webView;
    }

    public Button getBackButton() {
        return backButton;
    }

    public TextView getWebViewTextView() {
        return webViewTextView;
    }

    public TextView getTitle() {
        return title;
    }

    public View getErrorView() {
        return errorView;
    }
}
