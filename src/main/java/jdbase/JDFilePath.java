package jdbase;

import java.io.File;

/**
 * Path texts.
 */
public class JDFilePath {

	/** The folder path ending with a separator; "" or null stands for the working folder, "./". */
	public static String getPathToDirWithEndSlash(String dir) {
		if (dir == null || dir.isEmpty()) {
			return "./";
		}
		// Either separator is accepted as it stands; otherwise "/" is appended.
		if (dir.endsWith("/") || dir.endsWith(File.separator)) {
			return dir;
		}
		return dir + "/";
	}

	/** file inside dir; a null dir (File.getParent of a bare name) leaves file as it is. */
	public static String getPathToFile(String dir, String file) {
		if (dir == null) {
			return file;
		}
		return getPathToDirWithEndSlash(dir) + file;
	}

	/** The path without the extension of its last part, e.g. "a/dec.cpp" gives "a/dec". */
	public static String getPathWithoutDotExt(String path) {
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		// A dot must come after the first character of the last part, so ".profile" and "a.b/c"
		// stay whole.
		if (dot > sep + 1) {
			return path.substring(0, dot);
		}
		return path;
	}
}
