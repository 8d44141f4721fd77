package jdbase;

/**
 * Design-by-contract checks: a failed check throws an Error with the given text.
 */
public class JDAssert {

	/** Precondition. */
	public static void REQUIRE(boolean cond, String msg) {
		if (!cond) {
			// An Error, not an Exception, so catch (Exception) blocks do not absorb a failed
			// check.
			throw new Error("REQUIRE failed: " + msg);
		}
	}

	/** Postcondition. */
	public static void ENSURE(boolean cond, String msg) {
		if (!cond) {
			throw new Error("ENSURE failed: " + msg);
		}
	}

	public static void FAIL(String msg) {
		throw new Error("FAIL: " + msg);
	}
}
