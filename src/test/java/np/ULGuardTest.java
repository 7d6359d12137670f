/*
 * Asserts that ULGuard.check accepts the Robolectric application as set up, then rejects it once
 * the debuggable flag is set.
 */
package np;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ULGuardTest {
    @Test
    public void refusesADebuggableBuild() {
        assertTrue(ULGuard.check(RuntimeEnvironment.getApplication()));
        // The flag is OR-ed into the live ApplicationInfo, so its other bits stay set and the
        // change holds for the following check.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(ULGuard.check(RuntimeEnvironment.getApplication()));
    }
}
