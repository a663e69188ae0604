package jp.co.quabetor.QuabetorOfficialApp.model;

import jp.co.quabetor.QuabetorOfficialApp.type.AddressType;

/** The addressee's end, with what a facility destination adds (course, airport, flight, office). */
public class DetailedShipment extends InvoiceSchedule {
    public AddressType addressType;
    public BusinessOffice office;
    public String golfCourseName;
    public String airportName;
    public String airportCounterName;
    public String flightNumber;
    public String floorNumber;
    public String roomNumber;
    public String deliveryNote;
    public String apartmentName;

    @Override
    public DetailedShipment copy() {
        DetailedShipment copy = (DetailedShipment) super.copy();
        if (office != null) {
            copy.office = office.copy();
        }
        return copy;
    }
}
