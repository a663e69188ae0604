/*
 * Builds the invoice confirmation screen as a RelativeLayout that inflates one layout into itself,
 * exposes the looked-up labels, line views, email rows and password field as public fields, and
 * offers helpers that turn baggage items, contacts, times and dates into display strings. Only the
 * constructor taking an AttributeSet runs initViews, so an instance built from a Context alone has
 * null view fields. Callers assign invoice and then call bindProducts, which fills the product
 * slots from its baggage in item order. Password text goes in and out through passwordEdit via
 * setPassword and getPassword. mailWrapListener is exposed for AdaptableTextView rows that show a
 * send label before an address.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Date;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.model.Baggage;
import jp.co.quabetor.QuabetorOfficialApp.model.BaggageItem;
import jp.co.quabetor.QuabetorOfficialApp.model.ContactInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public class InvoiceConfirmView extends RelativeLayout {

    private static final String TAG = "InvoiceConfirmView";

    /**
     * Parallel arrays indexed by product slot, in the order of productIds; each entry is found
     * inside that slot's own layout.
     */
    public InvoiceConfirmLineView[] productObjectViews;
    public InvoiceConfirmLineView[] productHandlingViews;
    public InvoiceConfirmLineView[] productClubNumViews;
    public InvoiceConfirmLineView desiredDateView;
    public InvoiceConfirmLineView timezoneView;

    public TextView airportName;
    public TextView airportCounterName;
    public TextView flightName;
    public TextView golfCourseName;
    public TextView addresseeZipcode;
    public TextView addresseeAddress;
    public TextView addresseeBuilding;
    public TextView addresseeCompanyName;
    public TextView addresseeDivisionName;
    public TextView addresseeTel;
    public TextView addresseeName;
    public InvoiceConfirmLineView addresseeDateView;
    public InvoiceConfirmLineView stayDateView;

    public TextView clientZipcode;
    public TextView clientAddress;
    public TextView clientBuilding;
    public TextView clientCompanyName;
    public TextView clientDivisionName;
    public TextView clientTel;
    public TextView clientName;

    public InvoiceConfirmLineView playdayView;
    public InvoiceConfirmLineView boardingDateView;
    public InvoiceConfirmLineView departureTimeView;
    public InvoiceConfirmLineView retDesiredDateView;
    public InvoiceConfirmLineView retShippingDateView;
    public InvoiceConfirmLineView retTimezoneView;
    public InvoiceConfirmLineView productDivider;
    public View retBorder;

    public LinearLayout emailServiceTaqbinLayout;
    public LinearLayout emailServiceOutwardLayout;
    public LinearLayout emailServiceHomewardLayout;
    public AdaptableTextView planEmailView;
    public AdaptableTextView completeEmailView;
    public AdaptableTextView outwardCompleteEmailView;
    public AdaptableTextView homewardPlanEmailView;
    public AdaptableTextView homewardCompleteEmailView;
    public View emailOutwardBorder;
    public View passwordBorder;
    public LinearLayout [] productLayouts;

    public LinearLayout reservePasswordLayout;
    public CustomEditText passwordEdit;
    public RelativeLayout clearButton;

    /**
     * Must be assigned before bindProducts, which reads its baggage straight away; a null invoice
     * there throws NullPointerException.
     */
    public ReservationInfo invoice;
    /** Line views of the addressee and client blocks; those blocks are plain text rows, so these stay empty. */
    public final List<InvoiceConfirmLineView> addresseeLineViews = new ArrayList<>();
    public final List<InvoiceConfirmLineView> clientLineViews = new ArrayList<>();
    /**
     * initViews adds three views per slot (object, handling, club number), so with five slots this
     * holds fifteen views in slot order.
     */
    public final List<InvoiceConfirmLineView> productLineViews = new ArrayList<>();

    final String lineSeparator = System.getProperty("line.separator");
    /**
     * Field initializers run after super(context) returns, so getContext() is already set when
     * loadString runs here, and this is ready before initViews.
     */
    final String mailSendText = loadString(R.string.str_mail_send);

    public InvoiceConfirmView(Context context) {
        // This constructor skips initViews, so nothing is inflated and every view field stays
        // null; bindProducts or getPassword on such an instance throws NullPointerException.
        super(context);
    }

    public InvoiceConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * The five ids fix the slot count: initViews sizes every product array from this length, and
     * bindProducts indexes slots by item position, so it expects at most five baggage items.
     */
    private int[] productIds = {
            R.id.invoice_confirm_product_1,
            R.id.invoice_confirm_product_2,
            R.id.invoice_confirm_product_3,
            R.id.invoice_confirm_product_4,
            R.id.invoice_confirm_product_5,
    };

    /**
     * 初期化処理を行う
     */
    private void initViews() {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // the lookups below search the freshly added children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.invoice_confirm_layout, this);
        productDivider = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_product_div);
        addresseeZipcode = (TextView)view.findViewById(R.id.invoice_confirm_addressee_zipcode);
        this.addresseeAddress = (TextView)view.findViewById(R.id.invoice_confirm_addressee_address);
        addresseeBuilding = (TextView)view.findViewById(R.id.invoice_confirm_addressee_building);
        addresseeCompanyName = (TextView)view.findViewById(R.id.invoice_confirm_addressee_company_name);
        addresseeDivisionName = (TextView)view.findViewById(R.id.invoice_confirm_addressee_division_name);
        golfCourseName = (TextView)view.findViewById(R.id.invoice_confirm_golf_course_name);
        airportName = (TextView)view.findViewById(R.id.invoice_confirm_airport_name);
        airportCounterName = (TextView)view.findViewById(R.id.invoice_confirm_airport_counter_name);
        flightName = (TextView)view.findViewById(R.id.invoice_confirm_flight_name);
        this.addresseeTel = (TextView)view.findViewById(R.id.invoice_confirm_addressee_tel);
        addresseeName = (TextView)view.findViewById(R.id.invoice_confirm_addressee_name);
        clientZipcode = (TextView)view.findViewById(R.id.invoice_confirm_client_zipcode);
        clientAddress = (TextView)view.findViewById(R.id.invoice_confirm_client_address);
        clientBuilding = (TextView)view.findViewById(R.id.invoice_confirm_client_building);
        clientCompanyName = (TextView)view.findViewById(R.id.invoice_confirm_client_company_name);
        clientDivisionName = (TextView)view.findViewById(R.id.invoice_confirm_client_division_name);
        clientTel = (TextView)view.findViewById(R.id.invoice_confirm_client_tel);
        clientName = (TextView)view.findViewById(R.id.invoice_confirm_client_name);

        productLayouts = new LinearLayout[productIds.length];
        productObjectViews = new InvoiceConfirmLineView[productIds.length];
        productHandlingViews = new InvoiceConfirmLineView[productIds.length];
        productClubNumViews = new InvoiceConfirmLineView[productIds.length];
        int index = 0;
        // Every slot reuses the same child ids, so children are looked up inside that slot's
        // layout; a lookup on the whole view would return the first slot's child each time.
        for(int id : productIds){
            productLayouts[index] = (LinearLayout)view.findViewById(id);
            productObjectViews[index] = (InvoiceConfirmLineView)productLayouts[index].findViewById(R.id.invoice_confirm_object);
            productHandlingViews[index] = (InvoiceConfirmLineView)productLayouts[index].findViewById(R.id.invoice_confirm_handling);
            productClubNumViews[index] = (InvoiceConfirmLineView)productLayouts[index].findViewById(R.id.invoice_confirm_club_num);
            productLineViews.add(productObjectViews[index]);
            productLineViews.add(productHandlingViews[index]);
            productLineViews.add(productClubNumViews[index]);
            index++;
        }

        addresseeDateView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_addressee_date);
        stayDateView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_stay_date);
        desiredDateView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_desired_date);
        timezoneView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_timezone);
        playdayView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_playday);
        boardingDateView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_boarding_date);
        departureTimeView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_departure_time);
        retShippingDateView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_retshipping_date);
        retDesiredDateView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_retdesired_date);
        retTimezoneView = (InvoiceConfirmLineView)view.findViewById(R.id.invoice_confirm_ret_timezone);
        retBorder = view.findViewById(R.id.invoice_confirm_ret_border);

        emailServiceTaqbinLayout = (LinearLayout)view.findViewById(R.id.invoice_confirm_email_service_taqbin);
        emailServiceOutwardLayout = (LinearLayout)view.findViewById(R.id.invoice_confirm_email_service_outward);
        emailServiceHomewardLayout = (LinearLayout)view.findViewById(R.id.invoice_confirm_email_service_homeward);
        planEmailView = (AdaptableTextView)view.findViewById(R.id.invoice_confirm_plan_email);
        completeEmailView = (AdaptableTextView)view.findViewById(R.id.invoice_confirm_complete_email);
        outwardCompleteEmailView = (AdaptableTextView)view.findViewById(R.id.invoice_confirm_outward_complete_email);
        homewardPlanEmailView = (AdaptableTextView)view.findViewById(R.id.invoice_confirm_homeward_plan_email);
        homewardCompleteEmailView = (AdaptableTextView)view.findViewById(R.id.invoice_confirm_homeward_complete_email);
        emailOutwardBorder = view.findViewById(R.id.invoice_confirm_email_outward_border);
        passwordBorder = view.findViewById(R.id.invoice_confirm_password_border);
        reservePasswordLayout = (LinearLayout)view.findViewById(R.id.invoice_confirm_reserve_password);
        passwordEdit = (CustomEditText)view.findViewById(R.id.invoice_confirm_reserve_password_edit);
        clearButton = (RelativeLayout)view.findViewById(R.id.clear_button);
    }

    /**
     * レイアウト後にメール行の送信ラベルを改行するコールバック
     */
    public AdaptableTextView.OnLaidOutListener mailWrapListener = new AdaptableTextView.OnLaidOutListener() {
        @Override
        public void onLaidOut(AdaptableTextView view) {
            // A mail row past one line puts the send label on a row of its own above the address.
            String text = view.getText().toString();
            // The last condition stops a row whose label is already followed by a separator from
            // getting a second one if the callback fires again after the text change.
            if (view.getLineCount() > 1 && text.startsWith(mailSendText) && !text.startsWith(mailSendText + lineSeparator)) {
                // The label is cut from the front and put back followed by the separator, so the
                // address part after it is left exactly as it was.
                view.setText(mailSendText + lineSeparator + text.substring(mailSendText.length()));
            }
        }
    };

    /**
     * 値をリソースから取得する
     *
     * @param id 取得を行うリソースID
     * @return 取得した文字列
     */
    public final String loadString(int id) {
        return getContext().getString(id);
    }

    /**
     * 手荷物のデータを文字列にして戻す
     *
     * @param baggage 手荷物データ
     * @return フォーマットされた文字列
     */
    public final String formatBaggage(BaggageItem baggage) {

        String ret = "";

        // A null handling becomes the "not selected" resource string. A null second handling leaves
        // handling alone; otherwise the result is handling, the divider string, then the second.
        String handling = baggage.handling1;
        String secondHandling = baggage.handling2;
        // Only the first handling gets the fallback; a null first handling with a second one
        // present still yields fallback, divider, then the second.
        if (handling == null) {
            handling = loadString(R.string.str_no_select);
        }
        if (secondHandling == null) {
            ret = handling;
        } else {
            String divStr = loadString(R.string.str_divider);
            ret = handling + divStr + secondHandling;
        }
        return ret;
    }

    /**
     * 連絡先データを文字列にして戻す
     *
     * @param contact 連絡先データ
     * @return フォーマットされた文字列
     */
    public final String formatContact(ContactInfo contact) {
        // Null company and division become empty strings, so the concatenation below never yields
        // the text "null".
        String companyName = StringUtils.nullToEmpty(contact.companyName);
        String divisionName = StringUtils.nullToEmpty(contact.divisionName);
        // Example: company "A" and division "B" give "A B" plus a space and the honorific; with
        // both empty the result is a lone space before the honorific.
        if (!StringUtils.isEmpty(divisionName)) {
            companyName += ' ' + divisionName;
        }
        String ret = companyName + ' ' + loadString(R.string.str_honor);
        return ret;
    }

    /**
     * 氏名に敬称をつける
     */
    public final String formatName(ContactInfo contact) {
        // The last name is always present (empty if null); the first name is added after one space
        // only when StringUtils.isEmpty reports it non-empty, e.g. "A" and "B" give "A B" followed
        // by a space and the honorific.
        String name = StringUtils.nullToEmpty(contact.lastName);
        if (!StringUtils.isEmpty(contact.firstName)) {
            name += ' ' + contact.firstName;
        }
        return name + ' ' + loadString(R.string.str_honor);
    }

    /**
     * 時刻に時間、分をつける
     */
    public static String formatTime(String timeString){
        // Hour digits come from the first call and minute digits from the second, so the input is
        // read as a compact time string.
        String hour = StringUtils.substring(timeString, 0, 2);
        String minute = StringUtils.substring(timeString, 2, 2);
        try {
            int _hour = Integer.parseInt(hour);
            int _minute = Integer.parseInt(minute);
            // The hour is space-padded to width two and the minute zero-padded, so parts "09" and
            // "05" give " 9時05分".
            return String.format("%2d時%02d分", _hour, _minute);
        }
        catch(NumberFormatException e){
            return "";
        }
    }


    /**
     * 日付を年月日の日本語表現にする
     */
    public static String formatDate(Date addresseeDate){
        Calendar addresseeCal = DateUtils.toCalendar(addresseeDate);
        int year = addresseeCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to show January as 1; month and day are
        // space-padded to width two, the year to width four.
        int month = addresseeCal.get(Calendar.MONTH)+1;
        int day = addresseeCal.get(Calendar.DAY_OF_MONTH);
        return String.format("%4d年%2d月%2d日", year, month, day);
    }

    /**
     * 手荷物データを画面上にセットする
     */
    public final void bindProducts(){
        // 手荷物データ
        Baggage baggage = invoice.baggage;
        // Slots past this count are left as the layout set them; only slots for existing items are
        // filled and shown.
        int size = baggage.getCount();
        for( int i = 0; i < size; i++ ){
            BaggageItem baggageItem = baggage.getItem(i);
            String productObject = baggageItem.name;
            String productHandling = formatBaggage(baggageItem);

            // 手荷物データ表示
            InvoiceConfirmLineView view;
            view = (InvoiceConfirmLineView) productLayouts[i].findViewById(R.id.invoice_confirm_object);
            view.setText(productObject);
            view.updateLayout();
            view.setVisibility(VISIBLE);
            view = (InvoiceConfirmLineView)productLayouts[i].findViewById(R.id.invoice_confirm_handling);
            view.setText(productHandling);
            view.updateLayout();
            // The handling view is not made visible on its own here; showing the slot layout is
            // what reveals the filled rows.
            productLayouts[i].setVisibility(VISIBLE);

            // 荷物カウンター表示(荷物数が1つより上の場合)
            if( size > 1 ){
                TextView counter = (TextView)productLayouts[i].findViewById(R.id.invoice_confirm_baggage_counter);
                // The index is shifted by one so the first slot is labelled 1 in the
                // str_multi_index format.
                counter.setText(String.format(loadString(R.string.str_multi_index), i+1 ));
                counter.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * 画面に入力されたパスワードを取得する
     */
    public String getPassword(){
        // Returns the field's current text at call time; nothing is trimmed or checked here.
        return passwordEdit.getEditableText().toString();
    }

    /**
     * パスワードをセットする
     */
    public void setPassword(String password){
        passwordEdit.setText(password);
    }
}
