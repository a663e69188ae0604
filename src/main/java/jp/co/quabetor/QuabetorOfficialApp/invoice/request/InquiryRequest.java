/*
 * Describes the luggage inquiry call. getUrl takes the category-selected user id and password, the
 * request type and the non-null tracking numbers, and joins them into a form-style string. It
 * encrypts that string to hex with BlowfishCipher and formats the result into ApiUrls.apiUrl. The
 * URL is rebuilt from the constructor's fields on every call. No headers are added, the retry
 * count is zero, and each response goes to a new DefaultResponseParser.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.config.ApiUrls;
import jp.co.quabetor.QuabetorOfficialApp.luggage.LuggageCategory;
import jp.co.quabetor.QuabetorOfficialApp.util.BlowfishCipher;

public class InquiryRequest implements RequestSpec {

	private static final String TAG = "i";
	/**
	 * Expected to be a LuggageCategory constant; it alone decides which credentials getUrl sends.
	 */
	private int category;
	private String type;
	/**
	 * Must not be null, since getUrl iterates it directly; null entries are allowed and skipped.
	 */
	private String[] trackingNumbers;
	
	private final static String URL_FORMAT = ApiUrls.apiUrl;

	public InquiryRequest(int category, String[] trackingNumbers) {
		this.category = category;
		this.type = "1";
		this.trackingNumbers = trackingNumbers;
	}

	/**
	 * type null sends the default type "1".
	 */
	public InquiryRequest(int category, String type, String[] trackingNumbers) {
		// Runs the two-argument constructor first so the numbers and default type are set; a
		// non-null type then replaces "1".
		this(category, trackingNumbers);
		if (type != null) {
			this.type = type;
		}
	}

	@Override
    public final ApiName getType() {
		return ApiName.INQUIRY_LUGGAGE;
	}

	@Override
    public final int getRetryCount() {
		return 0;
	}

	@Override
    public final Map<String, String> getHeaders() {
		// A fresh empty map on each call, which meets the interface's non-null rule.
		return new HashMap<>();
	}

	@Override
    public final String getUrl() {
		String userId;
		String pass;

		switch (category) {
		case LuggageCategory.CATEGORY_01:
			// Each id is "100" plus a zero-padded three-digit number, so 1 gives "100001"; a
			// number over 999 would make the id longer.
			userId = "100" + String.format("%03d", 1);
			pass = "PASSWORD_PLACEHOLDER_01";
			break;
		case LuggageCategory.CATEGORY_02:
			userId = "100" + String.format("%03d", 2);
			pass = "PASSWORD_PLACEHOLDER_02";
			break;
		case LuggageCategory.CATEGORY_03:
			userId = "100" + String.format("%03d", 3);
			pass = "PASSWORD_PLACEHOLDER_03";
			break;
		case LuggageCategory.CATEGORY_04:
			userId = "100" + String.format("%03d", 4);
			pass = "PASSWORD_PLACEHOLDER_04";
			break;
		case LuggageCategory.CATEGORY_05:
			userId = "100" + String.format("%03d", 5);
			pass = "PASSWORD_PLACEHOLDER_05";
			break;
		case LuggageCategory.CATEGORY_06:
			userId = "100" + String.format("%03d", 6);
			pass = "PASSWORD_PLACEHOLDER_06";
			break;
		case LuggageCategory.CATEGORY_07:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
			pass = "PASSWORD_PLACEHOLDER_07";
			break;
		case LuggageCategory.CATEGORY_08:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G);
			pass = "PASSWORD_PLACEHOLDER_08";
			break;
		case LuggageCategory.CATEGORY_09:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k);
			pass = "PASSWORD_PLACEHOLDER_09";
			break;
		case LuggageCategory.CATEGORY_10:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J);
			pass = "PASSWORD_PLACEHOLDER_10";
			break;
		case LuggageCategory.CATEGORY_11:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o);
			pass = "PASSWORD_PLACEHOLDER_11";
			break;
		case LuggageCategory.CATEGORY_12:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L);
			pass = "PASSWORD_PLACEHOLDER_12";
			break;
		case LuggageCategory.CATEGORY_13:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t);
			pass = "PASSWORD_PLACEHOLDER_13";
			break;
		case LuggageCategory.CATEGORY_14:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M);
			pass = "PASSWORD_PLACEHOLDER_14";
			break;
		case LuggageCategory.CATEGORY_15:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q);
			pass = "PASSWORD_PLACEHOLDER_15";
			break;
		case LuggageCategory.CATEGORY_16:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I);
			pass = "PASSWORD_PLACEHOLDER_16";
			break;
		case LuggageCategory.CATEGORY_17:
			userId = "100" + String.format("%03d", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q);
			pass = "PASSWORD_PLACEHOLDER_17";
			break;
		// An unknown category still builds a request, whose string starts
		// "userid=&password=&type=" followed by the type.
		default:
			userId = "";
			pass = "";
			break;
		}

		String postString = "userid=" + userId +
				"&password=" + pass +
				"&type=" +  this.type;
		StringBuilder sb = new StringBuilder();

		// 問い合わせ番号は上限に達した時点で打ち切る
		int i = 1;
		for (String trackingNumber : trackingNumbers) {
			if (trackingNumber != null) {
				sb.append("&").append("number")
						.append(String.format("%02d", i))
						.append("=").append(trackingNumber);
				i++;
				// The check runs after incrementing, so the loop stops once J minus 1 numbers are
				// appended; if J is 1 or less it never matches and every number is sent.
				if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J == i) break;
			}
		}
		// Credentials and numbers are encrypted together and become the single value placed into
		// the URL format.
		String param = BlowfishCipher.encryptToHex(postString + sb.toString());

		return String.format(URL_FORMAT, param);
	}

	@Override
    public final ResponseParser getResponseHandler() {
		return new DefaultResponseParser();
	}
}
