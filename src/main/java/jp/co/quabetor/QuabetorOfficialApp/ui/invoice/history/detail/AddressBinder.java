/*
 * Builds the multi-line address block for one side of a shipment and sets it on a single TextView.
 * bindAddress asks BaggageSelectionInfo, for the given AddressSource, which rows apply. Each row
 * goes through appendNonBlank, which drops empty pieces and skips a row left empty. Rows run as
 * postal code, address and place details, company, phone, then the name with its honorific, and
 * the final separator is trimmed.
 */
package jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail;

import android.view.View;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.Address;
import jp.co.quabetor.QuabetorOfficialApp.model.ContactInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.DetailedShipment;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceSchedule;
import jp.co.quabetor.QuabetorOfficialApp.type.AddressSource;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public final class AddressBinder {
    /**
     * Platform line separator; appendNonBlank ends each written row with it.
     */
    private static final String lineSeparator;

    static {
        lineSeparator = System.getProperty("line.separator");
    }

    /**
     * Joins the texts with no separator and skips empty ones, so a " " between names stays. A row is written, with a line
     * separator, only if something was kept. A literal like "〒" counts as non-blank.
     */
    private static StringBuilder appendNonBlank(StringBuilder sb, String... texts) {
        StringBuilder line = new StringBuilder();
        for (String text : texts) {
            if (StringUtils.isNotEmpty(text)) {
                line.append(text);
            }
        }

        if (line.length() > 0) {
            sb.append(line.toString());
            sb.append(lineSeparator);
        }

        return sb;
    }

    public static void bindAddress(View view, InvoiceSchedule schedule, BaggageSelectionInfo baggageSelectionInfo, AddressSource addressSource) {
        TextView labelView = (TextView) view.findViewById(R.id.label_address);
        // ADDRESSEE gets the destination label; any other source gets the client label.
        labelView.setText(
                addressSource == AddressSource.ADDRESSEE ? R.string.str_destination_info : R.string.str_client_info);

        TextView addressView = (TextView) view.findViewById(R.id.address);

        StringBuilder sb = new StringBuilder();

        Address address = schedule.address;
        ContactInfo contactInfo = schedule.contact;

        // postalCode needs at least 3 characters. A value stored without a hyphen, e.g. "1234567",
        // gives "〒123-4567".
        // An addressee without a postal address (an airport) shows no postal code row.
        String postalCode = address.postalCode;
        if (baggageSelectionInfo.showsAddress(addressSource)) {
            sb = appendNonBlank(sb,
                    "〒",
                    postalCode.substring(0, 3),   // 123-4567 -> 123
                    "-",
                    postalCode.substring(3));   // 123-4567 -> 4567
        }

        if (baggageSelectionInfo.isDetailedShipment(addressSource)) {
            // When isDetailedShipment reports true, schedule must be a DetailedShipment, or this
            // cast throws ClassCastException.
            DetailedShipment detailedShipment = (DetailedShipment) schedule;

            // The facility's address and name, as the confirm screen shows them.
            if (baggageSelectionInfo.showsAddress(addressSource)) {
                sb = appendNonBlank(sb,
                        address.address1,
                        address.address2,
                        address.address3);
                sb = appendNonBlank(sb,
                        address.building);
            }
            if (baggageSelectionInfo.showsGolfCourse(addressSource)) {
                sb = appendNonBlank(sb,
                        detailedShipment.golfCourseName);
            }
            if (baggageSelectionInfo.showsAirport(addressSource)) {
                sb = appendNonBlank(sb,
                        detailedShipment.airportName);
                sb = appendNonBlank(sb,
                        detailedShipment.airportCounterName);
                // The " " and the unit text are never empty, so this row is written even when
                // flightNumber is empty.
                sb = appendNonBlank(sb,
                        detailedShipment.flightNumber,
                        " ",
                        view.getContext().getString(R.string.str_flightnum_unit));
            }
            // Floor, room and delivery note rows are added for every detailed shipment, whatever
            // the place type is.
            sb = appendNonBlank(sb,
                    detailedShipment.floorNumber);
            sb = appendNonBlank(sb,
                    detailedShipment.roomNumber);
            sb = appendNonBlank(sb,
                    detailedShipment.deliveryNote);

        } else if (baggageSelectionInfo.isApartment(addressSource)) {
            // The same cast rule holds when isApartment reports true.
            DetailedShipment detailedShipment = (DetailedShipment) schedule;

            sb = appendNonBlank(sb,
                    address.address1,
                    address.address2,
                    address.address3);
            sb = appendNonBlank(sb,
                    detailedShipment.apartmentName);

        } else {
            // Default layout: address1 and address2 share a row, and address3 and building each
            // get their own row.
            sb = appendNonBlank(sb,
                    address.address1,
                    address.address2);
            sb = appendNonBlank(sb,
                    address.address3);
            sb = appendNonBlank(sb,
                    address.building);
        }

        if (baggageSelectionInfo.showsCompany(addressSource)) {
            sb = appendNonBlank(sb,
                    contactInfo.companyName);
            sb = appendNonBlank(sb,
                    contactInfo.divisionName);
        }

        // The row is added only when the number has non-whitespace text, because "TEL:" alone
        // would always make the row non-empty.
        if (StringUtils.isNotBlank(contactInfo.tel)) {
            sb = appendNonBlank(sb,
                    "TEL:",
                    contactInfo.tel);
        }

        String firstName = contactInfo.firstName;
        // With a blank first name the row is lastName plus the suffix; otherwise it is lastName, a
        // space, firstName and the suffix. The suffix is never empty, so the name row is written
        // even when both names are empty.
        if (StringUtils.isBlank(firstName)) {
            sb = appendNonBlank(sb,
                    contactInfo.lastName,
                    " さま");     // Suffix.
        } else {
            sb = appendNonBlank(sb,
                    contactInfo.lastName,
                    " ",
                    firstName,
                    " さま");     // Suffix.
        }

        // trim removes the separator left after the last row.
        addressView.setText(sb.toString().trim());
    }
}
