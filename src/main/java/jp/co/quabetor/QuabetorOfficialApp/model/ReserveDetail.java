/*
 * Holds the server's data for one reservation. copy is a shallow clone, so the copy shares the
 * limitDate Date object with the original, while its other fields are independent values.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;
import java.util.Date;

/** The server's record of a reservation: number, password, dates, terminal and status. */
public class ReserveDetail implements Serializable, Cloneable {
    public String reserveNo;
    public String password;
    public long reservedDate;
    public Date limitDate;
    public String terminalType;
    public String terminalId;
    public String reserveStatus;

    public ReserveDetail copy() {
        try {
            return (ReserveDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
