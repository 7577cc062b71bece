/*
 * Unpacks a zip stream into a folder, writing each file entry through StreamUtils.copy, and
 * rejects any entry whose path would resolve outside that folder.
 */
package com.quadavan.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Extracts every entry under destDir, creating folders, and closes the stream. An entry whose
     * path leads outside destDir stops the extraction with an IOException.
     */
    public static void unzip(ZipInputStream zip, String destDir) throws IOException {
        try (ZipInputStream in = zip) {
            // The trailing separator keeps a sibling such as /data/app2 from matching a base of
            // /data/app.
            String base = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry "../x" lands beside destDir
                // and is rejected; the added separator lets an entry naming destDir itself pass.
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("zip entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can arrive before any entry for its folder, so its parent folders
                // are made here.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes just this entry.
                    StreamUtils.copy(in, out);
                }
            }
        }
    }
}
