/*
 * Sends customerSel with no parameters and with the token header, then turns
 * UserInfoResponseParser's answer into a CustomerInfoResponse built from a single flag.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.api.response.CustomerInfoResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.UserInfoResponseParser;

/**
 * Reads the logged-in member's customer data; the session goes in the headers and the answer is
 * stored in the preferences by UserInfoResponseParser.
 */
public class CustomerInfoRequest extends AppRequest {

    public CustomerInfoRequest() {
        super("customerSel");
        sendsToken = true;
    }

    @Override
    public ApiName getType() {
        return ApiName.GET_MEMBER_INFO2;
    }

    @Override
    public ResponseParser getResponseHandler() {
        // A new parser is made on each getResponseHandler call; it writes into RequestManager's
        // shared preferences.
        final UserInfoResponseParser parser = new UserInfoResponseParser(RequestManager.getInstance().preferences);
        return networkResponse -> {
            ApiResponse response = parser.parse(networkResponse);
            // Only a result equal to Boolean.TRUE gives true; null or any other value gives false.
            // A null parse stays null, which ApiCall reports as HTTP_ERROR.
            return response == null ? null
                    : new ApiResponse(response.headers, response.error,
                    new CustomerInfoResponse(Boolean.TRUE.equals(response.result)));
        };
    }
}
