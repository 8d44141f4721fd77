package jdbase;

/**
 * Log device printing to standard output.
 */
public class JDLogWriterStdOut extends JDLogWriter {

	@Override
	protected void write(String line) {
		// Printed at once; there is nothing to open or close.
		System.out.println(line);
	}
}
