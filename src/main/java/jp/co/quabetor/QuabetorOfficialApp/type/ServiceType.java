package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Service type of a tracked parcel, as the inquiry server's serviceTypeCode names it.
 */
public enum ServiceType {
    TAKKYU,
    ROUNDT,
    EXPRESS,
    UPSSVC,
    MAILSVC
}
