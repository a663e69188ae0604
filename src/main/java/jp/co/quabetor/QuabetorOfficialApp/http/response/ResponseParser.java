package jp.co.quabetor.QuabetorOfficialApp.http.response;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;

public interface ResponseParser {
    /**
     * The shown implementations return null when networkResponse or its headers are null.
     */
    ApiResponse parse(NetworkResponse networkResponse) throws UnsupportedEncodingException;
}
