/*
 * Extends the commons-fileupload servlet parser. parseRequest first parses the request and stores
 * the items, then checks each uploaded file name against the refused endings. Because the items
 * are stored before the check, dispose can delete their temporary data both after a normal return
 * and after InvalidFileUploadException is thrown.
 */
package com.ixvavex.report.upload;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Multipart parsing for the report uploads (pictures, templates). Files that the server could
 * run (scripts, pages, programs) are refused with InvalidFileUploadException; dispose removes
 * the temporary files of the parsed items.
 */
public class HttpFileUpload extends ServletFileUpload {

	/**
	 * Endings are matched against the lower-cased file name, so they must stay lower case here to
	 * keep working.
	 */
	private static final String[] REFUSED = { ".jsp", ".jspx", ".class", ".jar", ".war", ".exe", ".bat",
			".cmd", ".sh", ".dll" };

	private List<FileItem> items = new ArrayList<FileItem>();

	public HttpFileUpload(FileItemFactory factory) {
		super(factory);
	}

	@Override
	public List<FileItem> parseRequest(HttpServletRequest request) throws FileUploadException {
		// Replaces any items kept from an earlier parse on this object, so dispose only cleans up
		// the latest request.
		items = super.parseRequest(request);
		List<String> invalid = new ArrayList<String>();
		for (FileItem item : items) {
			// Form fields and parts with no file name skip the check entirely.
			if (!item.isFormField() && item.getName() != null) {
				String name = item.getName().toLowerCase();
				for (String ext : REFUSED) {
					// Example: Report.JSP lowers to report.jsp, matches .jsp, and the original
					// name Report.JSP is listed. No ending here is a suffix of another, so each
					// name is added at most once.
					if (name.endsWith(ext)) {
						invalid.add(item.getName());
					}
				}
			}
		}
		// Every refused name is collected before throwing, so a single exception reports all the
		// bad files together.
		if (!invalid.isEmpty()) {
			throw new InvalidFileUploadException(invalid);
		}
		return items;
	}

	/**
	 * Deletes the stored data of every item from the last parse. Before any parse the list is
	 * empty and nothing happens.
	 */
	public void dispose() {
		for (FileItem item : items) {
			item.delete();
		}
	}

	public static class InvalidFileUploadException extends FileUploadException {

		private static final long serialVersionUID = 1L;

		private final List<String> invalidFileList;

		public InvalidFileUploadException(List<String> invalidFileList) {
			super("file type not allowed: " + invalidFileList);
			this.invalidFileList = invalidFileList;
		}

		public List<String> getInvalidFileList() {
			return invalidFileList;
		}
	}
}
