/*
 * Builds the logout GET on the path logout. popinfoId is added only when it is not empty, and the
 * token header goes along whenever a session is held.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.entity;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.request.AppRequest;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;

/**
 * Ends the member's session on the server; the push id goes along so the server stops sending
 * the member's notices to this device. The answer's body is not used.
 */
public class LogoutRequest extends AppRequest {

    public LogoutRequest(String popinfoId) {
        super("logout", "popinfoId", nonEmpty(popinfoId));
        sendsToken = true;
    }

    @Override
    public ApiName getType() {
        return ApiName.LOGOUT;
    }

    @Override
    public ResponseParser getResponseHandler() {
        // DefaultResponseParser replaces AppRequest's XML reading, so read() is not used for this
        // request.
        return new DefaultResponseParser();
    }
}
