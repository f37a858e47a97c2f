/*
 * Checks that the package-broadcast receiver declared in the manifest kills this app's running
 * process only for eu.chainfire.cf3d.pro. An install of an unrelated package leaves the process
 * running. A child process that sleeps for 60 seconds is listed as the app's process, so whether
 * it exits shows whether the receiver killed it.
 */
package eu.chainfire.cf3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lists a child process as this app's running process, then hands the package broadcast to the
     * receiver that the manifest registers for it (Robolectric's own registration drops the data
     * scheme, so sendBroadcast would not reach it).
     */
    private Process broadcast(String action, String packageName) throws Exception {
        // Sixty seconds outlasts both waits in the test. An exit within them can only come from
        // the receiver.
        Process app = new ProcessBuilder("sleep", "60").start();
        // RunningAppProcessInfo takes an int pid, so the long from Process.pid is cast.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("eu.chainfire.cf3d", (int) app.pid(), null)));
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match the action together with the package: data.
        assertEquals(1, receivers.size());
        // The receiver class is created by reflection from the resolved name, so the test
        // exercises whatever class the manifest names.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(context, intent);
        return app;
    }

    @Test
    public void proInstallKillsRunningApp() throws Exception {
        Process app = broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // Still running after one second means the other package's install was ignored. The
        // process is then killed so it does not linger.
        assertFalse(app.waitFor(1, TimeUnit.SECONDS));
        app.destroyForcibly();

        app = broadcast(Intent.ACTION_PACKAGE_REPLACED, "eu.chainfire.cf3d.pro");
        // Replacing the pro package must end the listed process within ten seconds.
        assertTrue(app.waitFor(10, TimeUnit.SECONDS));
    }
}
