/*
 * Stand-in for the protector's loader (np.dcc.protect.EntryPoint), which binds a class's hidden
 * native methods when that class loads. It is not served and nothing hidden is decoded: stub loads
 * nothing, so those methods stay unbound.
 */
package np.dcc.protect;

public class EntryPoint {
	/** Would bind the native methods of the class numbered {@code index}; loads nothing. */
	public static void stub(int index) {
	}
}
