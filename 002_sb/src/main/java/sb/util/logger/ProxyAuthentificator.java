package sb.util.logger;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers a proxy server's request for a user name and password with those
 * of the proxy settings ({@link ProxyConfigurator}).
 */
public class ProxyAuthentificator extends Authenticator {

	private final String login;
	private final String password;

	public ProxyAuthentificator(String login, String password) {
		this.login = login;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		return new PasswordAuthentication(login, password == null ? new char[0] : password.toCharArray());
	}
}
