/*
 * Drives MainActivity the way a user does and checks the results on disk and in SharedPreferences.
 * Items are found by exact title and clicked through PreferenceScreen.onItemClick. The main looper
 * is idled after each step so dialogs and listeners run. Backup tasks are awaited through
 * Backup.inProgress, and each result dialog's OK is expected to finish the activity and start a
 * new one on backup_restore. That new instance is built and used for the next steps, because only
 * a fresh instance lists the current backup files. The DriverFiles rule isolates the driver
 * folder.
 */
package eu.chainfire.cf3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public DriverFiles driverFiles = new DriverFiles();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * This is the same folder MainActivity lists and writes backups into.
     */
    private final File backups = new File(Environment.getExternalStorageDirectory(), "cf3d");

    /** Starts the launcher activity that the manifest names. */
    private MainActivity launch() throws Exception {
        // The activity is started from the launcher intent, so the manifest must name MainActivity
        // as the launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens backup_restore from the main screen, as the user does. */
    private PreferenceScreen backupScreen(MainActivity main) {
        // The subscreen is opened by clicking its entry, and the same screen object is returned so
        // its items can be clicked.
        PreferenceScreen screen = (PreferenceScreen) main.findPreference("backup_restore");
        click(main.getPreferenceScreen(), screen.getTitle().toString());
        return screen;
    }

    private static void click(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (title.equals(String.valueOf(screen.getPreference(i).getTitle()))) {
                // With a null parent, onItemClick applies no header offset, so position i is the
                // i-th preference.
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Clicks a backup file's item and chooses restore (0) or delete (1). */
    private static void choose(PreferenceScreen screen, String name, int choice) {
        click(screen, name);
        // Index 0 is the first dialog entry, restore; index 1 is delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the task's result dialog, presses OK and starts the activity that it launches. */
    private static MainActivity ok(MainActivity activity, String message) throws Exception {
        // Waits up to about ten seconds for the task to clear the busy flag, then checks the
        // message of the newest dialog.
        DriverFiles.idleUntil(() -> !Backup.inProgress);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The neutral button acts as OK. reopened then checks that pressing it finished this
        // instance and started a new one.
        press(AlertDialog.BUTTON_NEUTRAL);
        return reopened(activity);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity reopened(MainActivity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a real activity, so its "screen" extra is honored.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The new instance must show the backup subscreen as its root, not the main screen.
        assertEquals("backup_restore", reopened.getPreferenceScreen().getKey());
        return reopened;
    }

    private static Set<String> titles(PreferenceScreen screen) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            titles.add(String.valueOf(screen.getPreference(i).getTitle()));
        }
        return titles;
    }

    /** The main screen; the README's start command prints it. */
    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        PreferenceScreen screen = main.getPreferenceScreen();
        System.out.println(main.getString(R.string.app_name) + ":");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference item = screen.getPreference(i);
            System.out.println("  " + (item.getTitle() != null ? item.getTitle() : item.getClass().getSimpleName()));
        }
        // Ad, backup subscreen and shortcut item, in that order.
        assertEquals(3, screen.getPreferenceCount());
        assertTrue(screen.getPreference(0) instanceof AdmobPreference);
        // Inflates the ad item's view with the list as parent; its layout must contain the
        // admob_preference_layout view.
        assertNotNull(screen.getPreference(0).getView(null, main.getListView()).findViewById(R.id.admob_preference_layout));
        assertEquals("backup_restore", screen.getPreference(1).getKey());
    }

    /** Plug-ins, a shader and a preference of each kind that restore reads; then a backup of them. */
    private MainActivity createBackup() throws Exception {
        // The setup covers two plug-ins, a shader inside a subfolder, and a String, an int and a
        // boolean preference.
        DriverFiles.write("libGLEMU_a.so", "a");
        DriverFiles.write("libGLEMU_b.so", "b");
        DriverFiles.write("shaders/x.shader", "x");
        prefs.edit().putString(NightMode.PREF_MODE, NightMode.MODE_ALWAYS)
                .putInt(NightMode.PREF_COLOR_RED, 10).putBoolean(OpenGL.PREF_HIDE_CF3D, true).commit();
        MainActivity main = launch();
        click(backupScreen(main), "创建备份");
        // The success message must match exactly, and the returned activity is the reopened backup
        // screen.
        return ok(main, "备份完成");
    }

    @Test
    public void createBackupZipsFilesAndSettings() throws Exception {
        MainActivity screen = createBackup();
        File[] files = backups.listFiles();
        assertEquals(1, files.length);
        // The fresh instance re-read the folder, so the new zip appears as an item.
        assertTrue(titles(screen.getPreferenceScreen()).contains(files[0].getName()));
        try (ZipFile zip = new ZipFile(files[0])) {
            Set<String> names = new HashSet<>();
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
            // The zip is flat. The shader is stored under its base name without shaders/, and
            // settings.txt is added next to the files.
            assertEquals(Set.of("libGLEMU_a.so", "libGLEMU_b.so", "x.shader", "settings.txt"), names);
            String settings = new String(zip.getInputStream(zip.getEntry("settings.txt")).readAllBytes());
            // Each line is key::Java class name=value, for example
            // color_red::java.lang.Integer=10. Lines are compared as a set because their order is
            // not fixed.
            assertEquals(Set.of("mode::java.lang.String=always", "color_red::java.lang.Integer=10",
                    "hide_cf3d::java.lang.Boolean=true"), Set.of(settings.split("\n")));
        }
    }

    @Test
    public void restoreBackupBringsFilesAndSettingsBack() throws Exception {
        MainActivity screen = createBackup();
        String name = backups.list()[0];
        // After the backup, one plug-in is changed, one is added and one is removed, the shader is
        // changed, and the preferences are replaced by a disabled mode plus an unrelated key.
        DriverFiles.write("libGLEMU_a.so", "changed");
        DriverFiles.write("libGLEMU_c.so", "c");
        new File(DriverFiles.FOLDER + "libGLEMU_b.so").delete();
        DriverFiles.write("shaders/x.shader", "changed");
        prefs.edit().clear().putString(NightMode.PREF_MODE, NightMode.MODE_DISABLED).putInt("other", 1).commit();

        choose(screen.getPreferenceScreen(), name, 0);
        screen = ok(screen, "还原完成");
        assertEquals("a", DriverFiles.read("libGLEMU_a.so"));
        assertEquals("b", DriverFiles.read("libGLEMU_b.so"));
        // Restore replaces the plug-in set as a whole, so a plug-in absent from the backup is
        // removed.
        assertFalse(new File(DriverFiles.FOLDER + "libGLEMU_c.so").exists());
        assertEquals("x", DriverFiles.read("shaders/x.shader"));
        assertEquals(NightMode.MODE_ALWAYS, prefs.getString(NightMode.PREF_MODE, null));
        assertEquals(10, prefs.getInt(NightMode.PREF_COLOR_RED, 0));
        assertTrue(prefs.getBoolean(OpenGL.PREF_HIDE_CF3D, false));
        // Preferences are replaced entirely: keys the backup lacks are gone, and stored types come
        // back as they were.
        assertFalse(prefs.contains("other"));
        // The driver's nightmode file matches the restored mode, not the mode set just before
        // restore.
        assertEquals(NightMode.MODE_ALWAYS, DriverFiles.read("nightmode"));
        for (String shader : new String[] { "shaders", "shaders/x.shader" }) {
            // Neither the restored shader folder nor its file may be writable by others.
            assertFalse(Files.getPosixFilePermissions(new File(DriverFiles.FOLDER + shader).toPath())
                    .contains(PosixFilePermission.OTHERS_WRITE));
        }

        // A file that is not a zip is listed like any backup. Restoring it must report the error
        // message and leave the file in place.
        Files.write(new File(backups, "broken.zip").toPath(), "no zip".getBytes());
        // A fresh launch is needed because the item list is built only in onCreate.
        MainActivity main = launch();
        choose(backupScreen(main), "broken.zip", 0);
        ok(main, "还原备份时发生错误 #1");
        assertTrue(new File(backups, "broken.zip").exists());
    }

    @Test
    public void deleteBackupAsksFirst() throws Exception {
        backups.mkdirs();
        Files.write(new File(backups, "old.zip").toPath(), "old".getBytes());
        MainActivity main = launch();
        PreferenceScreen screen = backupScreen(main);
        choose(screen, "old.zip", 1);
        // The negative button cancels, so the file must survive.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(backups, "old.zip").exists());

        choose(screen, "old.zip", 1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(backups, "old.zip").exists());
        // The positive button deletes the file and reopens the list, which no longer shows it.
        assertFalse(titles(reopened(main).getPreferenceScreen()).contains("old.zip"));
    }

    @Test
    public void shortcutItemInstallsToggleShortcut() throws Exception {
        MainActivity main = launch();
        click(main.getPreferenceScreen(), "在主屏幕上创建夜间模式快捷方式");
        // The first recorded broadcast must be the launcher's install-shortcut action, carrying
        // the shortcut's name and an intent aimed at ToggleActivity.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals("切换夜间模式", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent toggle = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ToggleActivity.class.getName(), toggle.getComponent().getClassName());
    }
}
