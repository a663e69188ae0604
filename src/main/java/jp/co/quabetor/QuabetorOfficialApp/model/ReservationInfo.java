/*
 * Holds one delivery reservation: its service, payment and booking kinds, sender and destination,
 * baggage, outbound and return schedules, notification mail settings and print data. A reservation
 * is built either by the public constructor, which starts with empty parts, or by fromXml. fromXml
 * reads the reservation and invoiceBaseInfo nodes first, then applies any optional service nodes,
 * such as golf, ski, airport, lodge, round trip, multiple baggage and office hold, that are
 * present, and finally collects the outward print records. copy and clone replace each nested part
 * with its own copy(). The isX checks read serviceType and paymentType, and getReturnDate and
 * getClubNum use them to choose between real data and an empty string.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.type.AddressType;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.CoolDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;
import jp.co.quabetor.QuabetorOfficialApp.type.InvoiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.MailKindMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * The fields are public and mutable, so fromXml and callers fill them directly; Java serialization
 * of this class succeeds only if every non-null part it holds is itself serializable.
 */
public class ReservationInfo implements Serializable, Cloneable {
  private final static String TAG = "b";

  public ReservationInfo(final ServiceType serviceType, final InvoiceType bookingType,
                         final CollectDistributionMapper paymentType, final int baggagenum) {
    // These three kind fields must be assigned before isAirport is called below, because isAirport
    // reads serviceType.
    this.serviceType = serviceType;
    this.bookingType = bookingType;
    this.paymentType = paymentType;
    reserveInfo = new ReserveDetail();
    printInfo = new PrintInfo();
    destination = new DetailedShipment();
    source = new InvoiceSchedule();
    // baggagenum goes straight to Baggage; fromXml instead passes 1 and then fills item 0.
    baggage = new Baggage(baggagenum);
    // Airport services start with the DeliverySchedule subtype. fromXml does not use serviceType
    // for this; it only switches types when an airportInfo node is present.
    if (isAirport()) {
      delivery = new DeliverySchedule();
    } else {
      delivery = new InvoiceInfoDateTime();
    }
    // A return schedule exists even for one-way bookings, so getReturnDate and resetSchedules
    // always have an object to work on.
    returnDelivery = new InvoiceInfoDateTime();
    notifyMail = new MailSettings();
    returnNotifyMail = new MailSettings();
  }

  /**
   * Used only by fromXml. serviceType, bookingType, paymentType, baggage and printInfo stay null
   * here until fromXml fills them; bookingType is never filled.
   */
  private ReservationInfo() {
    reserveInfo = new ReserveDetail();
    destination = new DetailedShipment();
    source = new InvoiceSchedule();
    delivery = new InvoiceInfoDateTime();
    // fromXml replaces most of these parts again, but returnDelivery and returnNotifyMail are kept
    // as created here when the response has no roundTripInfo node.
    returnDelivery = new InvoiceInfoDateTime();
    notifyMail = new MailSettings();
    returnNotifyMail = new MailSettings();
  }

  /**
   * The reserveInfoRes and invoiceBaseInfo nodes are read without a presence check, so they must
   * exist. The later nodes are optional, and their order matters: the golf, ski, airport and lodge
   * steps each overwrite the desired date taken from delivDate.
   */
  public static ReservationInfo fromXml(final XmlNode data) {
    final ReservationInfo reservationInfo = new ReservationInfo();

    final XmlNode reserveInfoRes = data.findNode("reserveInfoRes");

    reservationInfo.reserveInfo = new ReserveDetail();
    reservationInfo.reserveInfo.reserveNo = reserveInfoRes.findText("reserveNo");
    // The reservation time is parsed with milliseconds and a zone offset and stored through
    // getTime(). limitDate is parsed as a date only and kept as returned by parse.
    reservationInfo.reserveInfo.reservedDate = DateUtils.parse(reserveInfoRes.findText("reserveDt"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").getTime();
    reservationInfo.reserveInfo.limitDate = DateUtils.parse(reserveInfoRes.findText("limitDate"), "yyyy-MM-dd");
    reservationInfo.reserveInfo.terminalType = reserveInfoRes.findText("terminalType");
    reservationInfo.reserveInfo.terminalId = reserveInfoRes.findText("terminalId");
    reservationInfo.reserveInfo.reserveStatus = reserveInfoRes.findText("reserveStatus");

    final XmlNode invoiceBaseInfo = data.findNode("invoiceBaseInfo");
    // serviceType is set only here, after construction, so the constructor's airport branch plays
    // no part in objects built by fromXml.
    reservationInfo.serviceType = ServiceType.from(invoiceBaseInfo.findText("invoiceKb"));
    reservationInfo.paymentType = CollectDistributionMapper.from(invoiceBaseInfo.findText("payKb"));

    reservationInfo.destination = new DetailedShipment();
    reservationInfo.destination.addressType = AddressType.from(invoiceBaseInfo.findText("dstKb"));
    // contact and address come from the freshly made DetailedShipment, and these locals alias
    // those objects, so every write below lands in the reservation.
    final ContactInfo destination = reservationInfo.destination.contact;
    final Address address = reservationInfo.destination.address;
    destination.tel = invoiceBaseInfo.findText("dstTel");
    address.postalCode = invoiceBaseInfo.findText("dstZipCd");
    address.address1 = invoiceBaseInfo.findText("dstAddress1");
    address.address2 = invoiceBaseInfo.findText("dstAddress2");
    address.address3 = invoiceBaseInfo.findText("dstAddress3");
    address.building = invoiceBaseInfo.findText("dstAddress4");
    address.machiazaCd = invoiceBaseInfo.findText("dstMachiazaCd");
    address.machiazaEda = invoiceBaseInfo.findText("dstMachiazaEda");
    destination.companyName = invoiceBaseInfo.findText("dstCoNm");
    destination.divisionName = invoiceBaseInfo.findText("dstDivNm");
    destination.lastName = invoiceBaseInfo.findText("dstLastNm");
    destination.firstName = invoiceBaseInfo.findText("dstFirstNm");
    destination.addressBookNo = invoiceBaseInfo.findText("dstAddressBookNo");

    reservationInfo.source = new InvoiceSchedule();
    final ContactInfo source = reservationInfo.source.contact;
    final Address sourceAddress = reservationInfo.source.address;
    source.tel = invoiceBaseInfo.findText("srcTel");
    sourceAddress.postalCode = invoiceBaseInfo.findText("srcZipCd");
    sourceAddress.address1 = invoiceBaseInfo.findText("srcAddress1");
    sourceAddress.address2 = invoiceBaseInfo.findText("srcAddress2");
    sourceAddress.address3 = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcAddress3"));
    sourceAddress.building = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcAddress4"));
    sourceAddress.machiazaCd = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcMachiazaCd"));
    sourceAddress.machiazaEda = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcMachiazaEda"));
    source.companyName = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcCoNm"));
    source.divisionName = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcDivNm"));
    source.lastName = invoiceBaseInfo.findText("srcLastNm");
    source.firstName = invoiceBaseInfo.findText("srcFirstNm");
    source.addressBookNo = StringUtils.nullToEmpty(invoiceBaseInfo.findText("srcAddressBookNo"));

    // Baggage starts with a single item; a multipleInfo node later grows or shrinks the item list
    // to mltBaggNum.
    reservationInfo.baggage = new Baggage(1);
    reservationInfo.baggage.productName = StringUtils.nullToEmpty(invoiceBaseInfo.findText("baggDesc1"));
    final BaggageItem baggageItem = reservationInfo.baggage.getItem(0);
    baggageItem.name = StringUtils.nullToEmpty(invoiceBaseInfo.findText("baggDesc2"));
    baggageItem.handling1 = invoiceBaseInfo.findText("baggHandling1");
    baggageItem.handling2 = invoiceBaseInfo.findText("baggHandling2");

    reservationInfo.delivery = new InvoiceInfoDateTime();
    final String shipDate = invoiceBaseInfo.findText("shipDate");
    // Dates are set only when the text is non-empty, so a missing shipDate leaves whatever
    // InvoiceInfoDateTime starts with.
    if (StringUtils.isNotEmpty(shipDate))
      reservationInfo.delivery.setShippingDate(shipDate);
    final String delivDate = invoiceBaseInfo.findText("delivDate");
    if (StringUtils.isNotEmpty(delivDate))
      reservationInfo.delivery.setDesiredDate(delivDate);
    reservationInfo.delivery.timeSlot = TimeSlot.from(invoiceBaseInfo.findText("delivTime"));

    reservationInfo.notifyMail = new MailSettings();
    final EmailSetting yoteiMail = reservationInfo.notifyMail.first;
    // The flag is true only for the exact text "1"; null, "0" or any other text leaves the mail
    // disabled.
    yoteiMail.enabled = "1".equals(invoiceBaseInfo.findText("yoteiMailFlg"));
    yoteiMail.address = StringUtils.nullToEmpty(invoiceBaseInfo.findText("yoteiMailAddr"));
    // The kind code is normalised to an empty string before mapping; the round-trip kinds further
    // down are mapped from the raw text, null included.
    yoteiMail.kind = MailKindMapper.from(
        StringUtils.nullToEmpty(invoiceBaseInfo.findText("yoteiMailKb")));
    final EmailSetting haikanMail = reservationInfo.notifyMail.second;
    haikanMail.enabled = "1".equals(invoiceBaseInfo.findText("haikanMailFlg"));
    haikanMail.address = StringUtils.nullToEmpty(invoiceBaseInfo.findText("haikanMailAddr"));
    haikanMail.kind = MailKindMapper.from(
        StringUtils.nullToEmpty(invoiceBaseInfo.findText("haikanMailKb")));

    reservationInfo.lastUpdateDate = invoiceBaseInfo.findText("lastUpdateDate");

    final String coolInfoKb = data.findText("coolInfo.coolKb");
    // coolType stays null unless the nested coolInfo.coolKb text is present.
    if (coolInfoKb != null)
      reservationInfo.coolType = CoolDistributionMapper.from(coolInfoKb);

    // ゴルフ
    final XmlNode golfInfo = data.findNode("golfInfo");
    if (golfInfo != null) {
      // Golf course name of a golf destination.
      reservationInfo.destination.golfCourseName = StringUtils.nullToEmpty(golfInfo.findText("dstGolfLinksNm"));

      final String golfPlayDate = golfInfo.findText("golfPlayDate");
      if (StringUtils.isNotEmpty(golfPlayDate))
        reservationInfo.delivery.setDesiredDate(StringUtils.nullToEmpty(golfPlayDate));

      final String clubNumStr = golfInfo.findText("clubNum");
      // -999 means "no valid number". Integer.parseInt throws NumberFormatException for null,
      // empty or non-numeric text, the empty catch keeps the marker, and clubCount is then left
      // unchanged. Example: "12" sets 12, while "" keeps the count Baggage already had.
      int clubNum = -999;
      try {
        clubNum = Integer.parseInt(clubNumStr);
      } catch (final NumberFormatException e) {
      }
      if (-999 != clubNum)
        reservationInfo.baggage.clubCount = clubNum;
    }

    // スキー
    final XmlNode skiInfo = data.findNode("skiInfo");
    if (skiInfo != null) {
      // Unlike the golf step, the ski date is applied even when missing, as an empty string, which
      // replaces any date set from delivDate.
      reservationInfo.delivery.setDesiredDate(StringUtils.nullToEmpty(skiInfo.findText("skiPlayDate")));
    }

    // 空港
    final XmlNode airportInfo = data.findNode("airportInfo");
    if (airportInfo != null) {
      reservationInfo.destination.airportName = airportInfo.findText("dstAirportNm");
      reservationInfo.destination.airportCounterName = airportInfo.findText("dstAirportCounterNm");
      reservationInfo.destination.flightNumber = StringUtils.nullToEmpty(airportInfo.findText("flightNumber"));
      // 空港の集荷予約にはdeliveryではなく、実際はairportBoarding
      final DeliverySchedule airportBoarding = new DeliverySchedule(reservationInfo.delivery);
      airportBoarding.setDesiredDate(StringUtils.nullToEmpty(airportInfo.findText("boardDate")));
      airportBoarding.departureTime = StringUtils.nullToEmpty(airportInfo.findText("boardTime"));
      reservationInfo.delivery = airportBoarding;
    }

    // ステイ
    final XmlNode lodgeInfo = data.findNode("lodgeInfo");
    if (lodgeInfo != null) {
      // As with ski, the stay date is applied unconditionally, so a missing stayDate becomes an
      // empty desired date.
      reservationInfo.delivery.setDesiredDate(StringUtils.nullToEmpty(lodgeInfo.findText("stayDate")));
    }

    // 往復
    final XmlNode roundTripInfo = data.findNode("roundTripInfo");
    if (roundTripInfo != null) {
      // A fresh return schedule is made here, so only the rt-prefixed texts fill it, and dates
      // again change only when non-empty.
      reservationInfo.returnDelivery = new InvoiceInfoDateTime();
      final String rtShipDate = roundTripInfo.findText("rtShipDate");
      if (StringUtils.isNotEmpty(rtShipDate))
        reservationInfo.returnDelivery.setShippingDate(rtShipDate);
      final String rtDelivDate = roundTripInfo.findText("rtDelivDate");
      if (StringUtils.isNotEmpty(rtDelivDate))
        reservationInfo.returnDelivery.setDesiredDate(rtDelivDate);
      reservationInfo.returnDelivery.timeSlot = TimeSlot.from(roundTripInfo.findText("rtDelivTime"));
      reservationInfo.returnNotifyMail = new MailSettings();
      // New EmailSetting objects replace first and second, whereas the outward mail fills the
      // objects MailSettings already holds.
      final EmailSetting rtYoteiMail = new EmailSetting();
      rtYoteiMail.enabled = "1".equals(roundTripInfo.findText("rtYoteiMailFlg"));
      rtYoteiMail.address = StringUtils.nullToEmpty(roundTripInfo.findText("rtYoteiMailAddr"));
      rtYoteiMail.kind = MailKindMapper.from(roundTripInfo.findText("rtYoteiMailKb"));
      reservationInfo.returnNotifyMail.first = rtYoteiMail;
      final EmailSetting rtHaikanMail = new EmailSetting();
      rtHaikanMail.enabled = "1".equals(roundTripInfo.findText("rtHaikanMailFlg"));
      rtHaikanMail.address = StringUtils.nullToEmpty(roundTripInfo.findText("rtHaikanMailAddr"));
      rtHaikanMail.kind = MailKindMapper.from(roundTripInfo.findText("rtHaikanMailKb"));
      reservationInfo.returnNotifyMail.second = rtHaikanMail;
    }

    // マルチ
    final XmlNode mltInfo = data.findNode("multipleInfo");
    if (mltInfo != null) {
      final String mltBaggNumStr = mltInfo.findText("mltBaggNum");
      int mltBaggNum = -999;
      try {
        mltBaggNum = Integer.parseInt(mltBaggNumStr);
      } catch (final NumberFormatException e) {
      }
      if (-999 != mltBaggNum) {
        final Baggage baggage = reservationInfo.baggage;
        // Example: with one item, mltBaggNum 3 appends two empty items, and mltBaggNum 1 leaves
        // the list as it is.
        if (baggage.items.size() < mltBaggNum) {
          final int increaseCount = mltBaggNum - baggage.items.size();
          for (int i = 0; i < increaseCount; i++) {
            final BaggageItem item = new BaggageItem();
            baggage.items.add(item);
          }
        } else if (baggage.items.size() > mltBaggNum) {
          final int decreaseCount = baggage.items.size() - mltBaggNum;
          for (int i = 0; i < decreaseCount; i++) {
            baggage.items.remove(baggage.items.size() - 1);
          }
        }
      }
      // Index 0 is skipped because item 0 was filled from invoiceBaseInfo. Item i reads the prefix
      // mlt(i+1), so item 1 reads mlt2BaggDesc. The loop runs on the current count even when
      // mltBaggNum was not a valid number.
      for (int i = 1; i < reservationInfo.baggage.getCount(); i++) {
        final String mlt = "mlt" + (i + 1);
        final BaggageItem item = reservationInfo.baggage.getItem(i);
        item.name = mltInfo.findText(mlt + "BaggDesc");
        item.handling1 = mltInfo.findText(mlt + "BaggHandling1");
        item.handling2 = mltInfo.findText(mlt + "BaggHandling2");
      }
    }

    // 営業所留め置き
    final XmlNode tomeokiInfo = data.findNode("tomeokiInfo");
    // Name and code are copied as read, null included, into the destination's office.
    if (tomeokiInfo != null) {
      // 営業所情報
      final DetailedShipment destinationShipment = reservationInfo.destination;
      {
        final String dstJigyoshoNm = tomeokiInfo.findText("dstJigyoshoNm");
        // The office object is created on first use, so destination.office is null for reservations
        // without tomeokiInfo.
        if (null == destinationShipment.office) {
          destinationShipment.office = new BusinessOffice();
        }
        destinationShipment.office.name = dstJigyoshoNm;
      }
      {
        final String dstJigyoshoCd = tomeokiInfo.findText("dstJigyoshoCd");
        if (null == destinationShipment.office) {
          destinationShipment.office = new BusinessOffice();
        }
        destinationShipment.office.code = dstJigyoshoCd;
      }
    }

    // 印刷情報のmapping処理
    final List<XmlNode> printInfoNodeList = data.findNodes("printInfoList.printInfo");
    // まず往路の問い合わせ番号などの情報を抽出.
    final List<PrintInfo> printInfoList = new ArrayList<>();
    for (final XmlNode node : printInfoNodeList) {
      final DateDirection rtKb = DateDirection.from(node.findText("rtKb"));
      // Only outward records are kept; records with any other rtKb value, or none, are ignored.
      if (DateDirection.OUTWARD.equals(rtKb)) {
        // 往路
        final PrintInfo printInfo = new PrintInfo();

        final String denpyoNo = node.findText("denpyoNo");
        // Each outward record starts with a one-element slip list that holds its own denpyoNo.
        printInfo.slipNumbers = new ArrayList<>();
        printInfo.slipNumbers.add(denpyoNo);
        printInfo.alphabet = node.findText("alphabet");
        printInfo.direction = rtKb;
        printInfo.printPageNo = node.findText("printPageNo");
        printInfo.printDate = DateUtils.parse(node.findText("printDt"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").getTime();
        printInfo.limitDate = DateUtils.parse(node.findText("limitDate"), "yyyy-MM-dd");
        printInfo.terminalType = node.findText("terminalType");
        printInfo.terminalId = node.findText("terminalId");

        printInfoList.add(printInfo);
      }
    }
    // 並べ替えた先頭を保存し、全ての伝票番号をそこにまとめる
    if (printInfoList.size() > 0) {
      final PrintInfo[] printInfoArray = printInfoList.toArray(new PrintInfo[0]);
      // The first record in PrintInfoComparator order becomes printInfo. Its slipNumbers is then
      // replaced by getSlipNumber() of every record in that order, including itself. Example:
      // three outward records give one printInfo carrying three slip numbers.
      Arrays.sort(printInfoArray, new PrintInfoComparator());
      reservationInfo.printInfo = printInfoArray[0];
      final List<String> denpyoNoList = new ArrayList<>();
      for (final PrintInfo printInfo : printInfoArray) {
        denpyoNoList.add(printInfo.getSlipNumber());
      }
      reservationInfo.printInfo.slipNumbers = denpyoNoList;
    }

    return reservationInfo;
  }

  public final ReservationInfo copy() {
    ReservationInfo reservationInfo = null;
    try {
      // super.clone gives a field-by-field copy. Each non-null nested part is then replaced by the
      // result of its own copy(), while enums, strings, coolType and extraCount are shared because
      // they are immutable.
      reservationInfo = (ReservationInfo) super.clone();

      if (destination != null)
        reservationInfo.destination = destination.copy();
      if (baggage != null)
        reservationInfo.baggage = baggage.copy();
      if (source != null)
        reservationInfo.source = source.copy();
      if (returnDelivery != null)
        reservationInfo.returnDelivery = returnDelivery.copy();
      if (returnNotifyMail != null)
        reservationInfo.returnNotifyMail = returnNotifyMail.copy();
      if (delivery != null)
        reservationInfo.delivery = delivery.copy();
      if (notifyMail != null)
        reservationInfo.notifyMail = notifyMail.copy();
      if (printInfo != null)
        reservationInfo.printInfo = printInfo.copy();
      if (reserveInfo != null)
        reservationInfo.reserveInfo = reserveInfo.copy();
    } catch (final CloneNotSupportedException e) {
      // The class implements Cloneable, so Object.clone does not throw here; the checked exception
      // is still rethrown unchanged through sneakyThrow.
      throw sneakyThrow(e);
    }

    return reservationInfo;
  }

  @Override
  public Object clone() {
    // clone delegates to copy, and copy is final, so both calls give the same copy and a subclass
    // cannot alter how it is made.
    return copy();
  }

  /**
   * Kept as the raw lastUpdateDate text from invoiceBaseInfo, not parsed.
   */
  public String lastUpdateDate;
  public ReserveDetail reserveInfo;

  public ServiceType serviceType;
  public InvoiceType bookingType;
  public CollectDistributionMapper paymentType;
  public InvoiceInfoDateTime returnDelivery;
  public InvoiceInfoDateTime delivery;
  public MailSettings returnNotifyMail;
  public DetailedShipment destination;
  public InvoiceSchedule source;
  public Baggage baggage;
  public MailSettings notifyMail;

  public CoolDistributionMapper coolType; /// クール便の場合のみ
  public PrintInfo printInfo;

  public Integer extraCount;

  public final void resetSchedules() {
    // Both schedules are reset in place rather than replaced, so the delivery subtype chosen by
    // the constructor or by fromXml is kept.
    if (delivery != null)
      delivery.reset();
    if (returnDelivery != null)
      returnDelivery.reset();
  }

  public final boolean isAirport() {
    // Covers both the one-way and the round-trip airport service.
    return serviceType == ServiceType.AIRPORT || serviceType == ServiceType.RT_AIRPORT;
  }

  public final boolean isSki() {
    return serviceType == ServiceType.SKI || serviceType == ServiceType.RT_SKI;
  }

  public final boolean isGolf() {
    return serviceType == ServiceType.GOLF || serviceType == ServiceType.RT_GOLF;
  }

  public final boolean isStay() {
    return serviceType == ServiceType.STAY;
  }

  public final boolean isRoundTrip() {
    // True for round-trip payment, for any RT_ service, and also for STAY, so a stay booking
    // counts as both a stay and a round trip.
    return paymentType == CollectDistributionMapper.ROUND_TRIP || serviceType == ServiceType.RT_GOLF
        || serviceType == ServiceType.RT_SKI
        || serviceType == ServiceType.RT_AIRPORT || serviceType == ServiceType.STAY;
  }

  public final String getReturnDate() {
    // Relies on returnDelivery being non-null, which both constructors ensure; a one-way booking
    // gets an empty string instead of the return schedule's date.
    if (isRoundTrip())
      return returnDelivery.getDesiredDate();
    else
      return "";
  }

  public final String getClubNum() {
    // For golf, returns the stored count even when fromXml found no valid clubNum, in which case
    // it is the value Baggage started with.
    if (isGolf())
      return String.valueOf(baggage.clubCount);
    else
      return "";
  }

  // チェック例外を宣言せずにそのまま投げ直す
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original Throwable is thrown as is. The
    // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
    // treats that branch as ending.
    throw (T) thrown;
  }
}
