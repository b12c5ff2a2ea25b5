/*
 * Forwards Unity requests to Google Play Games services through the client returned by
 * GooglePlus.getGoogleAPIClient(), and the static initializer registers the class with
 * Common.addActivityHandler. Score, achievement, event and screen calls post a Runnable to
 * Common.getHandler() that acts only when isConnected() is true and swallows any exception. Quest
 * tracking shares questsSet: onConnectToChannel registers a completion listener and loads a
 * baseline of quest ids, showQuests sets isQuestsOpened, and the next onResume reloads the quests
 * so that checkQuestsResultCallback can show popups for ids missing from the baseline. A completed
 * quest has its current milestone claimed, and a successful claim is reported to Unity as
 * OnQuestCompleted.
 */
package com.cynovia.unityplugins;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;

import net.zalvovan.GooglePlus;

public class UnityPluginGooglePlus
{
    /**
     * One request code is shared by the achievements, leaderboards and quests screens, so their
     * results cannot be told apart by code.
     */
    private static int RC_UNUSED = 5001;
    /**
     * Set by showQuests and consumed by the next onResume, so only the first resume after opening
     * the quests screen triggers a reload.
     */
    private static boolean isQuestsOpened = false;
    /**
     * Holds the quest ids from the last successful load and serves as the baseline for detecting
     * new quests.
     */
    private static HashSet<String> questsSet = new HashSet<String>();
    static
    {
        Log.Print("UnityPluginGooglePlus");
        Log.Print("Created UnityPluginGooglePlus.");
        Common.addActivityHandler(UnityPluginGooglePlus.class);
    }

    static public void create()
    {
    }

    static public void init()
    {
        Log.Print("init UnityPluginGooglePlus.");
    }

    static public void onResume()
    {
        Log.Print("UnityPluginGooglePlus  onResume");
        if(isQuestsOpened)
        {
            // The flag is cleared before the load, so a failed or throwing load is not retried on
            // later resumes.
            isQuestsOpened = false;
            try
            {
                // We are returning from the quests page, so refresh the quests
                Log.Print("UnityPluginGooglePlus  Games.Quests.load" );
                int[] acceptableStates = {3};
                // The arguments are client, state filter, sort order and forceReload. Passing true
                // here skips cached data, unlike the baseline load in onConnectToChannel.
                Games.Quests.load(GooglePlus.getGoogleAPIClient(), acceptableStates, 1, true)
                    .setResultCallback(checkQuestsResultCallback);
            }
            catch(Exception e){}
        }
    }

    /**
     * The score is dropped silently when the client is not connected or the call throws; there is
     * no queue or retry.
     */
    static public void reportScore(final String leaderBoardID,final long score)
    {
        Log.Print("UnityPluginGooglePlus  reportScore");
        Common.getHandler().post(new Runnable()
        {
            public void run() 
            {
                try
                {
                    if (isConnected())
                    {
                        Games.Leaderboards.submitScore(GooglePlus.getGoogleAPIClient(), leaderBoardID, score);
                    }
                }
                catch(Exception e){}
            }
        });
    }

    static public void reportAchivement(final String achivementID)
    {
        Log.Print("UnityPluginGooglePlus  reportAchivement");
        Common.getHandler().post(new Runnable()
        {
            public void run() 
            {
                try
                {
                    if (isConnected())
                    {
                        Games.Achievements.unlock(GooglePlus.getGoogleAPIClient(), achivementID);
                    }
                }
                catch(Exception e){}
            }
        });
    }

    static public void reportEvent(final String eventId,final int count)
    {
        Log.Print("reportEvent eventId : " + eventId + " count : " + count);

        Common.getHandler().post(new Runnable()
        {
            public void run() 
            {
                try
                {

                    if (isConnected())
                    {
                        Log.Print("Games.Events.increment eventId : " + eventId + " count : " + count);
                        // count is passed straight through as the increment amount for the event.
                        Games.Events.increment(GooglePlus.getGoogleAPIClient(), eventId, count);
                    }
                }
                catch(Exception e){}
            }
        });
    }

    static public void showAchievements()
    {
        Log.Print("UnityPluginGooglePlus  showAchievements");
        Common.getHandler().post(new Runnable()
        {
            public void run() 
            {
                try
                {
                    if (isConnected())
                    {
                        // Opens the built-in achievements screen; the outcome arrives in the
                        // activity's result handling under RC_UNUSED.
                        UnityPlayer.currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(GooglePlus.getGoogleAPIClient()), RC_UNUSED);
                    }
                }
                catch(Exception e){}
            }
        });
    }
    static public void showLeaderboards()
    {
        Log.Print("UnityPluginGooglePlus  showLeaderboards");
        Common.getHandler().post(new Runnable()
        {
            public void run() 
            {
                try
                {
                    if (isConnected())
                    {
                        UnityPlayer.currentActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(GooglePlus.getGoogleAPIClient()), RC_UNUSED);
                    }
                }
                catch(Exception e){}
            }
        });
    }
    static public void showQuests()
    {
        Log.Print("UnityPluginGooglePlus  showQuests");
        Common.getHandler().post(new Runnable()
        {
            public void run() 
            {
                try
                {
                    if (isConnected())
                    {
                        // The flag is set before launching, so the onResume that follows the
                        // screen closing knows to reload quests.
                        isQuestsOpened = true;
                        Log.Print("UnityPluginGooglePlus  UnityPlayer.currentActivity.startActivityForResult");
                        // The array is the set of quest state codes the quests screen is asked to
                        // list.
                        UnityPlayer.currentActivity.startActivityForResult(Games.Quests.getQuestsIntent(GooglePlus.getGoogleAPIClient(), new int[]{
                                3, 
                                4, 
                                101, 
                                102, 
                                5, 
                                6, 
                                2, 
                                103, 
                                1} ), RC_UNUSED);
                    }
                }
                catch(Exception e){}
            }
        });
    }

//퀘스트
    static QuestUpdateListener questUpdateListener = new QuestUpdateListener() 
    {
        // Claims the quest's current milestone; the outcome is handled by
        // claimMilestoneResultCallback.
        public void onQuestCompleted(final Quest quest) 
        {
            Log.Print("unity plugingoogle plus questUpdateListener  is success: " + quest.toString());
            Games.Quests.claim(GooglePlus.getGoogleAPIClient(), quest.getQuestId(),quest.getCurrentMilestone().getMilestoneId() ).setResultCallback(claimMilestoneResultCallback);
        }
    };

    static ResultCallback<Quests.ClaimMilestoneResult> claimMilestoneResultCallback = new ResultCallback<Quests.ClaimMilestoneResult>()
    {
        public void onResult(Quests.ClaimMilestoneResult result)
        {
            Log.Print("unity plugingoogle plus ClaimMilestoneResult ResultCallback");
            // A failed claim is neither shown nor sent to Unity. On success the game receives the
            // quest id through the same object name that UnityPluginCommon.getCallbackName
            // returns.
            if (result.getStatus().isSuccess())
            {
                Log.Print("unity plugingoogle plus ClaimMilestoneResult  success");
                Games.Quests.showStateChangedPopup(GooglePlus.getGoogleAPIClient(), result.getQuest().getQuestId());
                Log.Print("unity plugingoogle plus onQuestCompleted : " + result.getQuest().getQuestId());
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnQuestCompleted", result.getQuest().getQuestId());
            }
        }
    };
 
    static ResultCallback<Quests.LoadQuestsResult> loadQuestsResultCallback = new ResultCallback<Quests.LoadQuestsResult>() 
    {
        public void onResult(Quests.LoadQuestsResult result)
        {
            Log.Print("unity plugingoogle plus loadQuestsResultCallback  ResultCallback");
            if (result.getStatus().isSuccess())
            {
                Log.Print("unity plugingoogle plus loadQuestsResultCallback  success");
                // Clearing before refilling makes the set mirror only the latest successful load.
                // A failed load leaves the previous baseline in place.
                questsSet.clear();
                for( int i= 0; i < result.getQuests().getCount(); i++)
                {
                    Quest quest = result.getQuests().get(i);
                    Log.Print("unity plugingoogle plus loadQuestsResultCallback questsSet quest.getQuestId() : " + quest.getQuestId() );
                    questsSet.add(quest.getQuestId());
                }
                // Releases the quest buffer; quests read from it must not be used after this
                // point.
                result.getQuests().release();
            }
        }
    };

    /**
     * Compares a fresh load against the old baseline. Example: with questsSet {A}, a load
     * returning {A, B} shows a popup for B only, and questsSet becomes {A, B}.
     */
    static ResultCallback<Quests.LoadQuestsResult> checkQuestsResultCallback = new ResultCallback<Quests.LoadQuestsResult>() 
    {
        public void onResult(Quests.LoadQuestsResult result)
        {
            Log.Print("unity plugingoogle plus checkQuestsResultCallback  ResultCallback");
            if (result.getStatus().isSuccess())
            {
                Log.Print("unity plugingoogle plus checkQuestsResultCallback  success");
                Log.Print("unity plugingoogle plus checkQuestsResultCallback  result.getQuests().getCount(): " + result.getQuests().getCount() );
                int i;
                for( i= 0; i < result.getQuests().getCount(); i++ )
                {
                    Quest quest = result.getQuests().get(i);
                    Log.Print("unity plugingoogle plus checkQuestsResultCallback  quest.getQuestId() : " + quest.getQuestId() );
                    if(!questsSet.contains(quest.getQuestId()))
                    {
                    	Log.Print("unity plugingoogle plus checkQuestsResultCallback  showStateChangedPopup ");
        	            Games.Quests.showStateChangedPopup(GooglePlus.getGoogleAPIClient(),quest.getQuestId());
                    }
                }

                // The set is rebuilt only after the comparison loop, because that loop must test
                // against the previous contents.
                questsSet.clear();
                for( i= 0; i < result.getQuests().getCount(); i++)
                {
                    Quest quest = result.getQuests().get(i);
                    Log.Print("unity plugingoogle plus checkQuestsResultCallback questsSet quest.getQuestId() : " + quest.getQuestId() );
                    questsSet.add(quest.getQuestId());
                }
                result.getQuests().release();
            }
        }
    };

    /**
     * Does nothing unless connected. Loading with forceReload false fills questsSet as the
     * baseline that later onResume checks compare against.
     */
    static public void onConnectToChannel()
    {
        Log.Print("UnityPluginGooglePlus  onConnectToChannel");
        if(isConnected())
        {
            Log.Print("UnityPluginGooglePlus  registerQuestUpdateListener");
            Games.Quests.registerQuestUpdateListener(GooglePlus.getGoogleAPIClient(), questUpdateListener);
            int[] acceptableStates = {3};
            Log.Print("UnityPluginGooglePlus  load");
            Games.Quests.load(GooglePlus.getGoogleAPIClient(),acceptableStates,1,false).setResultCallback(loadQuestsResultCallback);
        }
    }
    static public void onDisconnectFromChannel()
    {
        Log.Print("UnityPluginGooglePlus  onDisconnectFromChannel");
        if(isConnected())
            Games.Quests.unregisterQuestUpdateListener(GooglePlus.getGoogleAPIClient());
    }
    /**
     * Returns false when the client is null or the check throws, and logs every call. Every posted
     * Runnable in this class uses it as its guard.
     */
    static public boolean isConnected()
    {
        boolean hasConnect = false;
        Log.Print("UnityPluginGooglePlus  isConnected");
        try
        {
            if(GooglePlus.getGoogleAPIClient() != null)
            {
                hasConnect = GooglePlus.getGoogleAPIClient().isConnected();
            }
        }
        catch(Exception e){}
        return hasConnect;
    }
}
