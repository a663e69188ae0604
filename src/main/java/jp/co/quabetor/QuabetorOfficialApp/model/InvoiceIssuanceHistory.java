/*
 * Maps one issued reservation onto a row of an ActiveAndroid table; the Model base class supplies
 * that library's save and delete methods. Each public field is one column under the name given in
 * its annotation.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One issued reservation as the history lists it; a guest's reservations are kept on the device.
 */
@Table(name = "InvoiceIssuanceHistory")
public class InvoiceIssuanceHistory extends Model {

    @Column(name = "reservation_number")
    public String reservationNumber;

    @Column(name = "reservation_status")
    public String reservationStatus;

    @Column(name = "reserved_date")
    public long reservedDate;

    @Column(name = "last_name")
    public String lastName;

    @Column(name = "first_name")
    public String firstName;

    @Column(name = "delivery_distribution")
    public String deliveryDistribution;

    @Column(name = "collect_distribution")
    public String collectDistribution;

    @Column(name = "cool_distribution")
    public String coolDistribution;
}
