package eu.chainfire.cf3d;

import java.io.DataOutputStream;

/**
 * Runs commands in a root shell: starts su, writes each command and a last "exit" to its standard
 * input, and waits for it to end.
 */
public class SuperUser {
    public static void executeSU(String command) {
        executeSU(new String[] { command });
    }

    public static void executeSU(String[] commands) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.writeBytes(command + "\n");
            }
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
