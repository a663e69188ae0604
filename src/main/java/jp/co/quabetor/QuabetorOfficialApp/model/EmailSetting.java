/*
 * Holds one notice mail's switch, address and address kind, which is PC unless set otherwise. copy
 * is a field-by-field clone; the enum and string fields need no deeper copy.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

import jp.co.quabetor.QuabetorOfficialApp.type.MailKindMapper;

/** One notice mail: on or off, its address and the kind of address. */
public class EmailSetting implements Serializable, Cloneable {
    public boolean enabled;
    public String address;
    public MailKindMapper kind = MailKindMapper.PC;

    public EmailSetting copy() {
        try {
            return (EmailSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
