/*
 * Checks Asset.extractAssetToFile against a test asset. The asset is copied into Asset.assetFolder
 * under its base name alone, and the returned path points to that copy. A second call overwrites a
 * stale copy, and a missing asset returns an empty string.
 */
package eu.chainfire.cf3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {
    @Test
    public void extractsAssetIntoFilesFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] asset = Files.readAllBytes(Paths.get("src/test/assets/x/y/z.bin"));

        String path = Asset.extractAssetToFile(context, "x/y/z.bin");
        assertEquals(Asset.assetFolder(context) + "z.bin", path);
        assertArrayEquals(asset, Files.readAllBytes(Paths.get(path)));

        // The copy is spoiled here, so the next call must rewrite it instead of keeping a file
        // that already exists.
        Files.write(Paths.get(path), "old copy".getBytes());
        assertEquals(path, Asset.extractAssetToFile(context, "x/y/z.bin"));
        assertArrayEquals(asset, Files.readAllBytes(Paths.get(path)));

        assertEquals("", Asset.extractAssetToFile(context, "x/missing.bin"));
    }
}
