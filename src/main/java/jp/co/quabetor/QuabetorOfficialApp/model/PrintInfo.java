/*
 * Describes one printed label. getSlipNumber treats a null and an empty slip list alike and
 * returns null for both. copy gives the copy its own slip list.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;

/** A printed label of a reservation: its slip numbers, page, print date and terminal. */
public class PrintInfo implements Serializable, Cloneable {
    public List<String> slipNumbers;
    public String alphabet;
    public DateDirection direction;
    public String printPageNo;
    /**
     * PrintInfoComparator compares this value to order labels newest first.
     */
    public long printDate;
    public Date limitDate;
    public String terminalType;
    public String terminalId;

    /** The first slip number, or null. */
    public String getSlipNumber() {
        return slipNumbers == null || slipNumbers.isEmpty() ? null : slipNumbers.get(0);
    }

    public PrintInfo copy() {
        try {
            PrintInfo copy = (PrintInfo) super.clone();
            if (slipNumbers != null) {
                // A new list, so adding or removing slips on the copy leaves the original's list
                // unchanged; limitDate is still the same shared Date.
                copy.slipNumbers = new ArrayList<>(slipNumbers);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
