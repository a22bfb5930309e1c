/*
 * Stand-in for the Facebook and Google Play sign-in services (not rebuilt here): there is no
 * account unless this machine sets one, as the system property eoc.signin.<provider>
 * (eoc.signin.facebook, eoc.signin.googleplay).
 */
package signin;

public final class SignInService {
	private SignInService() {
	}

	public static String account(String provider) {
		String account = System.getProperty("eoc.signin." + provider);
		return (account == null || account.isEmpty()) ? null : account;
	}
}
