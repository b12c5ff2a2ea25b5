/*
 * Connects a Unity game to the Zalvovan SDK for session sign-in, channel linking, player profiles,
 * push and local notifications, game logs and SDK web views, and reports outcomes to Unity as
 * string or JSON messages. setZone must run first: it configures the SDK and creates the shared
 * session that most other calls and the lifecycle hooks use. The session and the channel connect
 * options saved from failed sign-in or connect attempts are static state shared by all callbacks.
 * A few calls run on the caller's thread, and getChannelId, getGameToken and setLocalNotification
 * return their values directly.
 */
package com.cynovia.unityplugins;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.GooglePlus;
import net.zalvovan.Push;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.UiView;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.push.impl.PushDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin bridging the Unity side to the Zalvovan session, push and UI views. Every result goes
 * back to Unity through UnitySendMessage on "Plugin Callback Object". Most entry points post their
 * work to the Common handler, so the reply arrives later, never as a return value.
 */
public class UnityPluginZalvovanS
{
    /**
     * Passed to AppEventsLogger.activateApp in onResume, and only once a session exists.
     */
    private static final String mFB_Appid = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Common calls the lifecycle methods at the bottom directly, after its registered handlers,
	 * so this class is not registered as a handler too.
	 */
	static
    {
        com.cynovia.common.Log.Print("Created ZalvovanS plugin.");
    }

    /**
     * Has no body, so calling it sets nothing up; setting up the session is done by setZone.
     */
    public static void create()
    {

    }

    public static void setLanguage(final String code)
    {
        // Posted to the shared handler, so the language is set after any work already queued
        // there, such as an earlier setZone.
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Configuration.setContext(UnityPlayer.currentActivity);
                // An exact, case-sensitive match: only "ko" selects Korean, and any other code,
                // including "KO" or "ja", falls back to English.
                Configuration.Language lang = code.equals("ko") ? Configuration.Language.KOREAN : Configuration.Language.ENGLISH;
                Configuration.setLanguage(lang);
            }
        });
    }

    public static void setZone(final String zone)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the first call creates the session; later calls see a non-null session and
                // change nothing, so a different zone passed afterwards is ignored.
                if (session == null)
                {
                    Configuration.setContext(UnityPlayer.currentActivity);
                    Configuration.setZone(zone);
                    // Only the exact zone "dev" turns SDK logging on; every other zone turns it
                    // off.
                    boolean bLog = zone.equals("dev");
                    Configuration.setUseLog(bLog);

                    Session.createSession(UnityPlayer.currentActivity);
                    session = Session.getInstance();
                    // Registered once, right after creation, so a later successful Google Plus
                    // sign-in fetches that profile and friends without a separate call from Unity.
                    session.setChannelSignInListener(new Session.ChannelSignInListener() {
                        @Override
                        public void onChannelSignIn(Result result, Channel channel) {
                            if (result.isSuccess()) {
                                if (channel == Channel.GooglePlus)
                                    requestGooglePlusProfile();
                            }
                        }
                    });
                }
            }
        });
    }

    public static void signIn()
    {
        // The posted work uses session, so setZone must have been posted before this; both go
        // through the same handler and so run in order.
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Session.SignInListener listener = new Session.SignInListener()
                {
                    @Override
                    public void onSignIn(Result result, List<Session.ChannelConnectOption> channelConnectOptionList)
                    {
                        if (result.isSuccess())
                        {
                           // On success Unity receives the session's player ID as the message
                           // body.
                           UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignIn", session.getPlayerID());
                        }
                        else
                        {
                            // The saved options are replaced, not merged, on each failure, so
                            // selectChannelConnectOption only ever sees the options from the most
                            // recent failed sign-in or connect; a null list leaves it empty.
                            channelConnectOptionList_.clear();
                            if (channelConnectOptionList != null) {
                                channelConnectOptionList_.addAll(channelConnectOptionList);
                            }

                            // The failure code is sent as a decimal string, for example a code of
                            // 3 arrives as "3".
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignInFailed", Integer.toString( result.getCode() ));
                        }
                    }
                };

                session.signIn(listener);
            }
        });

    }

    // 파라미터는 getChannel 에서 처리
    public static void connectToChannel(final int channelCode)
    {
        com.cynovia.common.Log.Print("connectToChannel begin,channelCode: " + channelCode );
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // A channelCode of 1 maps to Facebook, 2 to Google Plus, and any other value to
                // Apple Game Center.
                final Channel channel = getChannel(channelCode);
                com.cynovia.common.Log.Print("connectToChannel start");

                Session.ConnectToChannelListener listener = new Session.ConnectToChannelListener()
                {
                    @Override
                    public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList)
                    {
                        if (result.isSuccess())
                        {
                            com.cynovia.common.Log.Print("connectToChannel Success");
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannel", "");
                        }
                        else
                        {
                            com.cynovia.common.Log.Print("connectToChannel fail");

                            // The option list is replaced before the JSON is built, because
                            // getChannelConnectOption below reads it to find the
                            // LoadChannelConnection option.
                            channelConnectOptionList_.clear();
                            if (channelConnectOptionList != null) {
                                channelConnectOptionList_.addAll(channelConnectOptionList);
                            }

                            JSONObject jsonObj = new JSONObject();
                            try
                            {
                                // The reply has the form {"result":code,"playerId":id}, and
                                // playerId is only present when the failed attempt offered a
                                // LoadChannelConnection option; if building the JSON throws, Unity
                                // gets an empty body instead.
                                jsonObj.put("result", result.getCode());
                                Session.ChannelConnectOption option = getChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());
                                if (option != null) {
                                    jsonObj.put("playerId", option.getPlayerID());
                                }
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", jsonObj.toString());
                            } catch (JSONException e)
                            {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "");
                            }
                        }
                    }
                };
                session.connectToChannel(channel, listener);
            }
        });
    }

    // 파라미터는 getChannel 에서 처리
    public static void disconnectFromChannel(final int channelCode)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Uses the same code mapping as connectToChannel, so 1 is Facebook, 2 is Google
                // Plus and anything else is Apple Game Center.
                final Channel channel = getChannel(channelCode);

                Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener()
                {
                    @Override
                    public void onDisconnect(Result result)
                    {
                        if (result.isSuccess())
                        {
                            // For Google Plus the Google plugin is told before Unity, so its own
                            // state has changed by the time Unity handles OnDisconnectFromChannel.
                            if(channel == Channel.GooglePlus)
                            {
                                UnityPluginGooglePlus.onDisconnectFromChannel();
                            }
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannel", "");
                        }
                        else
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannelFailed", Integer.toString( result.getCode() ));
                    }
                };
                session.disconnectFromChannel(channel, listener);
            }
        });
    }

    public static void selectChannelConnectOption(final int typeCode)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Session.SelectChannelConnectOptionListener listener = new Session.SelectChannelConnectOptionListener()
                {
                    @Override
                    public void onSelect(Result result)
                    {
                        // Neither reply carries the result code, so Unity learns only whether the
                        // selection succeeded.
                        if (result.isSuccess())
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOption", "");
                        else
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOptionFailed", "");
                    }
                };
                // Searches the options saved by the last failed sign-in or connect; when none
                // matches typeCode, null is passed to the session unchanged.
                Session.ChannelConnectOption option = getChannelConnectOption(typeCode);
                session.selectChannelConnectOption(option, listener);
            }
        });
    }
    ////// User Profile start

    public static void requestChannelProfile(final int channelCode)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Only Facebook and Google Plus fetch a profile; any other code, which maps to
                // Apple Game Center, does nothing and sends no message.
                final Channel channel = getChannel(channelCode);
                if (channel == Channel.Facebook)
                    requestFacebookProfile();
                else if (channel == Channel.GooglePlus)
                    requestGooglePlusProfile();
            }
        });
    }

    private static void requestFacebookProfile()
    {
        // Posts again even when reached from requestChannelProfile's posted runnable, so the fetch
        // runs after whatever is already queued on the handler.
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Profile
                Facebook.requestMyProfile(new Facebook.RequestMyProfileListener()
                {
                    @Override
                    public void onReceived(Result result, Facebook.FacebookProfile fbProfile)
                    {
                        if (result.isSuccess())
                        {
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("playerID", fbProfile.getPlayerID());
                                jsonObj.put("channelID", fbProfile.getFacebookID());
                                jsonObj.put("name", fbProfile.getName());
                                // Profile replies use the full profile image URL, while friend
                                // entries below use the thumbnail URL.
                                jsonObj.put("imageURL", fbProfile.getProfileImageURL());

                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookProfile", jsonObj.toString());
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Friends
                Facebook.requestFriends(new Facebook.RequestFriendsListener()
                {
                    @Override
                    public void onReceived(Result result, List<Facebook.FacebookProfile> friendList)
                    {
                        if (result.isSuccess())
                        {
                            JSONArray jsonArray = new JSONArray();

                            // A friend whose JSON cannot be built is left out, and the rest are
                            // still sent; an empty friend list sends "[]".
                            for (Facebook.FacebookProfile buddy : friendList)
                            {
                                JSONObject jsonObj = new JSONObject();
                                try
                                {
                                    jsonObj.put("playerID",buddy.getPlayerID());
                                    jsonObj.put("channelID",buddy.getFacebookID());
                                    jsonObj.put("name", buddy.getName());
                                    jsonObj.put("imageURL", buddy.getProfileThumbnailImageURL());
                                    jsonArray.put(jsonObj);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookFriends", jsonArray.toString());
                        }
                    }
                });
            }
        });
    }

    static void requestGooglePlusProfile()
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // When the Google plugin reports no connection, nothing is fetched and Unity gets
                // no reply.
                if(UnityPluginGooglePlus.isConnected())
                {
                    // The Google plugin is told about the connection before the requests start.
                    UnityPluginGooglePlus.onConnectToChannel();
                    // Profile
                    GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
                        @Override
                        public void onReceived(Result result, GooglePlus.GooglePlusProfile googlePlusProfile) {
                            if (result.isSuccess()) {
                                JSONObject jsonObj = new JSONObject();
                                try {
                                    jsonObj.put("playerID", googlePlusProfile.getPlayerID());
                                    jsonObj.put("channelID", googlePlusProfile.getGooglePlusID());
                                    jsonObj.put("name", googlePlusProfile.getNickname());
                                    jsonObj.put("imageURL", googlePlusProfile.getProfileImageURL());

                                    // Google Plus profile and friend replies go to the
                                    // OnRequestGameCenter message names, with the same four keys
                                    // used for Facebook.
                                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestGameCenterProfile", jsonObj.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Friends
                    GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
                        @Override
                        public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> appBuddyList, List<GooglePlus.GooglePlusProfile> buddyList) {
                            if (result.isSuccess()) {

                                JSONArray jsonArray = new JSONArray();

                                // Only appBuddyList is converted; buddyList is not read.
                                for (GooglePlus.GooglePlusProfile buddy : appBuddyList) {
                                    JSONObject jsonObj = new JSONObject();
                                    try {
                                        jsonObj.put("playerID", buddy.getPlayerID());
                                        jsonObj.put("channelID", buddy.getGooglePlusID());
                                        jsonObj.put("name", buddy.getNickname());
                                        jsonObj.put("imageURL", buddy.getProfileImageURL());
                                        jsonArray.put(jsonObj);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestGameCenterFriends", jsonArray.toString());
                            }
                        }
                    });
                }

            }
        });
    }
    ////// User Profile end

    public static void inviteFacebookFriends(final String title,final String message)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Facebook.InviteFriendsListener listener = new Facebook.InviteFriendsListener()
                {
                    @Override
                    public void onInvite(Result result, List<String> inviteFacebookIDList)
                    {
                        // A reply is always sent, success or not, for example
                        // {"result":"1","invitefids":["id1","id2"]}; a null ID list gives an empty
                        // invitefids array.
                        JSONObject totalObj = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        if (inviteFacebookIDList != null)
                        {
                            for (String fid : inviteFacebookIDList)
                                jsonArray.put(fid);
                        }
                        try
                        {
                            totalObj.put("result", result.isSuccess() ? "1" : "0");
                            totalObj.put("invitefids", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnInviteFacebookFriends", totalObj.toString());
                    }
                };
                // The Zalvovan call takes the message before the title.
                Facebook.inviteFriends(message, title, listener);
            }
        });
    }

    /**
     * Sends a Facebook request dialog to one user ID through the active Facebook session. The
     * dialog is built on the Zalvovan session's activity.
     */
    public static void FacebookRequest(final String strFbid, final String title, final String message)
    {
        com.cynovia.common.Log.Print("FacebookRequest begin  strFbid : " + strFbid );

        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                com.cynovia.common.Log.Print("FacebookRequest 1" );
                // Both sessions are read when the runnable runs, not when FacebookRequest is
                // called.
                com.facebook.Session fbSession = com.facebook.Session.getActiveSession();
                com.cynovia.common.Log.Print("FacebookRequest 2" );
                SessionImpl sessionImpl = SessionImpl.getInstance();
                com.cynovia.common.Log.Print("FacebookRequest 3" );

                Bundle params = new Bundle();
                params.putString("title", title);
                params.putString("message", message);
                params.putString("to", strFbid);
                // frictionless is set to "1" along with the title, message and single recipient in
                // "to".
                params.putString("frictionless", "1");

                WebDialog requestsDialog = (
                        new WebDialog.RequestsDialogBuilder(sessionImpl.getActivity(),
                                fbSession,
                                params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    // Unity gets the same empty OnFacebookRequest message however the dialog ends,
                    // because values and error are not inspected.
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        com.cynovia.common.Log.Print("FacebookRequest 6" );
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnFacebookRequest", "" );
                    }
                }).build();

                com.cynovia.common.Log.Print("FacebookRequest 4" );
                requestsDialog.show();
                com.cynovia.common.Log.Print("FacebookRequest 5" );



            }
        });





    }

    /**
     * Runs on the caller's thread, not the handler, and reads session directly, so setZone must
     * already have run.
     */
    public static String getChannelId(final int channelCode)
    {

        final Channel channel = getChannel(channelCode);
        String channelID = UnityPluginZalvovanS.session.getChannelID(channel);
        if(channelID == null)
            channelID = "";
        else if(channel == Channel.GooglePlus)
        {
            // For Google Plus the stored channel ID is only returned when it equals the player ID
            // that Games reports; any failure reading that ID counts as an empty ID.
            String googlePlayerID = "";
            try
            {
                GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
                googlePlayerID = Games.Players.getCurrentPlayerId(googleApiClient);
            }
            catch(Exception e)
            {
                googlePlayerID = "";
            }

            // For example, a stored ID "A" with Games reporting "B" sends OnChannelChanged and
            // returns "", while a failed Games lookup returns "" with no message.
            if(!channelID.equals(googlePlayerID))
            {
                if(!googlePlayerID.isEmpty())
                {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnChannelChanged", "");
                }
                channelID = "";
            }

        }
        return channelID;
    }

    public static String getGameToken()
    {
        // Returned directly on the caller's thread; like getChannelId, it needs the session
        // created by setZone.
        return session.getGameToken();
    }

    /**
     * Caches the push setting: -1 means not yet known, 0 disabled and 1 enabled, written only by
     * successful get or set callbacks.
     */
    static int pushEnabled_ = -1; // -1: undefined
    public static void getUsePushNotification()
    {
        // Once a value is cached, the reply is sent right away on the caller's thread without
        // asking the SDK.
        if (pushEnabled_ != -1)
        {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetUsePushNotification", (pushEnabled_ == 0) ? "0" : "1");
        }
        else
        {
            com.cynovia.common.Common.getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Push.getUsePushNotification(new Push.GetUsePushNotificationListener()
                    {
                        @Override
                        public void onGet(Result result, boolean enabled)
                        {
                            if(result.isSuccess())
                            {
                                // A failed query leaves the cache unchanged, so a first failed
                                // query, with the cache still -1, reports "1" to Unity.
                                pushEnabled_ = (enabled == true) ? 1 : 0;
                            }
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetUsePushNotification", (pushEnabled_ == 0) ? "0" : "1");
                        }
                    });
                }
            });
        }
    }

    public static void setUsePushNotification(final boolean use)
    {

        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Applies to push in general, unlike setUsePushNotificationWithNotificationID,
                // which passes a notification ID.
                Push.setUsePushNotification(use, new Push.SetUsePushNotificationListener()
                {
                    @Override
                    public void onSet(Result result)
                    {
                        if(result.isSuccess())
                        {
                            // The cache changes only on success, so after a failed set Unity
                            // receives the previous state, under the same OnGetUsePushNotification
                            // message the getter uses.
                            pushEnabled_ = (use == true) ? 1 : 0;
                        }
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetUsePushNotification", (pushEnabled_ == 0) ? "0" : "1");
                    }
                });
            }
        });
    }

    // Util
    static Channel getChannel(final int channelCode)
    {
        // For example, getChannel(2) is GooglePlus, while 0, 3 or -1 all give AppleGameCenter
        // because default catches every other value.
        Channel channel;

        switch (channelCode)
        {
            case 1:
                channel = Channel.Facebook;
                break;
            case 2:
                channel = Channel.GooglePlus;
                break;
            default:
                channel = Channel.AppleGameCenter;
                break;
        }
        return channel;
    }

    /**
     * Returns the first saved option whose type value equals typeCode, or null when the list is
     * empty or nothing matches.
     */
    static Session.ChannelConnectOption getChannelConnectOption(int typeCode)
    {
        Session.ChannelConnectOption channelConnectOption = null;

        for (int i = 0; i < channelConnectOptionList_.size(); ++i)
        {
            Session.ChannelConnectOption option = channelConnectOptionList_.get(i);
            if (typeCode == option.getType().getValue())
            {
                channelConnectOption = option;
                break;
            }
        }

        return channelConnectOption;
    }

    /**
     * Copies a JSON object into a HashMap, turning nested objects into nested maps; arrays and
     * other values are stored unchanged.
     */
    public static HashMap<String, Object> deserializeJson(JSONObject jobj)
    {
        Iterator<?> jkeys = jobj.keys();
        HashMap<String, Object> params = new HashMap<String, Object>();

        while( jkeys.hasNext() )
        {
            String key = (String)jkeys.next();

            try
            {
                Object obj = jobj.get(key);
                if (obj instanceof JSONObject)
                {
                    // For example, {"a":1,"b":{"c":"x"}} becomes a map with a=1 and b holding a
                    // map with c="x".
                    params.put(key, deserializeJson( (JSONObject)obj) );
                }
                else
                {
                    params.put(key, obj);
                }
            }
            catch (JSONException e)
            {
                // A key whose value cannot be read is skipped, and the remaining keys are still
                // copied.
                e.printStackTrace();
            }
        }
        return params;
    }

    public static void sendLog(final int logId,final int logDetailId,final String pcSeq,final String detailJson)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // If detailJson is not valid JSON, parsing throws before sendGameLog is
                    // called, so nothing is logged to the SDK and only a stack trace is printed.
                    net.zalvovan.Log.sendGameLog(logId, logDetailId, pcSeq, deserializeJson(new JSONObject(detailJson)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showNoticeView(final int location)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // All the show methods share viewListener, so Unity cannot tell from the callback
                // which view failed or closed.
                UiView.showNoticeView(location, viewListener);
            }
        });
    }

    public static void showPromotionView(final int location)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                UiView.showPromotionView(location, viewListener);
            }
        });
    }

    public static void showCouponView()
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                UiView.showCouponView(viewListener);
            }
        });
    }

    public static void showCSView()
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The customer support view opens at the Home page here and at the Guide page in
                // showGuideView.
                UiView.showCustomerSupportView(UiView.CustomerSupportPage.Home, viewListener);
            }
        });
    }

    public static void showGuideView()
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                UiView.showCustomerSupportView(UiView.CustomerSupportPage.Guide, viewListener);
            }
        });
    }

    public static void showReviewView()
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                UiView.showGameReviewView(viewListener);
            }
        });
    }

    /**
     * Runs on the caller's thread without posting to the handler; pIDArray must not be null, since
     * it is iterated directly.
     */
    public static void sendPushNotification(final String[] pIDArray ,final String message,final int notificationID)
    {
        List<String> playerIDList = new ArrayList<String>();
        com.cynovia.common.Log.Print("sendPushNotification begin" );

        int nCnt= 0;
        for(String pID : pIDArray)
        {
            // nCnt only numbers the IDs in the log, and playerIDList keeps them in array order.
            com.cynovia.common.Log.Print("sendPushNotification nCnt :" + nCnt + " :  pID : " + pID );
            nCnt++;
            playerIDList.add(pID);
        }

        Push.SendPushNotificationListener listener =
        new Push.SendPushNotificationListener()
        {
            @Override
            public void onSend(Result result)
            {
                // The outcome is only logged; Unity receives no message either way.
                if(result.isSuccess())
                {
                    com.cynovia.common.Log.Print("sendPushNotification SUCCESS" );
                }
                else
                {
                    com.cynovia.common.Log.Print("sendPushNotification fail" );
                }
            }
        };

        Push.sendPushNotification(message,notificationID,playerIDList,listener);
    }

    public static void getUsePushNotificationList()
    {
        // The returned list is only written to the log, and nothing is sent to Unity.
        Push.getUsePushNotificationList(new Push.GetUsePushNotificationListListener()
        {
            @Override
            public void onGet(Result result, List<Push.UsePush> usePushList )
            {
                com.cynovia.common.Log.Print("getUsePushNotificationList usePushList count: " + usePushList.size());
                com.cynovia.common.Log.Print("getUsePushNotificationList usePushList toString: " + usePushList.toString() );
                for (int i = 0; i < usePushList.size(); i++)
                {
                    com.cynovia.common.Log.Print("getUsePushNotificationList usePushList.get(i) :  " + usePushList.get(i).toString() );
                }
            }
        });
    }

    public static void setUsePushNotificationWithNotificationID(final int notificationID,boolean use)
    {
        // Runs on the caller's thread and only logs the outcome; it does not touch the
        // pushEnabled_ cache used by the general push setting.
        Push.setUsePushNotification(use,notificationID,new Push.SetUsePushNotificationListener()
        {
            @Override
            public void onSet(Result result)
            {
                if(result.isSuccess())
                {
                    com.cynovia.common.Log.Print("setUsePushNotificationWithNotificationID SUCCESS" );
                }
                else
                {
                    com.cynovia.common.Log.Print("setUsePushNotificationWithNotificationID FAIL" );
                }
            }
        });
    }

    public static int setLocalNotification(int sec,String message,int notificationID)
    {
        Map<String, Object> extras = new HashMap<>();
        // Runs synchronously and returns the SDK's ID for the scheduled notification, which the
        // caller needs to pass to cancelLocalNotification later; it passes an empty string and an
        // empty extras map.
        int pushID = Push.setLocalNotification(sec,message,notificationID,"",extras);
        return pushID;
    }

    public static void cancelLocalNotification(final int pushID)
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
            Push.cancelLocalNotification(pushID);
            }
        });
    }

    public static void cancelAllLocalNotifications()
    {
        com.cynovia.common.Common.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Every local notification still scheduled is cancelled, then every notification
                // this app is showing is cleared, not only the ones scheduled through Push.
                for (int pushID = new PushDataManager(UnityPlayer.currentActivity).lastLocalID(); pushID > 0; pushID--)
                    Push.cancelLocalNotification(pushID);
                NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager != null)
                    notificationManager.cancelAll();
            }
        });
    }

    // activity handle
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(session != null)
            session.onActivityResult(requestCode, resultCode, data);
    }

    public static void onResume()
    {
        if(session != null)
        {
            session.onResume();
            // App activation for Facebook events is reported on every resume, but only after a
            // session exists.
            AppEventsLogger.activateApp(UnityPlayer.currentActivity, mFB_Appid);
        }
    }

    public static void onPause()
    {
        if(session != null)
            session.onPause();
    }

    public static void onStop()
    {
        if(session != null)
            session.onStop();
    }
    public static void onDestroy()
    {
        if(session != null)
            session.onDestroy();
    }

    /**
     * Filled only by failed sign-in and connect callbacks and read by getChannelConnectOption;
     * each failure clears it before refilling.
     */
    static List<Session.ChannelConnectOption> channelConnectOptionList_ = new ArrayList<Session.ChannelConnectOption>();

    /**
     * Stays null until the first setZone runs, then holds the SDK's session instance for the life
     * of the process.
     */
    static Session session = null;

    /**
     * One listener is shared by every UiView show method, and OnViewOpened carries "0" when a view
     * fails and "1" when it closes.
     */
    private static UiView.ShowViewListener viewListener = new UiView.ShowViewListener()
    {
        @Override
        public void onOpened()
        {

        }

        @Override
        public void onFailed()
        {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");

        }

        @Override
        public void onClosed()
        {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");

        }

        @Override
        public void onRewarded()
        {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRewarded", "");
        }

    };
}
