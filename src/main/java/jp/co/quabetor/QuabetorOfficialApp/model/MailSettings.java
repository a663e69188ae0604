/*
 * Pairs two notice mail settings and deep-copies them, so a copied leg can change its mail
 * settings without touching the original's.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

/** The notice mails of a leg: first the planned-delivery mail (yotei), second the delivered mail (haikan). */
public class MailSettings implements Serializable, Cloneable {
    /**
     * Both start as disabled PC settings with no address, so neither is null after construction.
     */
    public EmailSetting first = new EmailSetting();
    public EmailSetting second = new EmailSetting();

    public MailSettings copy() {
        try {
            MailSettings copy = (MailSettings) super.clone();
            copy.first = first.copy();
            copy.second = second.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
