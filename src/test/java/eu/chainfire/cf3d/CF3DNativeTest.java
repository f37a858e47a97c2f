/*
 * Loads the native library twice, so a repeated load must not fail. Then it checks that each EGL
 * and GLES query returns a number within the asserted bounds.
 */
package eu.chainfire.cf3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mesa's software EGL answers for the phone's GPU driver. */
public class CF3DNativeTest {
    @Test
    public void readsDriverVersions() {
        CF3DNative.loadLibrary();
        CF3DNative.loadLibrary();
        assertTrue(CF3DNative.getEGLVersion("eu.chainfire.cf3d") >= 14);
        assertTrue(CF3DNative.getEGLMaxMSAA() > 0);
        assertEquals(11, CF3DNative.getGLESv1Version());
        assertTrue(CF3DNative.getGLESv2Version() >= 20);
    }
}
