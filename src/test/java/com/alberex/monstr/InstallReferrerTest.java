/*
 * Delivers an install-referrer broadcast to the app's receiver and checks that the Adjust SDK gets
 * the raw referrer and that the ad key is saved. At the next start, that key goes out in logs 1/1
 * and 1/2 and in an attribution request carrying the game code and player ID, after which the
 * saved key is cleared.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;

import java.util.Map;

import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test
    public void theReferrersAdKeyGoesOutWithInstallLaunchAndAttributionAtTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // URL-encoded: once decoded it reads utm_source=ads&adKey=1234, from which the ad key 1234
        // is taken.
        String referrer = "utm_source%3Dads%26adKey%3D1234";
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClassName(context, InstallReceiver.class.getName()).putExtra("referrer", referrer));
        // Runs the main looper so the broadcast reaches the receiver before the checks.
        App.idle();
        assertEquals(referrer, Adjust.referrer);
        assertEquals("1234", SessionDataManager.getAdKey(context));

        App.start();
        App.setZone();
        // The key is saved as the string "1234" but appears in the logs as the number 1234.
        assertEquals(1234, PlatformLogTest.await(1, 1).getInt("AdKey"));
        assertEquals(1234, PlatformLogTest.await(1, 2).getInt("AdKey"));
        // Clearing happens after the attribution request completes asynchronously, so the test
        // waits for it instead of checking once.
        App.await(() -> SessionDataManager.getAdKey(context) == null);
        Map<String, String> attribution = App.server.getAttributions().get(0);
        assertEquals("1234", attribution.get("adKey"));
        assertEquals("monstertr", attribution.get("gameCode"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), attribution.get("channelUserId"));
    }
}
