/*
 * Builds the HTTP request for the four invoice reservation calls: registration, update, and the
 * check call for each. The factories or constructors fix the API type, reservation, reservation
 * number, password and last-update date. getHeaders puts terminal, session and reservation data
 * into one header map and then merges every reservation field that buildParams flattens. getUrl
 * and getResponseHandler both switch on the same API type, so each call gets its matching endpoint
 * and parser. Nothing is cached; each getHeaders call reads the RequestManager singleton again and
 * rebuilds the map.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.type.AddressType;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.http.response.InvoiceCheckParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ReservationRegisterParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.model.DeliverySchedule;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * 送り状予約情報登録、チェックの HTTPリクエストを表すクラス。
 */
public final class InvoiceRequest implements RequestSpec {

    /**
     * フラグ値：あり。
     */
    private static final String FLAG_YES = "1";

    /**
     * フラグ値：なし。
     */
    private static final String FLAG_NO = "0";

    /**
     * 予約情報。
     */
    private ReservationInfo shipment;

    /**
     * 予約番号。
     * 送り状変更時、変更チェック時に必要となる。
     */
    private String reserveNo = null;

    /**
     * 送り状予約確認パスワード。
     */
    private String reservePwd;

    /**
     * サーバーから取得したデータの最終更新日時。
     */
    private String lastUpdateDate = null;

    /**
     * リクエストを識別するための値を表す。
     */
    private ApiName apiType;

    /**
     * コンストラクタ。
     *
     * @param type        API種別
     * @param reservation 予約情報
     * @param reservePwd  送り状予約確認パスワード
     */
    public InvoiceRequest(ApiName type, ReservationInfo reservation, String reservePwd) {
        // Leaves reservation number and last-update date null, so getHeaders sends neither header;
        // forRegist creates its instances through this path.
        this(type, reservation, null, reservePwd, null);
    }

    /**
     * コンストラクタ。
     *
     * @param type            API種別
     * @param reservation     予約情報
     * @param reserveNo       予約番号
     * @param reservePwd      送り状予約確認パスワード
     * @param lastUpdateDate  最終更新日時
     */
    public InvoiceRequest(ApiName type, ReservationInfo reservation, String reserveNo, String reservePwd, String lastUpdateDate) {
        // No argument is checked here. A null type shows up only later, when the switch in getUrl
        // or getResponseHandler throws NullPointerException.
        this.apiType = type;
        this.shipment = reservation;
        this.reserveNo = reserveNo;
        this.reservePwd = reservePwd;
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * 新規登録用インスタンスを生成する。
     *
     * @param reservation 予約情報
     * @param reservePwd  送り状予約確認パスワード
     * @return 送り状予約情報登録、チェックの HTTPリクエストを表すクラス
     */
    public static InvoiceRequest forRegist(ReservationInfo reservation, String reservePwd) {
        // The API type is not one of the update types, so the session and token headers are still
        // sent when a password is given.
        return new InvoiceRequest(
                ApiName.INVOICE_REGIST,
                reservation,
                reservePwd);
    }

    /**
     * 更新用インスタンスを生成する。
     *
     * @param reservation 予約情報
     * @return 送り状予約情報登録、チェックの HTTPリクエストを表すクラス
     */
    public static InvoiceRequest forUpdate(ReservationInfo reservation) {
        // The number, password and last-update date all come from the reservation itself, so
        // reservation and its reserveInfo must be non-null. A non-empty password here makes
        // getHeaders treat the call as a guest update and drop the session headers.
        return new InvoiceRequest(
                ApiName.INVOICE_UPDATE,
                reservation,
                reservation.reserveInfo.reserveNo,
                reservation.reserveInfo.password,
                reservation.lastUpdateDate);
    }

    /**
     * 値が空でない場合のみマップに追加する。
     *
     * @param map   追加先マップ
     * @param key   キー
     * @param value 値
     */
    private static void putIfPresent(Map<String, String> map, String key, String value) {
        // Values that StringUtils.isNotEmpty rejects are skipped, so the key is absent from the
        // map rather than present with an empty value. Every parameter built below relies on this.
        if (StringUtils.isNotEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * @return API種別
     */
    @Override
    public final ApiName getType() {
        // Read by getUrl and getResponseHandler to choose the endpoint and the parser.
        return apiType;
    }

    /**
     * @return リトライ回数（常に1回）
     */
    @Override
    public final int getRetryCount() {
        // Fixed at 1 whatever the API type, so register and check calls share the same retry
        // setting.
        return 1;
    }

    /**
     * ヘッダーマップを生成する。
     *
     * @return ヘッダーマップ
     */
    @Override
    public final Map<String, String> getHeaders() {
        //RequestManagerクラスのインスタンスを取得
        RequestManager requestManager = RequestManager.getInstance();

        //requestHeadersマップを作成
        Map<String, String> requestHeaders = new HashMap<>();

        //マイページ端末IDを取得しHeaderに追加
        requestHeaders.put("terminalId", requestManager.getTerminalId());

        //端末種別を取得しHeaderに追加
        requestHeaders.put("terminalType", RequestManager.getTerminalType());

        //マイページセッション情報が端末に保持されていればヘッダーとして追加。
        //ただし予約確認パスワードが入力された更新APIの場合（ゲスト更新）は追加しない。
        String mypageSession = requestManager.getSessionId();
        // Session is sent unless this is an update or update-check call carrying a password.
        // Example: INVOICE_UPDATE with password "p" omits mypagesession and tokenId, while
        // INVOICE_REGIST with the same password still sends both when a session exists.
        if (StringUtils.isNotEmpty(mypageSession) &&
                !((ApiName.INVOICE_UPDATE.equals(apiType) || ApiName.INVOICE_UPDATE_CHECK.equals(apiType))
                        && StringUtils.isNotEmpty(reservePwd))) {
            requestHeaders.put("mypagesession", mypageSession);

            //トークンIDが端末に保持されていれば、Headerに追加
            String tokenId = requestManager.getTokenId();
            // Nested inside the session branch, so a token is never sent without a session header.
            if (StringUtils.isNotEmpty(tokenId)) {
                requestHeaders.put("tokenId", tokenId);
            }
        }

        //入力画面上の「送り状番号」を Headerに追加
        if (StringUtils.isNotEmpty(reserveNo)) {
            // Only instances built through the five-argument constructor, such as forUpdate, can
            // carry a reservation number.
            requestHeaders.put("reserveNo", reserveNo);
        }
        //入力画面上の「送り状確認パスワード番号」を Headerに追加
        if (StringUtils.isNotEmpty(reservePwd)) {
            requestHeaders.put("reservePwd", reservePwd);
        }
        //サーバーから取得したデータの最終更新日時を Headerに追加
        if (StringUtils.isNotEmpty(lastUpdateDate)) {
            requestHeaders.put("lastUpdateDate", lastUpdateDate);
        }

        // Reservation fields travel as headers rather than as a body. They are merged last, so a
        // buildParams key with the same name would overwrite an earlier header; none of the keys
        // shown here coincide.
        requestHeaders.putAll(buildParams(shipment));

        return requestHeaders;
    }

    /**
     * API呼び出しURL用文字列を取得する。
     *
     * @return URL文字列
     */
    @Override
    public final String getUrl() {
        String call = "";

        // Every type other than the four below reaches the default branch. A null apiType throws
        // NullPointerException before any case is tested.
        switch (apiType) {
            //送り状予約チェック（登録）
            case INVOICE_REGIST_CHECK:
                call = "https://api.shipping-app.example/smp_api/invoiceRsvChkReg";
                break;
            //送り状予約登録
            case INVOICE_REGIST:
                call = "https://api.shipping-app.example/smp_api/invoiceRsvReg";
                break;
            //送り状予約チェック（更新）
            case INVOICE_UPDATE_CHECK:
                call = "https://api.shipping-app.example/smp_api/invoiceRsvChkUpt";
                break;
            //送り状予約更新
            case INVOICE_UPDATE:
                call = "https://api.shipping-app.example/smp_api/invoiceRsvUpt";
                break;
            default:
                throw new IllegalStateException("Api Type NG");
        }
        // Reached only from the four cases, so the value returned is always one of the assigned
        // endpoints.
        return call;
    }

    /**
     * @return レスポンスデータのパース処理を表すクラスのインスタンス
     */
    @Override
    public final ResponseParser getResponseHandler() {

        //チェック用APIの場合、 InvoiceCheckParser を返却
        switch (apiType) {
            // Check APIs are parsed by InvoiceCheckParser, and the actual register/update calls by
            // ReservationRegisterParser. The pairing must match the URL chosen in getUrl.
            case INVOICE_REGIST_CHECK:
            case INVOICE_UPDATE_CHECK:
                // A new parser instance is returned on every call; no parser is shared between
                // requests.
                return new InvoiceCheckParser();
            case INVOICE_REGIST:
            case INVOICE_UPDATE:
                return new ReservationRegisterParser();
            default:
                throw new IllegalStateException("Api Type NG");
        }
    }

    /**
     * リクエストパラメータマップを生成する。
     *
     * @param reservation    予約情報
     *
     * @return リクエストパラメータマップ
     */
    private static Map<String, String> buildParams(ReservationInfo reservation) {
        // Reads nested objects without null checks: destination, source, baggage, delivery,
        // notifyMail and their address, contact and kind parts. A null in any of them throws
        // NullPointerException. returnDelivery and returnNotifyMail are read only for round trips.
        Map<String, String> params = new HashMap<>();

        //送り状種別
        putIfPresent(params, "invoiceKb", reservation.serviceType.code);
        //支払い区分
        putIfPresent(params, "payKb", reservation.paymentType.code);
        //送り先に記載の個人
        putIfPresent(params, "dstKb", reservation.destination.addressType.code);
        //送り先：電話番号
        putIfPresent(params, "dstTel", reservation.destination.contact.tel);
        //送り先：郵便番号
        putIfPresent(params, "dstZipCd", reservation.destination.address.postalCode);
        //送り先：住所１
        putIfPresent(params, "dstAddress1", reservation.destination.address.address1);
        //送り先：住所２
        putIfPresent(params, "dstAddress2", reservation.destination.address.address2);
        //送り先：住所３
        putIfPresent(params, "dstAddress3", reservation.destination.address.address3);
        //送り先：住所４
        putIfPresent(params, "dstAddress4", reservation.destination.address.building);
        //送り先：お届け先 街区コード
        putIfPresent(params, "dstMachiazaCd", StringUtils.padMachiazaCode(reservation.destination.address.machiazaCd));
        //送り先：お届け先 街区枝番
        putIfPresent(params, "dstMachiazaEda", reservation.destination.address.machiazaEda);
        //送り先：お届け先(会社・部門名１)
        putIfPresent(params, "dstCoNm", reservation.destination.contact.companyName);
        //送り先：お届け先(会社・部門名２)
        putIfPresent(params, "dstDivNm", reservation.destination.contact.divisionName);
        //送り先：呼称１
        putIfPresent(params, "dstLastNm", reservation.destination.contact.lastName);
        //送り先：呼称２
        putIfPresent(params, "dstFirstNm", reservation.destination.contact.firstName);
        //送り先：アドレス帳No
        putIfPresent(params, "dstAddressBookNo", reservation.destination.contact.addressBookNo);
        //依頼主：電話番号
        putIfPresent(params, "srcTel", reservation.source.contact.tel);
        //依頼主：郵便番号
        putIfPresent(params, "srcZipCd", reservation.source.address.postalCode);
        //依頼主：住所１
        putIfPresent(params, "srcAddress1", reservation.source.address.address1);
        //依頼主：住所２
        putIfPresent(params, "srcAddress2", reservation.source.address.address2);
        //依頼主：住所３
        putIfPresent(params, "srcAddress3", reservation.source.address.address3);
        //依頼主：住所４
        putIfPresent(params, "srcAddress4", reservation.source.address.building);
        //依頼主：お届け先 街区コード
        putIfPresent(params, "srcMachiazaCd", StringUtils.padMachiazaCode(reservation.source.address.machiazaCd));
        //依頼主：お届け先 街区枝番
        putIfPresent(params, "srcMachiazaEda", reservation.source.address.machiazaEda);
        //依頼主：お届け先(会社・部門名１)
        putIfPresent(params, "srcCoNm", reservation.source.contact.companyName);
        //依頼主：お届け先(会社・部門名２)
        putIfPresent(params, "srcDivNm", reservation.source.contact.divisionName);
        //依頼主：呼称１
        putIfPresent(params, "srcLastNm", reservation.source.contact.lastName);
        //依頼主：呼称２
        putIfPresent(params, "srcFirstNm", reservation.source.contact.firstName);
        //依頼主：アドレス帳No
        putIfPresent(params, "srcAddressBookNo", reservation.source.contact.addressBookNo);
        //品名１
        putIfPresent(params, "baggDesc1", reservation.baggage.productName);

        //品名２
        boolean descrip2 = StringUtils.isEmpty(reservation.baggage.productName)
                || reservation.baggage.productName.equals("その他");

        // Product description 2 is sent only when the product name is empty or equals the literal
        // その他. Any other name suppresses baggDesc2, even when a description exists at index 0.
        if (descrip2) {
            putIfPresent(params, "baggDesc2", reservation.baggage.getDescription(0));
        }
        //荷物取扱い1
        putIfPresent(params, "baggHandling1", reservation.baggage.getHandling1(0));
        //荷物取扱い2
        putIfPresent(params, "baggHandling2", reservation.baggage.getHandling2(0));

        // Shipping date is sent for every service kind; the round-trip return leg adds its own
        // rtShipDate further down.
        putIfPresent(params, "shipDate", reservation.delivery.getShippingDate());

        // 配達日
        String delivDate = "";

        //空港、ゴルフ場・スキー場の施設宛、宿泊の場合は配達日を送らない
        if (!reservation.isAirport() && !(reservation.isGolf() && reservation.destination.addressType == AddressType.FACILITY) && !(reservation.isSki() && reservation.destination.addressType == AddressType.FACILITY)) {
            // A stay passes the outer test but still clears the date. Example: a stay to a home
            // address sends no delivDate, and its desired date goes out as stayDate instead.
            if (reservation.isStay()) {
                delivDate = "";
            } else {
                delivDate = reservation.delivery.getDesiredDate();
            }
        }

        // delivDate is left out for airport, stay, and golf or ski with a facility destination.
        // For those kinds, delivery.getDesiredDate() carries the play, board or stay date, which is sent
        // under its own key.
        putIfPresent(params, "delivDate", delivDate);

        // Time slot is sent only when a desired date exists. Round trip, airport or facility
        // destinations send the NO_SELECT code; other reservations send their own slot. A null
        // slot means no delivTime key.
        String tmpDelivTimeSlot = null;
        if (reservation.delivery.desiredDate != null) {
            if (reservation.isRoundTrip() || reservation.isAirport() || reservation.destination.addressType == AddressType.FACILITY) {
                tmpDelivTimeSlot = TimeSlot.NO_SELECT.code;
            } else if (reservation.delivery.timeSlot != null) {
                tmpDelivTimeSlot = reservation.delivery.timeSlot.code;

            }
        }
        putIfPresent(params, "delivTime", tmpDelivTimeSlot);

        // 予約お知らせメール希望フラグ、メールアドレス、言語
        putIfPresent(params, "yoteiMailFlg", (
                StringUtils.isNotEmpty(reservation.notifyMail.first.address)
                        && reservation.notifyMail.first.enabled == Boolean.TRUE) ? FLAG_YES : FLAG_NO);

        // The flag on the line above is always "1" or "0", so it is always sent. An empty or null
        // address becomes "" and is dropped, so the address key appears only when an address
        // exists.
        putIfPresent(params, "yoteiMailAddr", StringUtils.nullToEmpty(reservation.notifyMail.first.address));
        // kind is read only when the address is non-empty, so a null kind does not fail when there
        // is no address.
        putIfPresent(params, "yoteiMailKb", StringUtils.isNotEmpty(reservation.notifyMail.first.address) ? reservation.notifyMail.first.kind.code : "");

        //配達お知らせメール希望フラグ、配達お知らせメールアドレス、配達お知らせメール言語
        putIfPresent(params, "haikanMailFlg", (
                StringUtils.isNotEmpty(reservation.notifyMail.second.address)
                        && reservation.notifyMail.second.enabled == Boolean.TRUE) ? FLAG_YES : FLAG_NO);

        // Same rule as the first notification mail: the address key appears only when non-empty.
        putIfPresent(params, "haikanMailAddr", StringUtils.nullToEmpty(reservation.notifyMail.second.address));
        // As with yoteiMailKb, kind is read only when the second address is non-empty.
        putIfPresent(params, "haikanMailKb", StringUtils.isNotEmpty(reservation.notifyMail.second.address) ? reservation.notifyMail.second.kind.code : "");
        boolean isCool = reservation.serviceType == ServiceType.COOL;
        // Cool class applies only to the COOL service type. A null coolType leaves coolKb null, so
        // no key is sent.
        if (isCool) {
            String coolKb = null;
            if (reservation.coolType != null) {
                coolKb = reservation.coolType.code;
            }
            //クール区分
            putIfPresent(params, "coolKb", coolKb);
        }

        //ゴルフ場名
        if (reservation.isGolf()) {
            // A null course name becomes "" and is then dropped by putIfPresent.
            putIfPresent(params, "dstGolfLinksNm", StringUtils.nullToEmpty(reservation.destination.golfCourseName));
            //プレー日
            String golfPlayDate = "";
            if (reservation.isGolf()) {
                // For golf, the desired date is sent as the play date; delivDate already omitted
                // it when the destination is a facility.
                golfPlayDate = reservation.delivery.getDesiredDate();
            }
            putIfPresent(params, "golfPlayDate", golfPlayDate);

            //クラブ本数
            if (StringUtils.isNotEmpty(reservation.getClubNum()) && !reservation.getClubNum().equals("0")) {
                // Club count is omitted when it is empty or exactly "0"; any other text is sent
                // unchanged.
                putIfPresent(params, "clubNum", reservation.getClubNum());
            }
        }

        //スキー場
        if (reservation.isSki()) {
            String skiDate = "";
            if (reservation.isSki()) {
                // For ski, the desired date is sent as the play date.
                skiDate = reservation.delivery.getDesiredDate();
            }
            putIfPresent(params, "skiPlayDate", skiDate);
        }

        //空港
        if (reservation.isAirport()) {
            // These keys are written only inside the airport branch. Null name, counter or flight
            // values are dropped.
            putIfPresent(params, "dstAirportNm", reservation.isAirport() ? reservation.destination.airportName : "");
            putIfPresent(params, "dstAirportCounterNm", reservation.isAirport() ? reservation.destination.airportCounterName : "");
            putIfPresent(params, "flightNumber", reservation.isAirport() ? reservation.destination.flightNumber : "");
            // For airport reservations the desired date is sent as the boarding date; delivDate
            // omits it.
            putIfPresent(params, "boardDate", reservation.isAirport() ? reservation.delivery.getDesiredDate() : "");
            // For airport reservations delivery must be a DeliverySchedule, or this cast throws
            // ClassCastException.
            putIfPresent(params, "boardTime", reservation.isAirport() ? ((DeliverySchedule) reservation.delivery).departureTime : "");
        }

        //宿泊
        if (reservation.isStay()) {
            String stayDate = "";
            if (reservation.isStay()) {
                // For a stay, the desired date is sent as the stay date.
                stayDate = reservation.delivery.getDesiredDate();
            }
            putIfPresent(params, "stayDate", stayDate);
        }

        //往復便
        String rtHaikanFlg = FLAG_NO;
        // Everything in this block reads returnDelivery and returnNotifyMail, which must be
        // non-null for round trips.
        if (reservation.isRoundTrip()) {
            String rtShipDate = "";
            if (reservation.isRoundTrip()) {
                rtShipDate = reservation.returnDelivery.getShippingDate();
            }
            putIfPresent(params, "rtShipDate", rtShipDate);
            // rtDelivDate is dropped when getReturnDate gives null or empty.
            putIfPresent(params, "rtDelivDate", reservation.getReturnDate());
            //時間帯配達指定
            final boolean hasReturnDate = reservation.getReturnDate() != null;
            // When a return date exists, returnDelivery.timeSlot is dereferenced, so it must be
            // non-null then. Without a return date, no rtDelivTime key is sent.
            if (hasReturnDate) {
                String rtTimeSlot = "";
                if (reservation.isRoundTrip()) {
                    rtTimeSlot = reservation.returnDelivery.timeSlot.code;
                }
                putIfPresent(params, "rtDelivTime", rtTimeSlot);
            }

            // Starts at "0" and becomes "1" only with a non-empty return address and enabled equal
            // to Boolean.TRUE. The key is always sent.
            String rtNotifyYoteiMailFlg = FLAG_NO;
            if (reservation.isRoundTrip()) {
                rtNotifyYoteiMailFlg = (
                        reservation.isRoundTrip()
                                && StringUtils.isNotEmpty(reservation.returnNotifyMail.first.address)
                                && reservation.returnNotifyMail.first.enabled == Boolean.TRUE) ? FLAG_YES : FLAG_NO;
            }
            putIfPresent(params, "rtYoteiMailFlg", rtNotifyYoteiMailFlg);

            String rtYoteiMail = "";
            if (reservation.isRoundTrip()) {
                rtYoteiMail = StringUtils.nullToEmpty(reservation.returnNotifyMail.first.address);
            }
            putIfPresent(params, "rtYoteiMailAddr", rtYoteiMail);
            // The return kind is read only when a return address exists, mirroring yoteiMailKb.
            putIfPresent(params, "rtYoteiMailKb", reservation.isRoundTrip() && StringUtils.isNotEmpty(reservation.returnNotifyMail.first.address) ? reservation.returnNotifyMail.first.kind.code : "");

            // 配達完了お知らせメール希望フラグ、配達完了お知らせメールアドレス、配達完了お知らせメール言語
            if (reservation.isRoundTrip()) {
                // Declared before the round-trip block, but it is written only inside it and sent
                // only from inside it.
                rtHaikanFlg = StringUtils.isNotEmpty(reservation.returnNotifyMail.second.address)
                        && reservation.returnNotifyMail.second.enabled == Boolean.TRUE ? FLAG_YES
                        : FLAG_NO;
            }

            // Always sent for round trips as "1" or "0".
            putIfPresent(params, "rtHaikanMailFlg", rtHaikanFlg);

            String rtHaikanMail = "";
            if (reservation.isRoundTrip()) {
                rtHaikanMail = StringUtils.nullToEmpty(reservation.returnNotifyMail.second.address);
            }
            putIfPresent(params, "rtHaikanMailAddr", rtHaikanMail);
            putIfPresent(params, "rtHaikanMailKb", reservation.isRoundTrip()
                    && StringUtils.isNotEmpty(reservation.returnNotifyMail.second.address) ? reservation.returnNotifyMail.second.kind.code : "");
        }

        //マルチ
        if (reservation.serviceType == ServiceType.MLT) {
            // The baggage count is sent as decimal text; String.valueOf never yields an empty
            // string, so the key is always present for MLT.
            putIfPresent(params, "mltBaggNum", String.valueOf(reservation.baggage.getCount()));

            // Index 0 was already sent through baggDesc2 and baggHandling1/2 above, so indexes 1
            // to 4 map to keys mlt2 to mlt5. Example: i=1 writes mlt2BaggDesc, mlt2BaggHandling1
            // and mlt2BaggHandling2.
            for (int i = 1; i <= 4; i++) {
                // 2～5個目の荷物
                putIfPresent(params, "mlt" + (i + 1) + "BaggDesc", reservation.baggage.getDescription(i));
                putIfPresent(params, "mlt" + (i + 1) + "BaggHandling1", reservation.baggage.getHandling1(i));
                putIfPresent(params, "mlt" + (i + 1) + "BaggHandling2", reservation.baggage.getHandling2(i));
            }
        }

        // 新規登録・更新ともに使用しない項目
        // 事業所名
        putIfPresent(params, "dstJigyoshoNm", "");

        // 事業所ＣＤ
        putIfPresent(params, "dstJigyoshoCd", "");

        // Returns a new HashMap each time; getHeaders copies it into its header map with putAll.
        return params;
    }
}
