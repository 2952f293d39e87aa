/*
 * Deletes a file or a whole folder tree depth-first, children before their folder, because
 * File.delete removes a folder only when it is empty.
 */
package net.lanbeno.survey;

import java.io.File;

/**
 * App.DIR is fixed when App loads, so every test of a run shares it: each test class empties it
 * afterwards, and App.onCreate makes the folders again for the next test.
 */
final class Clean {
    private Clean() {
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
