package com.lormeria.cbod.flex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/** Copies an Excel template to the report file that is then filled. */
public class ExcelUtils {

	public static void fileChannelCopy(File src, File dest) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				FileChannel inChannel = in.getChannel();
				inChannel.transferTo(0, inChannel.size(), out.getChannel());
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
