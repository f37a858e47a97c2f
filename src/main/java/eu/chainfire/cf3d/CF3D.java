package eu.chainfire.cf3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Hands the night mode to the driver, which reads the mode in force from the file "nightmode" in
 * the folder that also holds its plug-ins and shaders.
 */
public class CF3D {
    public static void setNightMode(String mode) {
        File file = new File("/data/data/eu.chainfire.cf3d/files/nightmode");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(mode.getBytes());
            } finally {
                out.close();
            }
            file.setReadable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabled becomes always, any other mode becomes disabled.
     */
    public static void toggleNightMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mode = NightMode.MODE_DISABLED;
        if (prefs.getString(NightMode.PREF_MODE, NightMode.PREF_MODE_DEFAULT).equals(NightMode.MODE_DISABLED)) {
            mode = NightMode.MODE_ALWAYS;
        }
        prefs.edit().putString(NightMode.PREF_MODE, mode).commit();
        setNightMode(mode);
    }

    public static void afterRestore(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setNightMode(prefs.getString(NightMode.PREF_MODE, NightMode.PREF_MODE_DEFAULT));
    }
}
