/*
 * Links a WebView page to device biometric authentication and a stored auth token, and reports
 * each outcome by running a JavaScript call in the WebView. A caller checks availability through
 * the nested Biometric helper, then starts a prompt with a RegisterCallback or a RequestCallback.
 * On success, these callbacks load the stored session through openSession and either write the
 * supplied data or read the token back. Each send method builds a javascript: URL that calls a
 * fixed page function with a flag and passes it to WebViewConfigurator. Static helpers parse the
 * p1 query parameter from a URL.
 */
package jp.co.quabetor.QuabetorOfficialApp.web.bridge;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import jp.co.quabetor.QuabetorOfficialApp.helper.ActivityHelper;
import jp.co.quabetor.QuabetorOfficialApp.util.AuthToken;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.WebViewConfigurator;

public class WebBridge {
	static final String tag = "a";

	public final WebView webView;

	public final FragmentActivity activity;

	public final ActivityHelper helper;

	public final Biometric biometric;

	/**
	 * constructor
	 * 
	 * @param activity
	 *            activity
	 * @param webView
	 *            WebView
	 */
	public WebBridge(FragmentActivity activity, WebView webView) {
		this.webView = webView;
		this.activity = activity;
		this.helper = new ActivityHelper(this.activity);
		this.biometric = new Biometric();
	}

	/**
	 * 生体認証 (端末の指紋・顔認証)
	 */
	public final class Biometric {
		public boolean canAuthenticate() {
			// Only strong biometrics count; any other status, such as no hardware or nothing
			// enrolled, yields false.
			return BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
					== BiometricManager.BIOMETRIC_SUCCESS;
		}

		public void authenticate(String title, String subtitle, BiometricPrompt.AuthenticationCallback callback) {
			// Without device-credential fallback, PromptInfo needs negative button text, so the
			// platform's cancel label is used.
			BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
					.setTitle(title)
					.setSubtitle(subtitle)
					.setNegativeButtonText(activity.getString(android.R.string.cancel))
					.build();
			// Callbacks run on the main executor, so their results reach the WebView on the UI
			// thread.
			new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info);
		}
	}

	/**
	 * 認証できたら data を認証トークンとして保存し、bmtInfRgsRsl で結果を返します<br>
	 */
	public static class RegisterCallback extends BiometricPrompt.AuthenticationCallback {
		private final WebBridge bridge;
		private final String data;

		public RegisterCallback(WebBridge bridge, String data) {
			this.bridge = bridge;
			this.data = data;
		}

		@Override
		public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
			// A failed session load gives null. A failed commit returns false. Either one sends
			// "0", and only a committed write under wmz_auth_token sends "1".
			AuthToken token = bridge.openSession();
			bridge.sendInfoRegisterResult(token != null
					&& token.preferences.edit().putString("wmz_auth_token", data).commit());
		}

		@Override
		public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
			// Errors, including the user cancelling, report failure. onAuthenticationFailed is not
			// overridden, so a rejected attempt keeps the prompt open and sends nothing.
			bridge.sendInfoRegisterResult(false);
		}
	}

	/**
	 * 認証できたら保存済みの認証トークンを bmtInfRqtRsl で返します<br>
	 */
	public static class RequestCallback extends BiometricPrompt.AuthenticationCallback {
		private final WebBridge bridge;

		public RequestCallback(WebBridge bridge) {
			this.bridge = bridge;
		}

		@Override
		public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
			AuthToken token = bridge.openSession();
			// A missing session or an empty token sends success false, which sendInfoRequestResult
			// turns into its fixed "0" call.
			String value = token == null ? null : token.getAuthToken();
			bridge.sendInfoRequestResult(StringUtils.nullToEmpty(value), StringUtils.isNotEmpty(value));
		}

		@Override
		public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
			bridge.sendInfoRequestResult("", false);
		}
	}

	/**
	 * P1クエリの先頭が正しいか調べます<br>
	 * 
	 * @param url
	 *            ベースとなるURL
	 */
	public static boolean hasValidP1(String url) {
		// The query starts after the first '?'. With no '?', indexOf returns -1 and the whole URL
		// is treated as the query.
		String queryString = url.substring(url.indexOf("?") + 1);
		String[] queries = queryString.split("&");
		// Exactly one parameter is accepted: "a?p1=123" passes, while "a?p1=123&x=1" fails.
		if (queries.length != 1) {
			return false;
		}
		if (!queries[0].startsWith("p1=")) {
			return false;
		}
		String token = queries[0].substring(3);
		// A value such as "12a" fails here.
		return StringUtils.isNumeric(token);
	}

	/**
	 * P1クエリを抽出します<br>
	 * 
	 * @param url
	 *            ベースとなるURL
	 */
	public static String extractP1(String url) {
		String queryString = url.substring(url.indexOf("?") + 1);
		String[] queries = queryString.split("&");
		// Unlike hasValidP1, other parameters are allowed and the first p1 found wins:
		// "a?x=1&p1=9" returns "9". Without a p1, the result is null.
		for (String query : queries) {
			if (query.startsWith("p1=")) {
				return query.substring(3);
			}
		}
		return null;
	}

	/**
	 * 現在のセッション (認証トークン) を読み出します<br>
	 * 
	 * @return 読み出されたセッション。失敗時は null
	 */
	public final AuthToken openSession() {
		AuthToken session = null;
		// Both exception types are swallowed, so callers see failure only as a null result.
		try {
		    session = AuthToken.load(activity);
		} catch (GeneralSecurityException e) {
		} catch (IOException e) {
		}
		return session;
	}

	/**
	 * JSへ bmtInfRqtRsl の結果をコールバックします<br>
	 */
	public final void sendInfoRequestResult(final String p1,final boolean success) {
		// On success this is bmtInfRqtRsl("<p1>", "1").
		String expr = "javascript:" + "bmtInfRqtRsl"
				+ ("(\"" + (p1) + "\", \"" + (success?"1":"") + "\");");
		// On failure, p1 is dropped and the fixed bmtInfRqtRsl("", "0") replaces the expression
		// built above.
		expr = success ? expr : "javascript:" + "bmtInfRqtRsl(\"\", \"0\");";

		WebViewConfigurator.executeJavascript(webView, expr);
	}
	/**
	 * JSへ bmtInfRgsRsl の結果をコールバックします<br>
	 */
	public final void sendInfoRegisterResult(boolean success) {
		// Success gives javascript:bmtInfRgsRsl("1");.
		String flg = success?"1":"0";
		String expr = "javascript:" + "bmtInfRgsRsl" + "(\"" + flg + "\");";
		WebViewConfigurator.executeJavascript(webView, expr);
	}

	/**
	 * JSへ strgInfRqtRsl の結果をコールバックします<br>
	 */
	public final void sendStorageRequestResult(final String p1,final boolean success) {
		// This follows sendInfoRequestResult but targets strgInfRqtRsl, and failure sends
		// strgInfRqtRsl("", "0").
		String expr = "javascript:" + "strgInfRqtRsl"
				+ ("(\"" + (p1) + "\", \"" + (success?"1":"") + "\");");
		expr = success ? expr : "javascript:" + "strgInfRqtRsl(\"\", \"0\");";

		WebViewConfigurator.executeJavascript(webView, expr);
	}
	
	/**
	 * JSへ bmtInfDltRsl の結果をコールバックします<br>
	 */
	public final void sendInfoDeleteResult(boolean success) {
		// The flag is "1" or "0", passed to bmtInfDltRsl.
		String flg = success?"1":"0";
		String expr = "javascript:" + "bmtInfDltRsl" + "(\"" + flg + "\");";
		WebViewConfigurator.executeJavascript(webView, expr);
	}
	
	/**
	 * JSへ strgInfRgsRsl の結果をコールバックします<br>
	 */
	public final void sendStorageRegisterResult(boolean success) {
		// The flag is "1" or "0", passed to strgInfRgsRsl.
		String flg = success?"1":"0";
		String expr = "javascript:" + "strgInfRgsRsl" + "(\"" + flg + "\");";
		WebViewConfigurator.executeJavascript(webView, expr);
	}
	
	/**
	 * JSへ strgInfDltRsl の結果をコールバックします<br>
	 */
	public final void sendStorageDeleteResult(boolean success) {
		// The flag is "1" or "0", passed to strgInfDltRsl.
		String flg = success?"1":"0";
		String expr = "javascript:" +"strgInfDltRsl" + "(\"" + flg + "\");";
		WebViewConfigurator.executeJavascript(webView, expr);
	}
}
