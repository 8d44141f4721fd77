/*
 * Reads a whole file into memory as a byte array, or as a Vector of boxed bytes copied from it.
 */
package jdbase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Whole-file readers.
 */
public class JDFile {

	public static byte[] readFileAsArray(String file) throws IOException {
		return Files.readAllBytes(Paths.get(file));
	}

	public static Vector<Byte> readFileAsVector(String file) throws IOException {
		byte[] data = readFileAsArray(file);
		// Sized up front so that adding the bytes does not regrow the vector.
		Vector<Byte> res = new Vector<Byte>(data.length);
		for (byte b : data) {
			res.add(b);
		}
		return res;
	}
}
