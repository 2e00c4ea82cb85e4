/*
 * Checks that AGTSocial.Init and AGTMultiplaying.Init return true on a first call and again on a
 * repeated one.
 */
package com.nordanix.plugins.glucn.AGlucnTools;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialAndMultiplayingTest {

    @Test
    public void initAnswersTrueOnFirstAndRepeatedCall() {
        assertTrue(AGTSocial.Init());
        assertTrue(AGTSocial.Init());
        assertTrue(AGTMultiplaying.Init());
        assertTrue(AGTMultiplaying.Init());
    }
}
