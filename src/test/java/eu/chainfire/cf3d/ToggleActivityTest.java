/*
 * Checks the night-mode shortcut from end to end. A launcher's create-shortcut request must
 * resolve to LauncherShortcuts, which finishes at once with the shortcut's name, icon and toggle
 * intent. Starting ToggleActivity with that intent then flips the stored mode and the driver's
 * nightmode file. A "force" extra writes a mode to the file without saving it. ToggleActivity
 * finishes on its own, so each start polls until it is finishing.
 */
package eu.chainfire.cf3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToggleActivityTest {
    @Rule
    public DriverFiles driverFiles = new DriverFiles();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** What LauncherShortcuts returns to a launcher that asks for a shortcut. */
    private Intent shortcut() {
        // Restricting the request to this package makes resolveActivity pick this app's handler,
        // which must be LauncherShortcuts.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(context.getPackageName());
        assertEquals(LauncherShortcuts.class.getName(),
                context.getPackageManager().resolveActivity(create, 0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LauncherShortcuts.class, create).setup().get();
        // The shortcut is delivered as the activity result, and the activity finishes without
        // showing anything.
        assertTrue(launcher.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        return shadowOf(launcher).getResultIntent();
    }

    private void start(Intent intent) throws Exception {
        // The intent must resolve exactly as given, so the manifest has to accept the
        // SHORTCUT_EXECUTE action for ToggleActivity.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        Activity toggle = Robolectric.buildActivity(ToggleActivity.class, intent).setup().get();
        // Polls for up to about ten seconds; the next line fails if the activity never finished.
        DriverFiles.idleUntil(toggle::isFinishing);
        assertTrue(toggle.isFinishing());
    }

    @Test
    public void launcherGetsToggleShortcut() {
        Intent result = shortcut();
        assertEquals("切换夜间模式", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is named as package:type/entry, so the drawable must keep this name.
        assertEquals("eu.chainfire.cf3d:drawable/icon_sleep", icon.resourceName);
        Intent toggle = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("eu.chainfire.cf3d.SHORTCUT_EXECUTE", toggle.getAction());
        assertEquals(ToggleActivity.class.getName(), toggle.getComponent().getClassName());
    }

    @Test
    public void shortcutTogglesNightMode() throws Exception {
        Intent toggle = shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // With no saved mode, the first start gives always and the second gives disabled, in both
        // the preference and the driver file.
        start(toggle);
        assertEquals(NightMode.MODE_ALWAYS, prefs.getString(NightMode.PREF_MODE, null));
        assertEquals(NightMode.MODE_ALWAYS, DriverFiles.read("nightmode"));
        start(toggle);
        assertEquals(NightMode.MODE_DISABLED, prefs.getString(NightMode.PREF_MODE, null));
        assertEquals(NightMode.MODE_DISABLED, DriverFiles.read("nightmode"));
    }

    @Test
    public void forceSetsNightModeWithoutSavingIt() throws Exception {
        // The forced mode reaches the driver file, while the preference key stays absent.
        start(new Intent(context, ToggleActivity.class).putExtra("force", NightMode.MODE_SENSOR));
        assertEquals(NightMode.MODE_SENSOR, DriverFiles.read("nightmode"));
        assertFalse(prefs.contains(NightMode.PREF_MODE));
    }
}
