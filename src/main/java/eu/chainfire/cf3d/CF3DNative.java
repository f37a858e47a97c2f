/*
 * Loads the CF3DNative library once, guarded by libraryLoaded, and declares its native queries; a
 * native call made before loadLibrary throws UnsatisfiedLinkError.
 */
package eu.chainfire.cf3d;

public class CF3DNative {
    public static boolean libraryLoaded = false;

    /**
     * Loads CF3DNative Native Library. If already loaded, does nothing.
     */
    public static void loadLibrary() {
        if (!libraryLoaded) {
            System.loadLibrary("CF3DNative");
            libraryLoaded = true;
        }
    }
    
    public static native int getEGLVersion(String pack);
    
    public static native int getEGLMaxMSAA();

    public static native int getGLESv1Version();

    public static native int getGLESv2Version();

}
