package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Rules the saved data rests on: a split keeps empty fields and stops at the limit (settings and
 * results are stored as delimited text), and a folder is deleted with everything in it (the
 * update cleans its download folder this way).
 */
public class TextAndFileRulesTest {
    @Test
    public void splitKeepsEmptyFieldsAndHonoursTheLimit() {
        assertEquals(Arrays.asList("a", "", "b", ""), StringUtils.split("a,,b,", new char[]{','}, 0, 6));
        assertEquals(Arrays.asList("key", "a=b"), StringUtils.split("key=a=b", new char[]{'='}, 2, 2));
        assertEquals(Arrays.asList("x", "y", "z"), StringUtils.split("x y-z", new char[]{' ', '-'}, 0, 6));
    }

    @Test
    public void deleteRecursivelyRemovesNestedFolders() throws Exception {
        File root = Files.createTempDirectory("a0").toFile();
        File inner = new File(root, "one/two");
        assertTrue(inner.mkdirs());
        Files.write(new File(inner, "f.txt").toPath(), new byte[]{1, 2});
        Files.write(new File(root, "top.txt").toPath(), new byte[]{3});
        assertTrue(FileUtils.deleteRecursively(root));
        assertFalse(root.exists());
    }
}
