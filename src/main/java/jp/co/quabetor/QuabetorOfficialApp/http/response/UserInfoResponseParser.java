/*
 * Parses the response to the user info request and stores the user's details. parse decodes the
 * body the same way as the default parser and reads error info for xml content types. It then
 * parses the body again as XML and writes name, telephone, email, zip code, address and company
 * fields into userStore as encrypted strings. Each group is saved only when its node under
 * customerSelOutput exists. The returned ApiResponse carries the headers, the error info and a
 * Boolean that is true when reading or saving threw.
 */
package jp.co.quabetor.QuabetorOfficialApp.http.response;

import android.util.Log;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * ResponseParser for retrieve user info api.
 */
public class UserInfoResponseParser implements ResponseParser {
    private static final String LOG_TAG    = "c";

    /**
     * Target of every saveEncryptedString call in parse; only the one-argument constructor sets
     * it.
     */
    private AppPreferences userStore;

    public UserInfoResponseParser() {
    }

    public UserInfoResponseParser(AppPreferences userStore) {
        this.userStore = userStore;
    }

    /**
     * @param networkResponse {@link NetworkResponse} to be parsed
     * @return a ApiResponse instance
     */
    @Override
    public final ApiResponse parse(final NetworkResponse networkResponse) throws UnsupportedEncodingException {
        if (networkResponse == null) {
            return null;
        }

        if (networkResponse.headers == null) {
            return null;
        }

        String content = null;
        ApiErrorInfo errorResult = null;

        // This loop has no break, unlike the default parser, so if more than one key matches
        // Content-Type, the last one processed decides content and errorResult.
        for (String key : networkResponse.headers.keySet()) {
            // to decode content
            if (key.equalsIgnoreCase("Content-Type")) {
                String value = networkResponse.headers.get(key);

                // An UnsupportedEncodingException from decodeBody is not caught here and leaves
                // parse through its throws clause, whereas the default parser returns null.
                content = decodeBody(value, networkResponse);

                // Only xml types set errorResult; for any other type it stays null rather than
                // ApiErrorInfo.empty().
                if (value.contains("xml")) {
                    Logger.log(Log.INFO, LOG_TAG, "contentType xml", null);
                    errorResult = ApiErrorInfo.fromXml(XmlNode.parse(content));
                }
            }
        }

        // retrieve user info; true when reading it failed
        Boolean result = false;

        // customerSelOutput.personalInfo.fstNm
        // customerSelOutput.personalInfo.lstNm
        // customerSelOutput.telInfoList.telInfo.tel1 (chained)
        // customerSelOutput.emailInfoList.emailInfo.emailAddr (chained)
        // customerSelOutput.emailInfoList.emailInfo.emailType (chained)
        // customerSelOutput.addrInfo.zipCode1  && zipCode2 (chained) -> zip code
        // customerSelOutput.addrInfo.todofukenNm --> prefecture
        // customerSelOutput.addrInfo.shikugunNm --> city
        // customerSelOutput.addrInfo.banchi --> str number
        // customerSelOutput.addrInfo.bldNm --> building
        // customerSelOutput.companyInfo.coNm (chained)
        // customerSelOutput.companyInfo.divNm (chained)

        try {
            // One builder serves both telephone and zip code; setLength(0) before each use keeps
            // the earlier value out of the next one.
            StringBuilder strBuilder = new StringBuilder();

            // The body is parsed a second time here rather than reusing the node built for
            // errorResult.
            XmlNode node = XmlNode.parse(content);

            // When parse returns null, nothing is saved and result stays false.
            if (node != null) {
                XmlNode personalInfo = node.findNode("customerSelOutput.personalInfo");
                if (personalInfo != null) {
                    String firstName = personalInfo.findText("fstNm");
                    String lastName = personalInfo.findText("lstNm");
                    // Names are stored as findText returns them, without nullToEmpty, unlike every
                    // other field below.
                    userStore.saveEncryptedString("user_first_name", firstName);
                    userStore.saveEncryptedString("user_last_name", lastName);
                }

                strBuilder.setLength(0);
                XmlNode telInfo = node.findNode("customerSelOutput.telInfoList.telInfo");
                if (telInfo != null) {
                    // tel1, tel2 and tel3 are joined with no separator, e.g. "03", "1234" and
                    // "5678" give "0312345678"; a missing part adds nothing.
                    strBuilder.append(StringUtils.nullToEmpty(telInfo.findText("tel1")));
                    strBuilder.append(StringUtils.nullToEmpty(telInfo.findText("tel2")));
                    strBuilder.append(StringUtils.nullToEmpty(telInfo.findText("tel3")));
                    userStore.saveEncryptedString("user_telephone", strBuilder.toString());
                }

                XmlNode emailInfo = node.findNode("customerSelOutput.emailInfoList.emailInfo");
                if (emailInfo != null) {
                    // A missing address or type is stored as an empty string, so an earlier stored
                    // value is overwritten either way.
                    String emailAddress = StringUtils.nullToEmpty(emailInfo.findText("emailAddr"));
                    String emailKind = StringUtils.nullToEmpty(emailInfo.findText("emailType"));
                    userStore.saveEncryptedString("user_mail_address", emailAddress);
                    userStore.saveEncryptedString("user_mail_kind", emailKind);
                }

                strBuilder.setLength(0);
                XmlNode addrInfo = node.findNode("customerSelOutput.addrInfo");
                if (addrInfo != null) {
                    // save zip code
                    strBuilder.append(StringUtils.nullToEmpty(addrInfo.findText("zipCode1")));
                    // The two zip parts are joined directly, e.g. "123" and "4567" give "1234567".
                    strBuilder.append(StringUtils.nullToEmpty(addrInfo.findText("zipCode2")));
                    userStore.saveEncryptedString("user_zip_code", strBuilder.toString());

                    // save address
                    String prefecture = StringUtils.nullToEmpty(addrInfo.findText("todofukenNm"));
                    // Each address part is saved under its own key, and any missing part is saved
                    // as an empty string.
                    String city = StringUtils.nullToEmpty(addrInfo.findText("shikugunNm"));
                    String streetNumber = StringUtils.nullToEmpty(addrInfo.findText("banchi"));
                    String building = StringUtils.nullToEmpty(addrInfo.findText("bldNm"));
                    userStore.saveEncryptedString("user_prefecture", prefecture);
                    userStore.saveEncryptedString("user_city", city);
                    userStore.saveEncryptedString("user_street_number", streetNumber);
                    userStore.saveEncryptedString("user_building", building);
                }

                // Company and division are saved together whenever the node exists, even if both
                // texts are missing.
                XmlNode companyInfo = node.findNode("customerSelOutput.companyInfo");
                if (companyInfo != null) {
                    String companyName = StringUtils.nullToEmpty(companyInfo.findText("coNm"));
                    String divisionName = StringUtils.nullToEmpty(companyInfo.findText("divNm"));
                    userStore.saveEncryptedString("user_company_name", companyName);
                    userStore.saveEncryptedString("user_division_name", divisionName);
                }
            }

        } catch (Exception e) {
            // Any exception from XML parsing or from saving sets result true; fields saved before
            // the failure stay saved.
            result = true;
        }

        // The third argument is the Boolean failure flag here, where the default parser passes the
        // body text.
        return new ApiResponse(networkResponse.headers, errorResult, result);
    }

    /**
     * Decodes the body like DefaultResponseParser.decodeBody, using the charset after "charset=",
     * or UTF-8 when none is given or the named one fails.
     */
    private static String decodeBody(final String contentType, final NetworkResponse networkResponse)
            throws UnsupportedEncodingException {
        String content;
        if (contentType.contains("charset=")) {
            // Everything after the first "charset=" becomes the charset name.
            String charset = contentType.split("charset=")[1];

            try {
                content =  new String(networkResponse.data, charset);
            } catch (Exception e) {
                Logger.log(Log.DEBUG, LOG_TAG,
                        "Exception in Encoding:" + e.toString() + "/charset:" + charset, null);
                content =  new String(networkResponse.data, "utf-8");
            }
        } else {
            content = new String(networkResponse.data, "utf-8");
        }

        return content;
    }

}
