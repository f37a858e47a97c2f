/*
 * A JUnit rule that gives each test an empty driver folder and puts the original folder back
 * afterwards. write and read let tests set up and inspect files by names relative to that folder.
 * idleUntil polls for work that finishes on another thread while it drives the main looper.
 */
package eu.chainfire.cf3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Leaves the driver's folder /data/data/eu.chainfire.cf3d/files as the test found it: moves it
 * aside before the test and puts it back after.
 */
public class DriverFiles extends ExternalResource {
    /**
     * The trailing slash lets callers build paths as FOLDER + name, for example FOLDER +
     * "shaders/x.shader".
     */
    static final String FOLDER = "/data/data/eu.chainfire.cf3d/files/";
    private static final File KEPT = new File("/data/data/eu.chainfire.cf3d/files.kept");

    @Override
    protected void before() {
        // The assertion stops the test if the move fails. Otherwise after() would delete the real
        // folder.
        if (new File(FOLDER).exists()) assertTrue(new File(FOLDER).renameTo(KEPT));
    }

    @Override
    protected void after() {
        // Everything the test wrote is removed first. If nothing was kept, the rename below fails
        // and the folder stays absent.
        delete(new File(FOLDER));
        KEPT.renameTo(new File(FOLDER));
    }

    /**
     * Depth first, because File.delete removes only empty folders. A plain file has null children
     * and is just deleted.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    static void write(String name, String text) throws IOException {
        File file = new File(FOLDER + name);
        // Creates subfolders, such as shaders/, that the name implies.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(FOLDER + name).toPath()));
    }

    /** Runs the main looper until an async task's result has arrived. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about ten seconds, without failing. Callers assert
        // on the outcome themselves.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
