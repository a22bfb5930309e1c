/*
 * Stand-in for the app store's billing service (not rebuilt here): every purchase answers
 * unpaid. Only a test may put another store in its place.
 */
package billing;

public final class BillingService {
	public static final class Purchase {
		public final String data;
		public final String signature;

		public Purchase(String data, String signature) {
			this.data = data;
			this.signature = signature;
		}
	}

	public interface Store {
		Purchase purchase(int itemId);
	}

	public static Store store = new Store() {
		public Purchase purchase(int itemId) {
			return null;
		}
	};

	private BillingService() {
	}

	public static Purchase purchase(int itemId) {
		return store.purchase(itemId);
	}
}
