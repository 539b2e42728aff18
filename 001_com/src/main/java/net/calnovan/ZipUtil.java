package net.calnovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's content and unzips a zip file into a folder named after it, for the files the
 * server and the agents exchange.
 */
public enum ZipUtil {

	instance;

	/**
	 * Unzips zipFile into outDir/&lt;name of the zip without .zip&gt;.
	 */
	public void unZip(String outDir, String zipFile) throws IOException {
		String name = new File(zipFile).getName();
		if (name.toLowerCase().endsWith(".zip")) {
			name = name.substring(0, name.length() - 4);
		}
		File target = new File(outDir, name);
		target.mkdirs();
		unZipFiles(new File(zipFile), target.getAbsolutePath() + File.separator);
	}

	/**
	 * Writes every entry of zipFile under descDir, keeping the entry paths.
	 */
	public static void unZipFiles(File zipFile, String descDir) throws IOException {
		File dest = new File(descDir);
		dest.mkdirs();
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(dest, entry.getName());
				if (!f.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Zips the files under srcDir (entry names relative to srcDir) into zipPath.
	 */
	public void doZip(String srcDir, String zipPath) throws IOException {
		doZip(srcDir, zipPath, Collections.<String>emptyList());
	}

	/**
	 * Same, leaving out the files whose paths are in excludes.
	 */
	public void doZip(String srcDir, String zipPath, List<String> excludes) throws IOException {
		File src = new File(srcDir);
		File zip = new File(zipPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			addFiles(out, src, "", zip.getAbsoluteFile(), excludes);
		} finally {
			out.close();
		}
	}

	private void addFiles(ZipOutputStream out, File dir, String base, File zip, List<String> excludes)
			throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getAbsoluteFile().equals(zip) || excludes.contains(f.getPath())
					|| excludes.contains(f.getAbsolutePath())) {
				continue;
			}
			String entry = base + f.getName();
			if (f.isDirectory()) {
				out.putNextEntry(new ZipEntry(entry + "/"));
				out.closeEntry();
				addFiles(out, f, entry + "/", zip, excludes);
			} else {
				out.putNextEntry(new ZipEntry(entry));
				InputStream in = new FileInputStream(f);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
