package com.cynovia.unityplugins;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alberex.monstr.App;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test fixture for the channel tests: the dialog's buttons, and
 * another device of the game that talks to the platform server stand-in directly.
 */
class UnityFixture {
    /** Presses the button of the dialog on show. */
    static void press(String button) {
        // The dialog shows after the triggering call returns, so this waits until it is showing.
        App.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Expects the buttons as children of the first view under the dialog's content.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View view = buttons.getChildAt(i);
            // Every child is cast to Button, and every one with matching text is clicked, not only
            // the first.
            if (((Button) view).getText().toString().equals(button))
                view.performClick();
        }
    }

    /** Another device signs playerId in (the server makes the player if it is new). */
    static JSONObject signInElsewhere(String playerId) throws IOException, JSONException {
        // The fixed device key OTHER keeps this device apart from the one under test.
        return new JSONObject(request("/auth/signin", "playerId=" + playerId + "&deviceKey=OTHER&gameCode=monstertr"));
    }

    /** Another device of playerId connects the channel user to it. */
    static void bindElsewhere(String playerId, int channelCode, String channelUserKey) throws IOException, JSONException {
        // A fresh sign-in gives the game token the channel calls need.
        String token = signInElsewhere(playerId).getJSONObject("resultData").getString("gameToken");
        String form = "gameToken=" + token + "&gameCode=monstertr&playerId=" + playerId + "&deviceKey=OTHER&channelCode=" + channelCode;
        request("/auth/channel/get?" + form + "&channelUserKey=" + channelUserKey, null);
        // Values go into the form unencoded, so IDs and keys must not contain '&', '=' or spaces.
        request("/auth/channel/set", form + "&channelAccessToken=other&targetPlayerId=" + playerId);
    }

    /** A GET, or a form POST when form is given; returns the body. */
    private static String request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(App.server.getBaseUrl() + path).openConnection();
        // With no form the request stays a GET; setDoOutput turns it into a POST.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
