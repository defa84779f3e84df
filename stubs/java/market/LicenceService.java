// Stand-in for the app store's licence service, which tells the game whether this install may
// fetch its data files from the store (and where). This stand-in always answers "not licensed".
package market;

public class LicenceService {
	public interface Callback {
		/** fileUrl: where a licensed install fetches its files; null when not licensed. */
		void onLicenceAnswer(boolean licensed, String fileUrl);
	}

	/**
	 * Asks about packageName. The answer comes later on another thread, as from a bound service.
	 */
	public static void checkAccess(final String packageName, final Callback callback) {
		new Thread() {
			public void run() {
				callback.onLicenceAnswer(false, null);
			}
		}.start();
	}
}
