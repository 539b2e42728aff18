/*
 * Extracts each entry of a zip file into a target folder, recreating its relative paths, and stops
 * with an IOException at any entry whose resolved path falls outside that folder.
 */
package net.calnovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a folder.
 */
public class ZipUtil2 {

	/**
	 * Writes every entry of zipFile under descDir, keeping the entry paths.
	 */
	public static void unZipFiles(File zipFile, String descDir) throws IOException {
		File dest = new File(descDir);
		dest.mkdirs();
		// The path is made canonical and given a trailing separator, so a sibling folder such as
		// out2 does not pass the prefix test for out.
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(dest, entry.getName());
				// The path is checked after resolving .. and links, so an entry such as ../x
				// aborts the run with an IOException; files already written stay on disk.
				if (!f.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// Creates missing parent folders for files whose folder entries are absent or
					// come later.
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						// copy stops at the end of the current entry, because ZipInputStream
						// signals end of stream at each entry boundary.
						ZipUtil.copy(in, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			in.close();
		}
	}
}
