/*
 * Shows reward dialogs and a free-charge web dialog for the session's activity, using one shared
 * instance. In the reward flow, showRewardView resets its open and close tracking and then calls
 * requestRewardItemWebView. That method asks UiViewNetwork for the data, parses the JSON reply
 * into RewardViewData items and posts the outcome to the UI thread. showRewardView then opens one
 * RewardDialog per item, reports onOpened once, and reports onClosed after as many dismissals as
 * there were items. The free-charge flow stores session and channel cookies for the free-charge
 * base URL before it opens a FreeChargeDialog, which onDestroy can later dismiss.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiViewImpl {
    public static String TAG = "UiView";
    /**
     * Value of the achievement reply's resultCode that means no rewards; it is reported as a
     * success with an empty list.
     */
    public final static int NO_DATA = 1;
    /**
     * Path segment placed between the free-charge base URL and "freecharge", giving
     * "<base>/v1/freecharge".
     */
    private final String FREE_CHARGE_VERSION = "v1";
    /**
     * Set by the first dialog shown in a showRewardView call so that onOpened fires once per call;
     * it is reset at the start of each call.
     */
    private volatile boolean isrewardDialogFirstOpen = false;
    /**
     * Counts reward-dialog dismissals; onClosed fires when it equals the number of dialogs shown.
     */
    private volatile int rewardDialogCloseCount = 0;

    /**
     * Most recent free-charge dialog, kept so onDestroy can dismiss it; each showFreeCharge call
     * replaces it.
     */
    private FreeChargeDialog freeChargeDialog;

    /**
     * Holder idiom: the instance is built lazily the first time getInstance touches this class,
     * and JVM class initialization makes that thread-safe.
     */
    private static class UiViewImplHolder {
        static final UiViewImpl instance = new UiViewImpl();
    }

    private UiViewImpl() {
    }

    public static UiViewImpl getInstance() {
        return UiViewImplHolder.instance;
    }

// achievement
    public void requestRewardItemWebView(List<String> rewardCodeList, UiView.RequestRewardViewDataListener listener) {
        // Fetches display data for the given reward codes and hands the listener a Result plus a
        // list, which is always non-null and empty on every non-success path; the listener may be
        // null.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            String errMessage = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, errMessage);
            if (listener != null) {
                // Code 196609 is delivered on the calling thread here, because no activity exists
                // to post to.
                Result result = new Result(196609, errMessage);
                listener.onReceived(result, new ArrayList<UiView.RewardViewData>());
            }
            return;
        }

        // A null or empty code list sends no request and reports 196610 on the UI thread.
        if (rewardCodeList == null || rewardCodeList.size() ==0) {
            Log.e(TAG, "rewardsList null or empty");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Result result = new Result(196610, "rewardsList null or empty");
                        listener.onReceived(result, new ArrayList<UiView.RewardViewData>());
                    }
                });
            }
            return;
        }

        // Runs when the HTTP request completes; each branch that reaches the listener posts
        // through runOnUiThread.
        HttpAsyncTask.HttpAsyncTaskListener requestListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing resultCode becomes -1, which falls through to the server-error
                        // branch below.
                        int resultCode = jsonObject.optInt("resultCode", -1);

                        // A NO_DATA reply becomes Result(0, "Success") with an empty list;
                        // showRewardView then treats the empty list as a failure.
                        if (NO_DATA == resultCode) {
                            Log.d(TAG, "Achievement server response : No data");
                            if (listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Result result = new Result(0, "Success");
                                        listener.onReceived(result, new ArrayList<UiView.RewardViewData>());
                                    }
                                });
                            }

                            return;
                        }

                        //resultCode : 0 성공
                        if (0 == resultCode) {
                            final List<UiView.RewardViewData> rewardViewDataList = new ArrayList<>();

                            // getJSONArray throws if "rewards" is absent, so that case ends in the
                            // JSONException branch with code 196613.
                            JSONArray rewardsArray = jsonObject.getJSONArray("rewards");
                            for (int i = 0; i < rewardsArray.length(); i++) {
                                // The variable is reused for each element, since the outer object
                                // is no longer needed once resultCode has been read.
                                jsonObject = rewardsArray.getJSONObject(i);

                                // Fields absent from an element stay null in the RewardViewData
                                // rather than becoming empty strings.
                                String rewardTitle = jsonObject.optString("rewardTitle", null);
                                String gameName = jsonObject.optString("gameName", null);
                                String rewardCode = jsonObject.optString("rewardCode", null);
                                String rewardImageUrl = jsonObject.optString("rewardImageUrl", null);
                                UiView.RewardViewData rewardViewData = new UiView.RewardViewData(rewardCode, gameName, rewardTitle, rewardImageUrl);
                                rewardViewDataList.add(rewardViewData);
                            }

                            if (listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The successful HTTP Result is passed through unchanged
                                        // together with the parsed list.
                                        listener.onReceived(result, rewardViewDataList);
                                    }
                                });
                            }
                            return;
                        }

                        //resultCpde 0 아님. 서버 내부 오류
                        if (listener != null) {
                            // Any other resultCode maps to 65538 with the code in the message; for
                            // example, 5 gives "Achievement Server error. errorCode : 5".
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Result result = new Result(65538, "Achievement Server error. errorCode : " + resultCode);
                                    listener.onReceived(result, new ArrayList<UiView.RewardViewData>());
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            // A final copy lets the anonymous Runnable capture the exception.
                            final JSONException finalJsonException = e;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Result result = new Result(196613, finalJsonException.getMessage());
                                    listener.onReceived(result, new ArrayList<UiView.RewardViewData>());
                                }
                            });
                        }
                    }
                } else {
                    // On an HTTP failure, the transport Result is forwarded as is with an empty
                    // list.
                    if (null != listener) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onReceived(result, new ArrayList<UiView.RewardViewData>());
                            }
                        });
                    }
                }
            }
        };

        // The base URL comes from the session's "achievementViewUrl" entry, and UiViewNetwork
        // builds the query.
        String url = SessionImpl.getInstance().getUrl("achievementViewUrl");
        String gamecode = Configuration.getGameCode();
        UiViewNetwork.requestRewardItemWebView(url, gamecode, rewardCodeList, requestListener);
    }

    /**
     *
     * @param rewardCodeList rewardCode
     * @param listener Callback
     */
    public void showRewardView(List<String> rewardCodeList, final UiView.ShowViewListener listener) {
        // The counters are reset before the request so that this call's onOpened and onClosed
        // tracking starts at zero.
        isrewardDialogFirstOpen = false;
        rewardDialogCloseCount = 0;

        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            String errMessage = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, errMessage);
            // Unlike the later failure paths, onFailed runs on the calling thread here.
            if (listener != null)
                listener.onFailed();
            return;
        }

        // Past its session check, requestRewardItemWebView posts results through runOnUiThread, so
        // the dialogs below are created on the UI thread.
        UiView.RequestRewardViewDataListener requestRewardViewDataListener = new UiView.RequestRewardViewDataListener() {
            @Override
            public void onReceived(Result result, final List<UiView.RewardViewData> rewardViewDataList) {
                if (result.isSuccess()) {
                    // A success with no items, such as a NO_DATA reply, counts as a failure
                    // because there is nothing to show.
                    if (rewardViewDataList == null || rewardViewDataList.size() == 0) {
                        if (listener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed();
                                }
                            });
                        }
                        return;
                    }

                    // Captured for the dismiss check; with 3 rewards, for example, onClosed fires
                    // only on the third dismissal.
                    final int rewardViewDataSize = rewardViewDataList.size();
                    for (UiView.RewardViewData data : rewardViewDataList) {
                        // Each reward gets its own dialog, and all of them are shown in the same
                        // loop without waiting for the previous one to close.
                        RewardDialog rewardDialog = new RewardDialog(activity, data);
                        rewardDialog.show();

                        if (!isrewardDialogFirstOpen) {
                            isrewardDialogFirstOpen = true;

                            if (listener != null)
                                listener.onOpened();
                        }

                        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ++rewardDialogCloseCount;
                                if (rewardViewDataSize == rewardDialogCloseCount) {
                                    if (listener != null) {
                                        listener.onClosed();
                                    }
                                }

                            }
                        });
                    }
                } else {
                    // Every non-success Result becomes onFailed, so the error code and message are
                    // not passed to this listener.
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed();
                            }
                        });
                    }
                }

            }
        };

        requestRewardItemWebView(rewardCodeList, requestRewardViewDataListener);

    }

    /**
     * Puts the session's id for the channel under that channel's code; an empty or missing id is
     * stored as an empty string so that the key is still present. A JSONException is printed and
     * the key is left out.
     */
    private void makeChannelUserIDJsonObject(JSONObject jsonObject, Channel channel) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String channelID = sessionImpl.getChannelID(channel);

        try {
            if (TextUtils.isEmpty(channelID)) {
                jsonObject.put(channel.getChannelCode(), new String());
            } else {
                jsonObject.put(channel.getChannelCode(), channelID);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one object with a key for each of the six channels listed and returns it as a JSON
     * string; the verbose log prints the ids.
     */
    private String getChanneluserIDJsonString() {
        JSONObject jsonObject = new JSONObject();
        makeChannelUserIDJsonObject(jsonObject, Channel.AppleGameCenter);
        makeChannelUserIDJsonObject(jsonObject, Channel.EveryZalvovan);
        makeChannelUserIDJsonObject(jsonObject, Channel.Facebook);
        makeChannelUserIDJsonObject(jsonObject, Channel.Kakao);
        makeChannelUserIDJsonObject(jsonObject, Channel.GooglePlus);
        makeChannelUserIDJsonObject(jsonObject, Channel.Naver);
        Log.v(TAG, "getChanneluserIDJsonString : " + jsonObject);
        return jsonObject.toString();
    }

    /**
     * Stores the cookies for the free-charge base URL through CookieHelper; channelingCode is
     * fixed at "100", and NS_Lang is the default locale's toString, such as "en_US".
     */
    private void setFreeChargeCookie(Context context, String url) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Map<String, String> cookieMap = new HashMap<String, String>();

        cookieMap.put("channelingCode", "100");
        cookieMap.put("gameCode", Configuration.getGameCode());
        cookieMap.put("marketType", Configuration.getMarket());
        cookieMap.put("countryCode", sessionImpl.getCountryCode());
        cookieMap.put("PlayerID", sessionImpl.getPlayerID());
        cookieMap.put("channelUserID", getChanneluserIDJsonString());
        cookieMap.put("NS_Lang", Locale.getDefault().toString());

        CookieHelper.setCookies(context, url, cookieMap);
    }

    /**
     * Dismisses only the most recent free-charge dialog, and only if one has been created.
     */
    public void onDestroy() {
        if (freeChargeDialog != null)
            freeChargeDialog.dismiss();
    }

    /**
     * A null activity reports onFailed on the calling thread; otherwise all dialog work runs on
     * the UI thread.
     */
    public void showFreeCharge(final Activity activity, final UiView.ShowViewListener showViewListener) {
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (showViewListener != null)
                showViewListener.onFailed();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionImpl sessionImpl = SessionImpl.getInstance();
                String baseUrl = sessionImpl.getUrl("freeChargeUrl");
                // The cookies are stored before the dialog is built so that they are in place when
                // it loads the page under the base URL.
                setFreeChargeCookie(activity.getApplicationContext(), baseUrl);
                String url = String.format("%s/%s/freecharge", baseUrl, FREE_CHARGE_VERSION);
                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");
                int theme = Utils.getTheme(activity.getApplicationContext());
                // A theme value of 0 falls back to the translucent full-screen no-title theme.
                if (theme == 0)
                    theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                freeChargeDialog = new FreeChargeDialog(activity, theme, url, gameInfoUrl, showViewListener);
                // On dismissal, the close is logged and then onClosed is called.
                freeChargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ZalvovanLog.closeFreeChargeView();
                        if (showViewListener != null) {
                            showViewListener.onClosed();
                        }
                    }
                });
                // Showing happens before the open is logged and before onOpened is called.
                freeChargeDialog.show();
                ZalvovanLog.showFreeChargeView();
                if (showViewListener != null) {
                    showViewListener.onOpened();
                }
            }
        });

    }
}
