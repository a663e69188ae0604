/*
 * Holds the enums every call carries: each request's getType() picks its ApiName, which ApiCall
 * passes to every listener, and ApiCall picks the ConnectionErrorType from how the call ended.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

/**
 * Names of the server APIs and the kinds of failure a call can end with. The order of ApiName is
 * written into intents as an ordinal (api_type), so values are only ever added at the end.
 */
public final class ApiConstants {

    /**
     * Reordering or removing a value changes the ordinals that earlier intents hold, so a stored
     * api_type would then name a different API.
     */
    public enum ApiName {
        ADD_ADDRESS_PAGE,
        ADD_TRANSFER_RESERVE,
        ALTERNATIVE_ID,
        CANCELLATION_RCV,
        CARGO_PAGE,
        CHANGE_RCV,
        CHANGE_RCV_PAGE,
        CHANGE_RCV_SEND,
        CONTACT_US_PAGE,
        DELIV_DAY_RCV_CANCELLATION_RCV,
        DELIV_DAY_RCV_CANCELLATION_RCV_SEND,
        DELIV_DAY_RCV_CHANGE_RCV,
        DELIV_DAY_RCV_CHANGE_RCV_SEND,
        DELIV_DAY_RCV_HOLIDAY_RCV,
        DELIV_DAY_RCV_HOLIDAY_RCV_SEND,
        FILL_MEMBERS_DATA_PAGE,
        FROM_MEMBER_ADDRESS_LIST_PAGE,
        GET_MEMBER_INFO2,
        HOLIDAY_RCV,
        INFORMATION_PAGE,
        INIT_PROCESS,
        INQUIRY_LUGGAGE,
        INSERT_ACTION_LOG,
        INVOICE_CREATE,
        INVOICE_DELETE,
        INVOICE_INFO,
        INVOICE_LIST,
        INVOICE_QR_CODE_CREATE,
        INVOICE_QR_CODE_DOWNLOAD,
        INVOICE_QR_CODE_INFO,
        INVOICE_REGIST,
        INVOICE_REGIST_CHECK,
        INVOICE_UPDATE,
        INVOICE_UPDATE_CHECK,
        LOGIN,
        LOGIN_WEB_REGIST_PAGE,
        LOGOUT,
        MAGE_CODE,
        MEMBERS_REGIST_PAGE,
        MEMBERS_REMIND_PAGE,
        MY_INQUIRY,
        MY_PAGE,
        MY_PARCEL_DELETE,
        MY_PARCEL_LIST,
        MY_PARCEL_MEMO_UPD,
        MY_PARCEL_REGISTER,
        NOTICE_SETTING,
        NOTICE_SETTING_SEND,
        NO_API,
        NYAN_PAY_LOGIN,
        PARCEL_DETAIL,
        SEARCH_ADDRESS_PAGE,
        SEARCH_AIRPORT_PAGE,
        SEARCH_GOLF_COURSE_PAGE,
        SECOND_AUTH_LOGIN,
        T_SHOP_COND_ZIP_CODE,
        T_SHOP_TEL_INQUIRY,
        TO_MEMBER_ADDRESS_LIST_PAGE,
        TRACKING_PARCEL,
        UNKNOWN_WEB_API_PAGE,
        WALLET_ONE_TIME,
        OFFICE_INFO,
        IMPORTANT_INFO,
        BARCODE_IMAGE
    }

    /**
     * ApiCall chooses as follows: TIMEOUT for a Volley TimeoutError; HTTP_ERROR when an answer
     * arrived but was refused; CONNECTION_ERROR for no answer, a NoConnectionError or a parsing
     * exception; API_ERROR when the parsed answer carries an error that isError() confirms.
     */
    public enum ConnectionErrorType {
        CONNECTION_ERROR,
        TIMEOUT,
        HTTP_ERROR,
        API_ERROR,
        CANCEL
    }

    private ApiConstants() {
    }
}
