/*
 * Broadcast receiver that, when an incoming intent's data string contains the pro package name,
 * finds every running process named after the base package and sends each a plain kill followed by
 * kill -9 through SuperUser.executeSU.
 */
package eu.chainfire.cf3d;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class InstallReceiver extends BroadcastReceiver {
    
    /**
     * Kill specified process, if any
     * @param app Process name to kill
     */
    private void killApp(Context context, String app) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = mgr.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.processName.equals(app)) {
                    SuperUser.executeSU( new String[]{ "kill " + proc.pid , "kill -9 " + proc.pid } );                    
                }                       
            }
        }                
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getDataString().contains("eu.chainfire.cf3d.pro")) {
            killApp(context, "eu.chainfire.cf3d");
        }
    }
}
