/*
 * Builds home-screen shortcut intents that start ToggleActivity with the SHORTCUT_EXECUTE action.
 * Launched as an activity, it hands the shortcut back to its caller with setResult and finishes at
 * once; createToggleShortcut with install true instead broadcasts it with the launcher's
 * INSTALL_SHORTCUT action. setupShortcut wraps the target intent, a title and an icon resource in
 * the launcher intent's extras.
 */
package eu.chainfire.cf3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class LauncherShortcuts extends Activity {
    public static final String NIGHTMODE_TOGGLE             = "eu.chainfire.cf3d.SHORTCUT_TOGGLE";
    public static final String NIGHTMODE_SHORTCUT_EXECUTE   = "eu.chainfire.cf3d.SHORTCUT_EXECUTE";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        createToggleShortcut(this, false);
        
        finish();
    }
    
    public static Intent createToggleShortcut(Activity ctx, boolean install) {
        Intent launcherIntent = setupShortcut(ctx, NIGHTMODE_TOGGLE, "切换夜间模式", R.drawable.icon_sleep);
        
        if (!install) {
            ctx.setResult(RESULT_OK, launcherIntent);
        } else {
            launcherIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            ctx.sendBroadcast(launcherIntent);
        }
                
        return launcherIntent;
    }
    
    public static Intent setupShortcut(Context ctx, String what, String title, int icon) {
        return setupShortcut(ctx, what, title, icon, NIGHTMODE_SHORTCUT_EXECUTE, "eu.chainfire.cf3d.ToggleActivity");        
    }
    
    /**
     * The inner intent names the activity to start; the outer one only carries it, its label and
     * its icon as extras for the launcher.
     */
    public static Intent setupShortcut(Context ctx, String what, String title, int icon, String action, String className) {        
        // Shortcut Intent
        Intent shortcutIntent = new Intent(action);
        shortcutIntent.setClassName(ctx, className);
        // The toggle activity opens without a transition animation.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        // Create Launcher Intent
        Intent launcherIntent = new Intent();
        launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(ctx, icon);
        launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                
        return launcherIntent;
    }
}
