/*
 * Orders labels by print date, latest first.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.util.Comparator;

/** Orders printed labels newest first. */
public class PrintInfoComparator implements Comparator<PrintInfo> {

    @Override
    public int compare(PrintInfo first, PrintInfo second) {
        // Comparing second to first reverses the ascending order; for example, printDates 100 and
        // 200 sort as 200, then 100.
        return Long.compare(second.printDate, first.printDate);
    }
}
