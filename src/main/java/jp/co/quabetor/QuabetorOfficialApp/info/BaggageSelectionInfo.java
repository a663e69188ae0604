package jp.co.quabetor.QuabetorOfficialApp.info;

import java.io.Serializable;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.type.AddressSource;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.CoolDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;

/**
 * The service chosen for a reservation and what its screens show and require for it.
 */
public class BaggageSelectionInfo implements Serializable {

    /** Name of each service, in ServiceType order. */
    private static final String[] NAMES = {"宅急便", "クール宅急便", "複数口宅急便", "ゴルフ宅急便", "往復ゴルフ宅急便",
            "スキー宅急便", "往復スキー宅急便", "空港宅急便", "往復空港宅急便", "ステイ宅急便"};
    private static final int[] NAME_RES = {R.string.str_service_normal, R.string.str_service_cool,
            R.string.str_service_mlt, R.string.str_service_golf, R.string.str_service_rt_golf,
            R.string.str_service_ski, R.string.str_service_rt_ski, R.string.str_service_airport,
            R.string.str_service_rt_airport, R.string.str_service_stay};

    public final ServiceType serviceType;
    public final CollectDistributionMapper paymentType;
    protected CoolDistributionMapper coolDistribution;

    protected BaggageSelectionInfo(ServiceType serviceType, CollectDistributionMapper paymentType) {
        this.serviceType = serviceType;
        this.paymentType = paymentType;
    }

    public static BaggageSelectionInfo create(ServiceType serviceType, CollectDistributionMapper paymentType) {
        if (serviceType == ServiceType.COOL) {
            return new CoolServiceType(paymentType);
        }
        if (serviceType == ServiceType.NORMAL) {
            return new NormalServiceType(paymentType);
        }
        return new BaggageSelectionInfo(serviceType, paymentType);
    }

    public void setCoolDistribution(CoolDistributionMapper coolDistribution) {
        this.coolDistribution = coolDistribution;
    }

    /** The service's name; with withPayment a round trip on a one-way service says so. */
    public CharSequence getName(boolean withPayment) {
        String name = NAMES[serviceType.ordinal()];
        return withPayment && hasRoundTripPayment() ? name + "（往復）" : name;
    }

    /** String resource of the service's name; with withPayment a round trip on a one-way service says so. */
    public int getDescriptionRes(boolean withPayment) {
        return withPayment && hasRoundTripPayment() ? R.string.str_service_round_trip
                : NAME_RES[serviceType.ordinal()];
    }

    private boolean hasRoundTripPayment() {
        return paymentType == CollectDistributionMapper.ROUND_TRIP && !serviceType.name().startsWith("RT_")
                && serviceType != ServiceType.STAY;
    }

    public boolean isRoundTrip() {
        return paymentType == CollectDistributionMapper.ROUND_TRIP || serviceType.name().startsWith("RT_")
                || serviceType == ServiceType.STAY;
    }

    public boolean hasClubCount() {
        return serviceType == ServiceType.GOLF || serviceType == ServiceType.RT_GOLF;
    }

    private boolean isSki() {
        return serviceType == ServiceType.SKI || serviceType == ServiceType.RT_SKI;
    }

    private boolean isAirport() {
        return serviceType == ServiceType.AIRPORT || serviceType == ServiceType.RT_AIRPORT;
    }

    /** How many packages one reservation carries. */
    public int getBaggageCount() {
        return serviceType == ServiceType.MLT ? 5 : 1;
    }

    /** String-array resource of the goods names to choose from, or -1 for free text. */
    public int getProductListRes() {
        if (hasClubCount()) {
            return R.array.golf_goods_names;
        }
        return isSki() ? R.array.ski_goods_names : -1;
    }

    public boolean showsAddress(AddressSource source) {
        return source != AddressSource.ADDRESSEE || !isAirport();
    }

    public boolean showsCompany(AddressSource source) {
        return source != AddressSource.ADDRESSEE || serviceType == ServiceType.NORMAL
                || serviceType == ServiceType.COOL || serviceType == ServiceType.MLT;
    }

    public boolean showsGolfCourse(AddressSource source) {
        return source == AddressSource.ADDRESSEE && hasClubCount();
    }

    public boolean showsAirport(AddressSource source) {
        return source == AddressSource.ADDRESSEE && isAirport();
    }

    /** True where the addressee is a facility with its own details (course, airport, ski area, hotel). */
    public boolean isDetailedShipment(AddressSource source) {
        return source == AddressSource.ADDRESSEE && !showsCompany(source);
    }

    public boolean showsTimeSlot(DateDirection direction) {
        if (direction != DateDirection.OUTWARD) {
            return isRoundTrip();
        }
        return !showsDepartureTime(direction) && !isDetailedShipment(AddressSource.ADDRESSEE);
    }

    public boolean showsDepartureTime(DateDirection direction) {
        return direction == DateDirection.OUTWARD && isAirport();
    }

    /** Label resource of the second date of the leg (delivery, play, boarding or stay date). */
    public int getDesiredDateLabel(DateDirection direction) {
        if (direction != DateDirection.OUTWARD) {
            return R.string.str_ret_desired_date;
        }
        if (hasClubCount()) {
            return R.string.str_playday;
        }
        if (isSki()) {
            return R.string.str_ski_date;
        }
        if (isAirport()) {
            return R.string.str_boarding_date;
        }
        return serviceType == ServiceType.STAY ? R.string.str_stay_date : R.string.str_desired_date;
    }
}
