package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /** A configuration first built with no context keeps its defaults and answers later calls. */
    @Test
    public void firstUseWithoutContextLeavesConfigurationUsable() {
        // Logging is off by default.
        assertFalse(Configuration.getUseLog());
        Configuration.setZone("dev");
        assertEquals("dev", Configuration.getZone());
        // The 15-second timeout default is kept after setZone.
        assertEquals(15, Configuration.getHttpTimeOutSec());
    }
}
