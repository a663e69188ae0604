/*
 * A plain holder that PopinfoRegisterApi fills element by element from its XML answer. The text
 * fields hold the answer's text unchanged, and the two numbers are 0 when their text can't be
 * parsed.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

/**
 * The member's data that the Popinfo ID registration answers at the end of a login.
 */
public class LoginResult {
    /** 1 when the login could not be completed. */
    public int resultCode;
    /** "3" when the member must first finish the registration on the web. */
    public String registStatus;
    /** "1" when the member must first fill in the member data on the web. */
    public String fillMembersDataFlag;
    public String myPageSession;
    public String tokenId;
    public String lastName;
    public String firstName;
    public String mailAddress;
    public String mailKind;
    /**
     * The postal code and phone number come split into parts, which are kept apart as the answer
     * sends them.
     */
    public String zipCode1;
    public String zipCode2;
    public String prefecture;
    public String city;
    public String streetNumber;
    public String building;
    public String companyName;
    public String divisionName;
    public String telephone1;
    public String telephone2;
    public String telephone3;
    public String machiazaCd;
    public String banchi;
    public String gou;
    public String honninNinsyo;
    public String nyanPayPolicyFlg;
    /** Number of unread notices. */
    public int infoCount;
}
