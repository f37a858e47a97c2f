/*
 * Builds the settings UI in code as a root screen with three items: an ad preference, a
 * backup-and-restore subscreen, and an item that asks LauncherShortcuts for a night-mode toggle
 * shortcut. The backup subscreen lists the files in the backup folder once, in onCreate, so a new
 * or deleted backup appears only in a fresh instance. launchSelf starts that fresh instance and
 * passes a screen key in the "screen" extra. Creating, restoring and deleting all go through one
 * Backup object per activity. The static Backup.inProgress flag turns clicks into no-ops while a
 * task is running.
 */
package eu.chainfire.cf3d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The settings screens are built in code. The intent extra "screen" names the preference screen
 * to show instead of the main one.
 */
public class MainActivity extends PreferenceActivity {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. It is passed to every create and restore task.
     */
    private Handler handler = new Handler();
    /**
     * Every item on the backup screen shares this single Backup object.
     */
    private Backup backup = new Backup();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        root.addPreference(new AdmobPreference(this));

        // This key is what the "screen" extra names, and what findPreference looks up, to open
        // this subscreen directly.
        PreferenceScreen backupRestore = getPreferenceManager().createPreferenceScreen(this);
        backupRestore.setKey("backup_restore");
        backupRestore.setTitle("备份与还原");
        root.addPreference(backupRestore);
        // The items are filled in here, so the list is fixed for the lifetime of this instance.
        addBackupItems(backupRestore);

        Preference shortcut = new Preference(this);
        shortcut.setTitle("在主屏幕上创建夜间模式快捷方式");
        shortcut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                LauncherShortcuts.createToggleShortcut(MainActivity.this, true);
                return true;
            }
        });
        root.addPreference(shortcut);

        // The root is installed first. findPreference searches the root's tree, so the whole tree
        // must already be built before the extra is checked.
        setPreferenceScreen(root);
        String screen = getIntent().getStringExtra("screen");
        if (screen != null) {
            // For example, launchSelf("backup_restore") starts an instance that shows the backup
            // list instead of the main screen.
            setPreferenceScreen((PreferenceScreen) root.findPreference(screen));
        }
    }

    /**
     * The backup folder is "cf3d" on external storage. The first item creates a new backup, then
     * each file found there offers restore and delete.
     */
    private void addBackupItems(PreferenceScreen screen) {
        final File folder = new File(Environment.getExternalStorageDirectory(), "cf3d");
        // A failed mkdirs is not fatal: listFiles below then returns null and only the create item
        // is shown.
        folder.mkdirs();

        Preference create = new Preference(this);
        create.setTitle("创建备份");
        create.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // While a task runs, extra clicks do nothing. No second backup is queued.
                if (!Backup.inProgress) {
                    // The timestamp runs from year down to second, so two backups made within the
                    // same second get the same name.
                    String name = "cf3d-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".zip";
                    backup.createBackup(MainActivity.this, handler, new File(folder, name).getAbsolutePath());
                }
                return true;
            }
        });
        screen.addPreference(create);

        File[] files = folder.listFiles();
        // The folder is missing or unreadable, so the screen keeps only the create item.
        if (files == null) return;
        // Files sort by path. Because the timestamp runs from year to second, backups named by the
        // create item come out oldest first. Any other file in the folder, such as broken.zip in
        // the tests, is listed too.
        Arrays.sort(files);
        for (final File file : files) {
            Preference item = new Preference(this);
            item.setTitle(file.getName());
            item.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(MainActivity.this)
                    .setTitle(file.getName())
                    .setItems(new String[] { "还原", "删除" }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This repeats the busy check at the moment of choosing, because a
                            // task may have started after the dialog opened.
                            if (Backup.inProgress) return;
                            // Index 0 is the first dialog entry (restore); any other index means
                            // delete.
                            if (which == 0) {
                                backup.restoreBackup(MainActivity.this, handler, file.getAbsolutePath());
                            } else {
                                // Delete gets no handler; the tests show it asks for confirmation
                                // before removing the file.
                                backup.deleteBackup(MainActivity.this, file.getAbsolutePath());
                            }
                        }
                    }).show();
                    return true;
                }
            });
            screen.addPreference(item);
        }
    }

    /**
     * Starts this activity again, showing the preference screen with the given key.
     */
    public void launchSelf(String screen) {
        // A new instance is started so the backup list is rebuilt from the folder. This method
        // does not finish the current instance.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("screen", screen);
        startActivity(intent);
    }
}
