/*
 * Exposes the public session API as a thin layer over the SessionImpl singleton, with
 * CustomerSupportImpl also receiving activity results. createSession must run first with a
 * non-null activity and a configuration that passes its check. The activity it stores in
 * SessionImpl is the state every other call reads, and getInstance returns null while it is unset.
 * Each asynchronous call wraps the caller's listener in an inner listener that logs the callback
 * and reposts it to that activity's UI thread. If no activity is stored, the call reports error
 * 196610 at once instead. Getters and lifecycle methods log the call and delegate straight to
 * SessionImpl.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.ConfigurationImpl;
import net.zalvovan.impl.SessionImpl;

public class Session {

    /**
     * Android log tag for this class: the fully qualified class name.
     */
    private static final String TAG = Session.class.getName();

    /**
     * The int values 0 to 3 follow declaration order, so getValue equals ordinal() for every
     * constant, and each optionName repeats the constant's identifier.
     */
    public enum ChannelConnectOptionType {
        Cancel(0, "Cancel"),
        UpdateChannelConnection(1, "UpdateChannelConnection"),
        LoadChannelConnection(2, "LoadChannelConnection"),
        CreateChannelConnection(3, "CreateChannelConnection");

        /**
         * Set only by the constructor and never reassigned, so each constant's value and name are
         * fixed.
         */
        private int value;
        private String optionName;

        ChannelConnectOptionType(int value, String optionName) {
            this.value = value;
            this.optionName = optionName;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return this.optionName;
        }
    }

    /**
     * Value object that SessionImpl returns in the sign-in and connect listener lists, and that
     * the caller hands back to selectChannelConnectOption. Its fields are assigned only in the
     * constructor.
     */
    public static class ChannelConnectOption {
        private ChannelConnectOptionType type;
        private String playerID;
        private Channel channel;
        private String channelID;

        public ChannelConnectOption(ChannelConnectOptionType type, String playerID,
                                    Channel channel, String channelID) {
            this.type = type;
            this.playerID = playerID;
            this.channel = channel;
            this.channelID = channelID;
        }

        @Override
        public String toString() {
            // Calls getName on type and getValue on channel, so both must be non-null for this to
            // return. Parameter logging in selectChannelConnectOption goes through this method.
            return "ChannelConnectOption{"
                    + "Type=" + this.type.getName()
                    + ", PlayerID=" + this.playerID
                    + ", Channel=" + this.channel.getValue()
                    + ", ChannelID=" + this.channelID
                    + "}";
        }

        // Getter
        public ChannelConnectOptionType getType() { return this.type; }
        public String getPlayerID() { return this.playerID; }
        public Channel getChannel() { return this.channel; }
        public String getChannelID() { return this.channelID; }
    }

    /**
     * Creates the session with the activity.
     * @param activity Activity
     * @return true if creating the session was successful, false otherwise
     */
    public static boolean createSession(Activity activity) {
        // The same string goes to APICalled and to APIReturn on each of the three return paths, so
        // every logged call has a matching return entry.
        String AFNMethodName = "boolean Session.createSession()";
        Log.APICalled(AFNMethodName);
        android.util.Log.d(TAG, "Parameters. activity : " + activity);
        // A null activity is rejected before SessionImpl is touched, so any previously stored
        // activity stays in place.
        if (activity == null) {
            android.util.Log.e(TAG, "Activity is null. init fail");
            Log.APIReturn(AFNMethodName);
            return false;
        }
        SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.setActivity(activity);
        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        configurationImpl.print();
        // SessionImpl.initialize runs only when checkConfiguration returns true. A failed check
        // returns false without initializing.
        boolean isSuccess = configurationImpl.checkConfiguration();
        if(isSuccess) {
            sessionImpl.initialize();
            Log.d(TAG, "return true");
            Log.APIReturn(AFNMethodName);
            return true;
        }
        Log.e(TAG, "Configuration setting is fail");
        // Clearing the activity puts the session back in the not-created state: getInstance
        // returns null and the asynchronous methods answer with error 196610.
        sessionImpl.setActivity(null);
        Log.APIReturn(AFNMethodName);
        return false;
    }

    /**
     * Each listener interface in this class is implemented twice per call: once by the caller, and
     * once by an anonymous wrapper that this class passes to SessionImpl in its place.
     */
    public interface SignInListener {
        /**
         * Called when the sign-in process has finished.
         * @param result Zalvovan Result
         * @param channelConnectOptionList ChannelConnectOption list
         */
        void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface ChannelSignInListener {
        /**
         * Called when a channel sign-in has finished.
         * @param result Zalvovan Result
         * @param channel Channel that was signed in
         */
        void onChannelSignIn(Result result, Channel channel);
    }

    public interface ConnectToChannelListener {
        /**
         * Called when the process of connecting to a channel has finished.
         * @param result Zalvovan Result
         * @param channelConnectOptionList ChannelConnectOption list
         */
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface SelectChannelConnectOptionListener {
        /**
         * Called when selecting a channel connect option has finished.
         * @param result Zalvovan Result
         */
        void onSelect(Result result);
    }

    public interface DisconnectFromChannelListener {
        /**
         * Called when the process of disconnecting from a channel has finished.
         * @param result Zalvovan Result
         */
        void onDisconnect(Result result);
    }

    /**
     * Returns the session object, or null if createSession has not been called.
     * @return session object
     */
    public static Session getInstance() {
        // The stored activity, not the holder, decides the result. A null activity gives null even
        // if the singleton was already created.
        SessionImpl auth =  SessionImpl.getInstance();
        Activity activity = auth.getActivity();
        if(activity == null) {
            Log.e(TAG, "Activity is null. call API. boolean createSession(Activity activity)");
            return null;
        }
        // The JVM initializes SessionHolder, and so creates the single Session, on the first
        // access that gets past the activity check. Later calls return that same object.
        return SessionHolder.instance;
    }

    /**
     * Signs in the player. The listener is called on the UI thread.
     * @param listener SignInListener
     */
    public void signIn(final SignInListener listener) {
        Log.APICalled("void Session.signIn()");
        Log.d(TAG, "Parameters. listener : " + listener);
        SessionImpl authImpl = SessionImpl.getInstance();
        // The activity is captured as it is now, so the callback posts to this activity even if
        // setActivity replaces it before SessionImpl answers.
        final Activity activity = authImpl.getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // This error path calls the listener synchronously on the calling thread, not through
            // runOnUiThread. It passes error code 196610 and a new empty list, never null.
            if (listener != null) {
                final Result result = new Result(196610, "Activity is null");
                List<ChannelConnectOption> channelConnectOptionList = new ArrayList<>();
                listener.onSignIn(result, channelConnectOptionList);
            }
            return;
        }
        // The wrapper stands between SessionImpl and the caller. It logs the result and list, then
        // hands both unchanged to the caller's listener.
        SignInListener signInListener = new SignInListener() {
            @Override
            public void onSignIn(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
                Log.d(TAG, "signIn_callback " + result + ", channelConnectOptionList : " + channelConnectOptionList);
                Log.APICallback("void Session.signIn()");
                if (listener != null) {
                    // runOnUiThread runs the Runnable immediately when already on the UI thread
                    // and otherwise posts it. The caller's listener therefore always runs on that
                    // activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSignIn(result, channelConnectOptionList);
                        }
                    });
                }
            }
        };
        authImpl.signIn(signInListener, false, false);
    }

    /**
     * Sets the listener called when a channel sign-in has finished.
     * @param listener ChannelSignInListener
     */
    public void setChannelSignInListener(final ChannelSignInListener listener) {
        Log.APICalled("void Session.setChannelSignInListener()");
        Log.d(TAG, "Parameters. listener : " + listener);
        SessionImpl authImpl = SessionImpl.getInstance();
        final Activity activity = authImpl.getActivity();
        // Unlike the other asynchronous calls, nothing is reported when no activity is stored. The
        // method returns and no listener is registered with SessionImpl.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return;
        }
        // Every channel sign-in SessionImpl reports through this wrapper is logged and reposted to
        // the UI thread of the activity captured at registration.
        ChannelSignInListener channelSignInListener = new ChannelSignInListener() {
            @Override
            public void onChannelSignIn(final Result result, final Channel channel) {
                Log.d(TAG, "setChannelSignInListener_callback " + result + ", channel : " + channel);
                Log.APICallback("void Session.setChannelSignInListener()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChannelSignIn(result, channel);
                        }
                    });
                }
            }
        };
        authImpl.setChannelSignInListener(channelSignInListener);
    }

    /**
     * Connects the session to a channel. The listener is called on the UI thread.
     * @param channel Channel
     * @param listener ConnectToChannelListener
     */
    public void connectToChannel(final Channel channel, final ConnectToChannelListener listener) {
        Log.APICalled("void Session.connectToChannel()");
        Log.d(TAG, "Parameters. channel : " + channel + ", listener : " + listener);
        SessionImpl authImpl = SessionImpl.getInstance();
        final Activity activity = authImpl.getActivity();
        // Same guard as signIn: without an activity the listener gets error 196610 and an empty
        // list, on the calling thread.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            if (listener != null) {
                final Result result = new Result(196610, "Activity is null");
                List<ChannelConnectOption> channelConnectOptionList = new ArrayList<>();
                listener.onConnect(result, channelConnectOptionList);
            }
            return;
        }
        ConnectToChannelListener connectToChannelListener = new ConnectToChannelListener() {
            @Override
            public void onConnect(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
                // The channel is used only for the log line. It is not passed to the caller's
                // listener.
                Log.d(TAG, "connectToChannel_callback " + channel + ", " + result + ", channelConnectOptionList : "  +channelConnectOptionList );
                Log.APICallback("void Session.connectToChannel()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnect(result, channelConnectOptionList);
                        }
                    });
                }
            }
        };
        // The channel goes to SessionImpl unchanged. The options list the caller receives comes
        // only from SessionImpl's callback.
        authImpl.connectToChannel(channel, connectToChannelListener);
    }

    /**
     * Select ChannelConnectOption to connect
     * @param channelConnectOption ChannelConnectOption
     * @param listener SelectChannelConnectOptionListener
     */
    public void selectChannelConnectOption(ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener listener) {
        Log.APICalled("void Session.selectChannelConnectOption()");
        Log.d(TAG, "Parameters. option : " + channelConnectOption + ", listener : " + listener);
        SessionImpl authImpl = SessionImpl.getInstance();
        final Activity activity = authImpl.getActivity();
        // Without an activity the listener gets only the 196610 result, synchronously, because
        // onSelect takes no list.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onSelect(result);
            }
            return;
        }
        SelectChannelConnectOptionListener selectChannelConnectOptionListener = new SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(final Result result) {
                Log.d(TAG, "selectChannelConnectOption_callback " + result);
                Log.APICallback("void Session.selectChannelConnectOption()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSelect(result);
                        }
                    });
                }
            }
        };
        // The channel is taken from the option itself. For example, an option built with channel X
        // is sent as (X, option, wrapper), while a null option is sent as (null, null, wrapper)
        // instead of failing here.
        authImpl.selectChannelConnectOption(channelConnectOption == null ? null : channelConnectOption.getChannel(), channelConnectOption, selectChannelConnectOptionListener);
    }


    /**
     * Disconnects the session from a channel. The listener is called on the UI thread.
     * @param channel Channel
     * @param listener DisconnectFromChannelListener
     */
    public void disconnectFromChannel(final Channel channel, final DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel()");
        Log.d(TAG, "Parameters. channel : " + channel + ", listener : " + listener);
        SessionImpl authImpl = SessionImpl.getInstance();
        final Activity activity = authImpl.getActivity();
        // Same guard as the other asynchronous calls: error 196610 goes synchronously to a
        // non-null listener, and SessionImpl is not called.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onDisconnect(result);
            }
            return;
        }
        DisconnectFromChannelListener disconnectFromChannelListener = new DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(final Result result) {
                // The channel is captured only for this log line; the caller's onDisconnect
                // receives just the result.
                Log.d(TAG, "disconnectFromChannel_callback " + channel + ", " + result );
                Log.APICallback("void Session.disconnectFromChannel()");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnect(result);
                        }
                    });
                }
            }
        };
        // The channel is passed through unchanged; the wrapper forwards only the result to the
        // caller.
        authImpl.disconnectFromChannel(channel, disconnectFromChannelListener);
    }

    /**
     * Gets the session's player ID.
     * @return Player's ID
     */
    public String getPlayerID() {
        String AFNMethodName = "String session.getPlayerID()";
        Log.APICalled(AFNMethodName);
        SessionImpl auth = SessionImpl.getInstance();
        // The getters do no activity check. They return whatever SessionImpl currently holds,
        // through a Session reference obtained while an activity was set.
        String playerID = auth.getPlayerID();
        Log.d(TAG, "playerID : " + playerID);
        Log.APIReturn(AFNMethodName);
        return playerID;
    }

    /**
     * Get the game token of the game server.
     * @return GameToken
     */
    public String getGameToken() {
        String AFNMethodName = "String Session.getGameToken()";
        Log.APICalled(AFNMethodName);
        SessionImpl auth = SessionImpl.getInstance();
        // Returns SessionImpl's current game token unchanged; the value is also written to the
        // debug log.
        String token = auth.getGameToken();
        Log.d(TAG, "gameToken : " + token);
        Log.APIReturn(AFNMethodName);
        return token;
    }

    /**
     * Get the cipher information of the player.
     * @param type CipherType
     * @return cipher information of the player
     */
    public Cipher getCipherData(CipherType type) {
        String AFNMethodName = "Cipher Session.getCipherData()";
        Log.APICalled(AFNMethodName);
        Log.d(TAG, "Parameters. CipherType : " + type);
        SessionImpl auth = SessionImpl.getInstance();
        // The CipherType is passed to SessionImpl as given, and whatever it returns, including
        // null, is handed straight back.
        Cipher cipher = auth.getCipherData(type);
        Log.d(TAG, "cipher : " + cipher);
        Log.APIReturn(AFNMethodName);
        return cipher;
    }

    /**
     * Gets the ID of the player in the given channel.
     * @param channel Channel
     * @return channelID
     */
    public String getChannelID(Channel channel) {
        String AFNMethodName = "String Session.getChannelID()";
        Log.APICalled(AFNMethodName);
        Log.d(TAG, "Parameters. Channel : " + channel);
        SessionImpl auth = SessionImpl.getInstance();
        // The channel selects which of the player's channel IDs SessionImpl returns; the lookup
        // happens entirely there.
        String channelID = auth.getChannelID(channel);
        Log.d(TAG, "channelID : " + channelID);
        Log.APIReturn(AFNMethodName);
        return channelID;
    }

    /**
     * Gets the country code of the player in the session.
     * @return CountryCode
     */
    public String getCountryCode() {
        String AFNMethodName = "String Session.getCountryCode()";
        Log.APICalled(AFNMethodName);
        SessionImpl auth = SessionImpl.getInstance();
        // Returns SessionImpl's current country code unchanged.
        String countryCode = auth.getCountryCode();
        Log.d(TAG, "countryCode : " + countryCode);
        Log.APIReturn(AFNMethodName);
        return countryCode;
    }

    /**
     * Resets the session.
     */
    public void resetSession() {
        String AFNMethodName = "void Session.resetSession()";
        Log.APICalled(AFNMethodName);
        SessionImpl auth = SessionImpl.getInstance();
        // The whole reset happens in SessionImpl; this method only logs the call.
        auth.resetSession();
    }

    /**
     * Sets the activity used by the session.
     * @param _activity Activity
     */
    public void setActivity(Activity _activity) {
        // Replacing the stored activity changes what later calls capture. Calls already in flight
        // keep posting to the activity they captured. Passing null makes getInstance return null
        // and the asynchronous methods fail with 196610.
        String AFNMethodName = "void Session.setActivity()";
        Log.APICalled(AFNMethodName);
        Log.d(TAG, "Parameters. activity : " + _activity);
        SessionImpl auth = SessionImpl.getInstance();
        auth.setActivity(_activity);
    }

    /**
     * Forwards the activity's onResume to the session.
     */
    public void onResume () {
        // Like the other lifecycle forwarders, this only passes the event on, so it is meant to be
        // called from the matching Activity callback.
        String AFNMethodName = "void Session.onResume()";
        Log.APICalled(AFNMethodName);
        SessionImpl authImpl = SessionImpl.getInstance();
        authImpl.onResume();
    }

    /**
     * Forwards the activity's onPause to the session.
     */
    public void onPause () {
        String AFNMethodName = "void Session.onPause()";
        Log.APICalled(AFNMethodName);
        SessionImpl authImpl = SessionImpl.getInstance();
        // Forwards the pause event to SessionImpl with no activity check.
        authImpl.onPause();
    }

    /**
     * Forwards the activity's onStop to the session.
     */
    public void onStop () {
        String AFNMethodName = "void Session.onStop()";
        Log.APICalled(AFNMethodName);
        SessionImpl authImpl = SessionImpl.getInstance();
        // Forwards the stop event to SessionImpl with no activity check.
        authImpl.onStop();
    }

    /**
     * Forwards the activity's onDestroy to the session.
     */
    public void onDestroy() {
        String AFNMethodName = "void Session.onDestroy()";
        Log.APICalled(AFNMethodName);
        SessionImpl authImpl = SessionImpl.getInstance();
        // Forwards the destroy event to SessionImpl; the stored activity is left to SessionImpl.
        authImpl.onDestroy();
    }

    /**
     * Forwards the activity's onActivityResult to the session and customer support.
     * @param requestCode onActivityResult param
     * @param resultCode onActivityResult param
     * @param intent onActivityResult param
     */
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        String AFNMethodName = "void Session.onActivityResult()";
        Log.APICalled(AFNMethodName);
        Log.d(TAG, "Parameters. requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + intent);
        SessionImpl authImpl = SessionImpl.getInstance();
        // SessionImpl receives the result first, then CustomerSupportImpl. Both get every result
        // whatever its requestCode, so each must ignore codes it did not start.
        authImpl.onActivityResult(requestCode, resultCode, intent);
        CustomerSupportImpl customerSupportImpl = CustomerSupportImpl.getInstance();
        customerSupportImpl.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Class Holder.
     */
    private static class SessionHolder {
        /**
         * The only place a Session is created, because the constructor is private.
         */
        static final Session instance = new Session();
    }

    /**
     * private constructor
     */
    private Session() {}
}
