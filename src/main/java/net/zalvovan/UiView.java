/*
 * Public entry points for showing the SDK's notice, promotion, coupon, customer-support, review,
 * exit, free-charge and reward screens. Each method reads the Activity from the shared SessionImpl
 * singleton and gives up early when it is null, and some also check location or login state first.
 * Each caller listener is then wrapped so callbacks from the PopupImpl, CouponImpl,
 * CustomerSupportImpl or UiViewImpl singleton are logged and posted to the Activity's UI thread. A
 * session must be created before any of these calls do more than report failure. RewardViewData
 * and RequestRewardViewDataListener carry reward details back to callers.
 */
package net.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.coupon.impl.CouponImpl;
import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.popup.impl.PopupImpl;
import net.zalvovan.uiview.UiViewImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class UiView {

    /**
     * Notice locations; showNoticeView accepts only these two values and rejects every other int.
     */
    public static final int LOC_NOTICE_INTRO = 1;
	public static final int LOC_NOTICE_INGAME = 2;

	/**
	 * Promotion locations reuse the values 1 to 3 but are separate from the notice constants;
	 * showPromotionView checks only that a location is not below LOC_PROMOTION_MAIN.
	 */
	public static final int LOC_PROMOTION_MAIN = 1;
	public static final int LOC_PROMOTION_EVENT = 2;

	public static final int LOC_PROMOTION_ETC = 3;

    public static final String CURRENT_WINDOW_URL = "http://[selfLink]";
    public static final String USER_ID_URL = "http://[userIdLink]";

	/**
	 * Read only inside showExitView's confirm callback. While true, confirming finishes the
	 * Activity and ends the process. Being public, static and mutable, it must be set before the
	 * user confirms to take effect.
	 */
	public static boolean isExitViewProcessKill = true;

    /**
     * Pairs each customer-support page with a fixed number from 0 to 4 and a string name, read
     * through the getters; showCustomerSupportView passes the chosen constant through unchanged.
     */
    public enum CustomerSupportPage {
    	Home(0, "home"),
		FAQ(1, "faq"),
		Inquiry(2, "consult"),
		Guide(3, "guide"),
		InquiryHistory(4, "myList");
    	
    	private int value;
    	private String pageName;
    	
    	private CustomerSupportPage(int value, String pageName) {
    		this.value = value;
    		this.pageName = pageName;
		}
    	
    	public int getValue() {
    		return value;
    	}
    	
    	public String getPageName() {
    		return pageName;
    	}
	}

    /**
     * Callback set shared by the show methods. Through the wrappers in this class, each callback
     * reaches the caller on the Activity's UI thread, except the early failure when no Activity
     * exists.
     */
    public interface ShowViewListener {
    	void onRewarded();
    	void onOpened();
    	void onFailed();
    	void onClosed();
    }

    /**
     * Fully qualified class name, used as the tag for every log line in this class.
     */
    static final String TAG = UiView.class.getName();

	/**
	 * Checks the session Activity and the location, then hands a UI-thread wrapper to
	 * PopupImpl.showNotice. Every failure path calls onFailed at most once and returns without
	 * showing anything.
	 */
	public static void showNoticeView(final int location, final ShowViewListener listener) {
		Log.APICalled("void UiView.showNoticeView()");
		Log.d(TAG, "Parameters. location : " + location + ", listener : " + listener);

		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		// With no Activity there is nothing to post to, so onFailed runs right away on the
		// caller's thread, after the callback log line.
		if (activity == null) {
			final String message =
					"Session is not created. call API\nboolean Session.createSession(Activity activity)";

			Log.e(TAG, message);

			Log.APICallback("void UiView.showNoticeView()");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		// Only 1 or 2 pass. For example, location 3 logs an error and posts onFailed to the UI
		// thread, and PopupImpl is never called.
		if (location != LOC_NOTICE_INTRO && location != LOC_NOTICE_INGAME) {
			Log.e(TAG, "Invalid param location is wrong. location : " + location);

			Log.APICallback("void UiView.showNoticeView()");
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

		// Forwards each callback to the caller's listener on the UI thread
		ShowViewListener listenerWrap = new ShowViewListener() {
			@Override
			public void onRewarded() {
				Log.d(TAG, "showNoticeView_callback onRewarded");

				Log.APICallback("void UiView.showNoticeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
			}

			@Override
			public void onOpened() {
				Log.d(TAG, "showNoticeView_callback onOpened");

				Log.APICallback("void UiView.showNoticeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showNoticeView_callback onFailed");

				Log.APICallback("void UiView.showNoticeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showNoticeView_callback onClosed");

				Log.APICallback("void UiView.showNoticeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		// The wrapper, not the caller's listener, is handed over, so each callback PopupImpl
		// raises is logged and re-posted to the UI thread whatever thread raises it.
		PopupImpl.getInstance().showNotice(location, null, listenerWrap, false);
	}

	/**
	 * Overload that forwards location and listener to the two-argument form and drops the flag.
	 */
	public static void showPromotionView(final int location, final boolean isFullScreen, final ShowViewListener listener) {
		// isFullScreen is ignored
		showPromotionView(location, listener);
	}

	/**
	 * Same flow as showNoticeView, but the wrapper goes to PopupImpl.showWebView. On the
	 * no-Activity path no callback log line is written before onFailed.
	 */
	public static void showPromotionView(final int location, final ShowViewListener listener) {
		Log.APICalled("void UiView.showPromotionView()");
		Log.d(TAG, "Parameters. location : " + location + ", listener : " + listener);

		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		// onFailed is called synchronously on the caller's thread here, since there is no Activity
		// to post through.
		if (activity == null) {
			final String message =
					"Session is not created. call API\nboolean Session.createSession(Activity activity)";

			Log.e(TAG, message);

			if (listener == null)
				return;

			listener.onFailed();

			return;
		}

        // Only a lower bound is enforced. For example, 0 or -1 fail on the UI thread, while 3, or
        // any larger value, goes on to PopupImpl unchecked.
        if (location < LOC_PROMOTION_MAIN) {
            Log.e(TAG, "Invalid param location is wrong : " + location);

			if (listener == null)
				return;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onFailed();
				}
			});

            return;
        }

        ShowViewListener listenerWrap = new ShowViewListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "showPromotionView_callback onRewarded");

                Log.APICallback("void UiView.showPromotionView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
            }

            @Override
            public void onOpened() {
                Log.d(TAG, "showPromotionView_callback onOpened");

                Log.APICallback("void UiView.showPromotionView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showPromotionView_callback onFailed");

				Log.APICallback("void UiView.showPromotionView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showPromotionView_callback onClosed");

				Log.APICallback("void UiView.showPromotionView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		// Every accepted location is shown with the literal true and false passed along with it.
		PopupImpl.getInstance().showWebView(location, true, listenerWrap, false);
	}

    /**
     * Shows the coupon screen only for a logged-in session, meaning one with an Activity and a
     * non-empty game token. Otherwise it reports onFailed and returns.
     */
    public static void showCouponView(final ShowViewListener listener) {
        Log.APICalled("void UiView.showCouponView()");
        Log.d(TAG, "Parameters. listener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            String message =
                "Session is not created. call API\nboolean Session.createSession(Activity activity)";

            Log.e(TAG, message);

			if (listener == null)
				return;

			listener.onFailed();

            return;
		}

		// TextUtils.isEmpty treats null and "" alike, so a session with either token value fails
		// here, with onFailed posted to the UI thread.
		String gameToken = session.getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");

			if (listener == null)
				return;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onFailed();
				}
			});

            return;
		}

		ShowViewListener listenerWrap = new ShowViewListener() {
			@Override
			public void onRewarded() {
				Log.d(TAG, "showCouponView_callback onRewarded");

				Log.APICallback("void UiView.showCouponView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
			}

			@Override
			public void onOpened() {
				Log.d(TAG, "showCouponView_callback onOpened");

				Log.APICallback("void UiView.showCouponView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showCouponView_callback onFailed");

				Log.APICallback("void UiView.showCouponView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showCouponView_callback onClosed");

				Log.APICallback("void UiView.showCouponView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		// A fresh map is built on each call with the single entry titleBar set to "Coupon", and
		// passed with the Activity to CouponImpl.
		Map<String, String> params = new HashMap<String, String>();
		params.put("titleBar", "Coupon");
		CouponImpl.getInstance().show(activity, params, listenerWrap);
    }

    /**
     * Needs only a session Activity, and no game token is checked. The wrapped listener and the
     * resolved page go to CustomerSupportImpl.showConsult.
     */
    public static void showCustomerSupportView(final CustomerSupportPage page, final ShowViewListener listener) {
        Log.APICalled("void UiView.showCustomerSupportView()");
        Log.d(TAG, "Parameters. page : " + page + ", listener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            String message =
                "Session is not created. call API\nboolean Session.createSession(Activity activity)";

            Log.e(TAG, message);

			if (listener == null)
				return;

			listener.onFailed();

            return;
        }

		CustomerSupportPage target = page;
		// A null page is not an error: it is logged as a warning and replaced by Home, so
		// showConsult always receives a non-null page.
		if (target == null) {
			Log.w(TAG, "page is null. set Home");

			target = CustomerSupportPage.Home;
		}

		ShowViewListener listenerWrap = new ShowViewListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "showCustomerSupportView_callback onRewarded");

                Log.APICallback("void UiView.showCustomerSupportView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
			}

			@Override
			public void onOpened() {
				Log.d(TAG, "showCustomerSupportView_callback onOpened");

				Log.APICallback("void UiView.showCustomerSupportView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showCustomerSupportView_callback onFailed");

				Log.APICallback("void UiView.showCustomerSupportView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showCustomerSupportView_callback onClosed");

				Log.APICallback("void UiView.showCustomerSupportView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		CustomerSupportImpl.getInstance().showConsult(activity, target, listenerWrap);
    }

    /**
     * Same gating as showCouponView, needing an Activity and a non-empty game token. Here the
     * callback log line is also written on both early-failure paths before onFailed.
     */
    public static void showGameReviewView(final ShowViewListener listener) {
        Log.APICalled("void UiView.showGameReviewView()");
        Log.d(TAG, "Parameters. listener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            String message =
                "Session is not created. call API\nboolean Session.createSession(Activity activity)";

            Log.e(TAG, message);

            Log.APICallback("void UiView.showGameReviewView()");

			if (listener == null)
				return;

			listener.onFailed();

            return;
        }

		String gameToken = session.getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");

            Log.APICallback("void UiView.showGameReviewView()");

			if (listener == null)
				return;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onFailed();
				}
			});

            return;
		}

		// The wrapper logs each event under showGameReviewView and forwards it on the UI thread,
		// and null listeners are tolerated.
		ShowViewListener listenerWrap = new ShowViewListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "showGameReviewView_callback onRewarded");

                Log.APICallback("void UiView.showGameReviewView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
			}

			@Override
			public void onOpened() {
				Log.d(TAG, "showGameReviewView_callback onOpened");

				Log.APICallback("void UiView.showGameReviewView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showGameReviewView_callback onFailed");

				Log.APICallback("void UiView.showGameReviewView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showGameReviewView_callback onClosed");

				Log.APICallback("void UiView.showGameReviewView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		// Unlike the other customer-support call, no page is passed; only the Activity and wrapper
		// go to showReview.
		CustomerSupportImpl.getInstance().showReview(activity, listenerWrap);
    }

	/**
	 * Takes no listener, so the outcome is reported only through GmEvent activity events. Without
	 * a session Activity it just logs and returns, with no event sent.
	 */
	public static void showExitView(final String gameLinkUrl) {
        Log.APICalled("void UiView.showExitView()");
        Log.d(TAG, "Parameters. gameLinkUrl : " + gameLinkUrl);

        SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			String message =
					"Session is not created. call API\nboolean Session.createSession(Activity activity)";

			Log.e(TAG, message);

			return;
		}

		PopupImpl.getInstance().showExit(gameLinkUrl, new PopupImpl.OnExitListener() {
			@Override
			public void onOk() {
				// When the flag is set, System.exit(0) does not return, so the EXITED event below
				// is only sent when the flag is false.
				if (isExitViewProcessKill) {
					activity.finish();
					System.exit(0);
				}

				GmEvent.notifyActivityEvent(activity, GmEvent.ACTIVITY_EVENT_EXITED);
			}

			@Override
			public void onCancel() {
				// Cancelling leaves the Activity running and only sends the CANCELED event.
				GmEvent.notifyActivityEvent(activity, GmEvent.ACTIVITY_EVENT_CANCELED);
			}
		});
    }

    /**
     * Needs only a session Activity, with no game-token check, unlike coupon and review. Callbacks
     * from UiViewImpl.showFreeCharge come back through the UI-thread wrapper.
     */
    public static void showFreeChargeView(final ShowViewListener listener) {
        Log.APICalled("void UiView.showFreeChargeView()");
        Log.d(TAG, "Parameters. listener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            String message =
                "Session is not created. call API\nboolean Session.createSession(Activity activity)";

            Log.e(TAG, message);

            Log.APICallback("void UiView.showFreeChargeView()");

			if (listener == null)
				return;

			// Synchronous onFailed on the caller's thread, after the callback log line.
			listener.onFailed();

            return;
        }

		ShowViewListener listenerWrap = new ShowViewListener() {
			@Override
			public void onRewarded() {
				Log.d(TAG, "showFreeChargeView_callback onRewarded");

				Log.APICallback("void UiView.showFreeChargeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
			}

			@Override
			public void onOpened() {
				Log.d(TAG, "showFreeChargeView_callback onOpened");

				Log.APICallback("void UiView.showFreeChargeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showFreeChargeView_callback onFailed");

				Log.APICallback("void UiView.showFreeChargeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showFreeChargeView_callback onClosed");

				Log.APICallback("void UiView.showFreeChargeView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		UiViewImpl.getInstance().showFreeCharge(activity, listenerWrap);
    }

    /**
     * Plain holder for one reward's code, game name, description and item image URL, built by
     * callers or received in reqeustRewardViewData's result list.
     */
    public static class RewardViewData {
        private String rewardCode;
    	private String gameName;
    	private String rewardDescription;
    	private String itemImageUrl;

    	/**
    	 * Every field starts as a new empty string, so getters on a default instance return ""
    	 * rather than null.
    	 */
    	public RewardViewData() {
    		rewardCode = new String();
    		gameName = new String();
    		rewardDescription = new String();
    		itemImageUrl = new String();
    	}

    	/**
    	 * Stores the arguments as given; nulls are kept and show as "null" in toString.
    	 */
    	public RewardViewData(String rewardCode, String gameName, String rewardDescription, String itemImageUrl) {
            this.rewardCode = rewardCode;
    		this.gameName = gameName;
    		this.rewardDescription = rewardDescription;
    		this.itemImageUrl = itemImageUrl;
    	}

        public String getRewardCode() {
            return rewardCode;
        }

        public void setRewardCode(String rewardCode) {
            this.rewardCode = rewardCode;
        }

    	public String getGameName() {
    		return gameName;
    	}

    	public void setGameName(String gameName) {
    		this.gameName = gameName;
    	}

    	public String getRewardDescription() {
    		return rewardDescription;
    	}

    	public void setRewardDescription(String rewardDescription) {
    		this.rewardDescription = rewardDescription;
    	}

    	public String getItemImageUrl() {
    		return itemImageUrl;
    	}

    	public void setItemImageUrl(String itemImageUrl) {
    		this.itemImageUrl = itemImageUrl;
    	}

    	/**
    	 * Builds a single-line form such as RewardViewData{rewardCode=A1, gameName=G,
    	 * rewardDescription=D, itemImageUrl=U}.
    	 */
    	@Override
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("RewardViewData{rewardCode=");
            stringBuffer.append(rewardCode);
            stringBuffer.append(", gameName=");
            stringBuffer.append(gameName);
            stringBuffer.append(", rewardDescription=");
            stringBuffer.append(rewardDescription);
            stringBuffer.append(", itemImageUrl=");
            stringBuffer.append(itemImageUrl);
            stringBuffer.append("}");

            return stringBuffer.toString();
        }

    	/**
    	 * Puts the four fields under keys matching their names. With Android's org.json, putting a
    	 * null value removes that key, so null fields are left out. A JSONException is printed,
    	 * and the object built so far is still returned.
    	 */
    	public JSONObject toJsonObject() {
    		JSONObject jsonObject = new JSONObject();

    		try {
                jsonObject.put("rewardCode", this.rewardCode);
                jsonObject.put("gameName", this.gameName);
    			jsonObject.put("rewardDescription", this.rewardDescription);
    			jsonObject.put("itemImageUrl", this.itemImageUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

    		return jsonObject;
        }
    }

    /**
     * Receives the request outcome as a Result plus a list of RewardViewData, which is empty when
     * no Activity exists.
     */
    public interface RequestRewardViewDataListener {
        void onReceived(Result result, List<RewardViewData> rewardViewDataList);
    }

    /**
     * Asks UiViewImpl for reward details for the given codes and passes the Result and list back
     * through the UI-thread wrapper. The codes list is forwarded unchanged, without checks for
     * null or empty.
     */
    public static void reqeustRewardViewData(final List<String> rewardCodeList, final RequestRewardViewDataListener listener) {
        Log.APICalled("void UiView.reqeustRewardViewData()");
        Log.d(TAG, "Parameters. rewardCodeList : " + rewardCodeList + ", listener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            String message =
                "Session is not created. call API\nboolean Session.createSession(Activity activity)";

            Log.e(TAG, message);

            Log.APICallback("void UiView.reqeustRewardViewData()");

			// With a null listener there is nothing to report, so the call just returns after
			// logging.
			if (listener == null)
				return;

			// Without an Activity, the caller gets a fixed error code with the text "Activity is
			// null" and a new empty list, synchronously on the calling thread.
			Result result = new Result(196610, "Activity is null");
            List<RewardViewData> rewardViewDataList = new ArrayList<RewardViewData>();
            listener.onReceived(result, rewardViewDataList);

            return;
        }

        // Logs the result and list, then re-posts both unchanged to the caller on the UI thread.
        // The log tag text names showRewardView, not this method.
        RequestRewardViewDataListener listenerWrap = new RequestRewardViewDataListener() {
			@Override
			public void onReceived(final Result result, final List<RewardViewData> rewardViewDataList) {
				Log.d(TAG, "showRewardView_callback " + result + ", rewardViewDataList : " + rewardViewDataList);

				Log.APICallback("void UiView.reqeustRewardViewData()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onReceived(result, rewardViewDataList);
					}
				});
			}
		};

		UiViewImpl.getInstance().requestRewardItemWebView(rewardCodeList, listenerWrap);
    }

    /**
     * Shows the reward screen for the given codes through UiViewImpl. Like showFreeChargeView, it
     * checks only for a session Activity, and the code list is passed on unchecked.
     */
    public static void showRewardView(final List<String> rewardCodeList, final ShowViewListener listener) {
        Log.APICalled("void UiView.showRewardView()");
        Log.d(TAG, "Parameters. rewardCodeList : " + rewardCodeList + ", listener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            String message =
                "Session is not created. call API\nboolean Session.createSession(Activity activity)";

            Log.e(TAG, message);

            Log.APICallback("void UiView.showRewardView()");

			if (listener == null)
				return;

			// No Activity means onFailed runs synchronously on the caller's thread, after the
			// callback log line.
			listener.onFailed();

            return;
        }

		ShowViewListener listenerWrap = new ShowViewListener() {
			@Override
			public void onRewarded() {
				Log.d(TAG, "showRewardView_callback onRewarded");

				Log.APICallback("void UiView.showRewardView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRewarded();
					}
				});
			}

			@Override
			public void onOpened() {
				Log.d(TAG, "showRewardView_callback onOpened");

				Log.APICallback("void UiView.showRewardView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onOpened();
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "showRewardView_callback onFailed");

				Log.APICallback("void UiView.showRewardView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailed();
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "showRewardView_callback onClosed");

				Log.APICallback("void UiView.showRewardView()");

				if (listener == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClosed();
					}
				});
			}
		};

		// The wrapper, not the caller's listener, goes to UiViewImpl, so all four callbacks are
		// logged and reach the caller on the UI thread.
		UiViewImpl.getInstance().showRewardView(rewardCodeList, listenerWrap);
    }
}
