package com.bellalio.commons.util;

import java.io.File;

public class FileUtils {

	public static String normalize(String path)
	{
		String normalized = path;

		// Backslashes are converted first so Windows-style paths match the "/../" search below.
		// The path must not be null.
		if (normalized.indexOf('\\') >= 0) {
			normalized = normalized.replace('\\', '/');
		}

		while (true) {
			int i = normalized.indexOf("/../");
			if (i < 0)
				return normalized;
			// A leading "/../" would climb above the root, so there is nothing to resolve it
			// against.
			if (i == 0)
				return null;

			int j = normalized.lastIndexOf('/', i - 1);
			// This drops the segment before "/../" and keeps the slash before it, if any. For
			// example, "/a/../b" gives i=2 and j=0, so the result is "/b", and "a/../b" gives "b".
			normalized = new StringBuffer(normalized.substring(
					0, j + 1)).append(normalized.substring(i + 4)).toString();
		}
	}

	public static String getDirectory(String fullFileName) {
		if (fullFileName == null) {
			return "";
		}

		int lastSepIndex = fullFileName.lastIndexOf(File.separator);
		if (lastSepIndex != -1) {
			return fullFileName.substring(0, lastSepIndex);
		} else {
			return "";
		}
	}

	public static String getName(String fullFileName) {
		if (fullFileName == null) {
			return "";
		}

		int lastSepIndex = fullFileName.lastIndexOf(File.separator);
		if (lastSepIndex != -1) {
			int lastDotIndex = fullFileName.lastIndexOf(".");
			// only a dot inside the file name part marks an extension
			if (lastDotIndex > lastSepIndex) {
				return fullFileName.substring(lastSepIndex + 1, lastDotIndex);
			} else {
				return fullFileName.substring(lastSepIndex + 1);
			}
		} else {
			int lastDotIndex = fullFileName.lastIndexOf(".");
			return lastDotIndex != -1 ? fullFileName.substring(0, lastDotIndex) : fullFileName;
		}
	}

	public static String getExtenstion(String fullFileName) {
		if (fullFileName == null) {
			return "";
		}

		int lastDotIndex = fullFileName.lastIndexOf(".");
		// only a dot inside the file name part marks an extension
		if (lastDotIndex > fullFileName.lastIndexOf(File.separator)) {
			// The result keeps the dot, so "c/d.txt" gives ".txt".
			return fullFileName.substring(lastDotIndex);
		} else {
			return "";
		}
	}
}
