package jp.co.quabetor.QuabetorOfficialApp.http.response;

import com.a.a.k;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;

public interface ResponseParser {
    /**
     * The shown implementations return null when m or m.c is null.
     */
    ApiResponse parse(k networkResponse) throws UnsupportedEncodingException;
}
