/*
 * Builds and reads back the input form for one package of an invoice: a goods name field, an
 * optional free-text detail field, an optional golf club count field and five toggle buttons for
 * handling notes. bind must run first, since it inflates the layout, fills every view field and
 * restores the saved Baggage values; the other methods read those views. Text edits and accepted
 * button toggles report this layout to the host through ViewCallbacks.bindView, and taps on list
 * fields or the annotation hand a DialogData to the host's accept. When goods names come from a
 * list, the name view's tag is set to true, and isValid, getInvoiceInfoBaggage and
 * getInvoiceInfoBaggages branch on that mode.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.ui.ViewCallbacks;
import jp.co.quabetor.QuabetorOfficialApp.model.Baggage;
import jp.co.quabetor.QuabetorOfficialApp.model.BaggageItem;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public class InvoiceInputBaggageLayout extends LinearLayout implements YtcTextFieldLayout.TextChangeListener
{
    /**
     * Both tag arrays are indexed by baggageIndex, so each package's dialog carries its own tag,
     * and a layout whose list fields are tapped needs an index from 0 to 5.
     */
    static final String[] baggageNameDialogTags = { "BAGGAGE_NAME_DIALOG_01", "BAGGAGE_NAME_DIALOG_02", "BAGGAGE_NAME_DIALOG_03", "BAGGAGE_NAME_DIALOG_04", "BAGGAGE_NAME_DIALOG_05", "BAGGAGE_NAME_DIALOG_06" };
    static final String[] clubNumberDialogTags = { "CLUB_NUMBER_DIALOG_01", "CLUB_NUMBER_DIALOG_02", "CLUB_NUMBER_DIALOG_03", "CLUB_NUMBER_DIALOG_04", "CLUB_NUMBER_DIALOG_05", "CLUB_NUMBER_DIALOG_06" };
    /**
     * Saved data given to bind; read for the product name, the club count and the item at
     * baggageIndex.
     */
    private Baggage baggageInfo;
    public YtcTextFieldLayout baggageNameLayout;
    /**
     * Zero-based position of this package; used for the dialog tags, the placeholder number and,
     * in getInvoiceInfoBaggages, to pick the one layout that builds the Baggage.
     */
    int baggageIndex;
    /**
     * May be null; every callback in this class checks it before use.
     */
    public ViewCallbacks listener;
    public YtcTextFieldLayout otherDetailLayout;
    public YtcTextFieldLayout golfClubLayout;
    private ImageButton handling1Button;
    private ImageButton handling2Button;
    private ImageButton handling3Button;
    private ImageButton handling4Button;
    private ImageButton handling5Button;

    public InvoiceInputBaggageLayout(Context context)
    {
        super(context);
    }

    public InvoiceInputBaggageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // 取扱い上の注意ボタンを初期状態に戻す
    final void resetHandlingButtons()
    {
        for (ImageButton button : getHandlingButtons()) {
            button.setActivated(false);
        }
    }

    private String getFormattedGolfClubNum()
    {
        // For example, clubCount 3 gives "3本", while zero or a negative count gives an empty
        // field.
        int numOfClubs = baggageInfo.clubCount;
        if (numOfClubs <= 0) {
            return "";
        }

        return numOfClubs + "本";
    }

    private int getGolfClubNumFromEditText()
    {
        // Inverse of getFormattedGolfClubNum: the 本 suffix is removed, so "12本" yields 12; an
        // empty field yields 0, and text that is still not an integer also yields 0 after a
        // warning log.
        String editFieldText = golfClubLayout.getFieldEditText();
        if (StringUtils.isEmpty(editFieldText)) {
            return 0;
        }

        try {
            String stripped = editFieldText.replace("本", "");
            return Integer.parseInt(stripped);
        } catch (NumberFormatException e) {
            Logger.log(Log.WARN, "IiBaggLayout", "atoi parse Err.", e);
            return 0;
        }
    }

    private void setAnnotationTextClickEvent(View container)
    {
        TextView annotationLabel = (TextView)container.findViewById(R.id.baggage_annotation);
        // A TextView does not take taps until it is made clickable, so the listener below would
        // not fire without this.
        annotationLabel.setClickable(true);
        annotationLabel.setOnClickListener(new AnnotationClickListener(this));
    }

    // 取扱い通知並びのボタン1つをハイライト表示
    private void setHilightedWithCargoHandling(String text)
    {
        // Null or empty text leaves every button as it is; otherwise the text is matched against
        // the tags set in bind, so "ワレモノ" activates handling2Button.
        if (!StringUtils.isEmpty(text)) {
            final ImageButton button = (ImageButton)findViewWithTag(text);
            button.setActivated(true);
        }
    }

    @Override
    public final void onTextChanged()
    {
        // Each edit in the name or detail field reports this layout to the host; with no listener,
        // edits go unreported.
        if (listener != null) {
            listener.bindView(this);
        }
    }

    public final void bind(Baggage baggage, int baggageIndex, BaggageSelectionInfo currentBaggageSelection, ViewCallbacks listener)
    {
        final Context context = getContext();
        this.listener = listener;
        baggageInfo = baggage;
        this.baggageIndex = baggageIndex;

        // Clears the views of an earlier bind, since the inflate below attaches to this layout and
        // would otherwise add a second copy.
        removeAllViews();

        View container = LayoutInflater.from(context).inflate(R.layout.invoice_input_baggage, this);
        baggageNameLayout = (YtcTextFieldLayout)container.findViewById(R.id.baggage_name_layout);
        // The goods-name list dialog takes this title; without one it shows nothing.
        baggageNameLayout.setTitle(context.getString(R.string.str_goods_name));
        golfClubLayout = (YtcTextFieldLayout)container.findViewById(R.id.baggage_selector_layout);
        otherDetailLayout = (YtcTextFieldLayout)container.findViewById(R.id.baggage_other_detail_layout);
        this.handling1Button = (ImageButton)container.findViewById(R.id.handling1_button);
        // Each button's tag is its handling label: setHilightedWithCargoHandling finds buttons by
        // it, and getSelectedHandlings returns it as the saved value.
        this.handling1Button.setTag("精密機械");
        this.handling2Button = (ImageButton)container.findViewById(R.id.handling2_button);
        this.handling2Button.setTag("ワレモノ");
        this.handling3Button = (ImageButton)container.findViewById(R.id.handling3_button);
        this.handling3Button.setTag("下積厳禁");
        this.handling4Button = (ImageButton)container.findViewById(R.id.handling4_button);
        this.handling4Button.setTag("天地無用");
        this.handling5Button = (ImageButton)container.findViewById(R.id.handling5_button);
        this.handling5Button.setTag("ナマモノ");
        baggageNameLayout.setTextChangeLister(this);
        otherDetailLayout.setTextChangeLister(this);
        HandlingClickListener handlingClickListener = new HandlingClickListener(this);

        for (ImageButton button : getHandlingButtons()) {
            button.setOnClickListener(handlingClickListener);
        }

        setAnnotationTextClickEvent(container);

        Logger.log(Log.VERBOSE, "IiBaggLayout", "start restore", null);
        // 保存済みの値を復元する
        BaggageItem baggageDetail = baggage.getItem(baggageIndex);
        // -1 means there is no goods-name list, so the saved item name goes straight into the name
        // field. With a list, the field shows the Baggage's productName, and only "その他" reveals
        // the detail field holding the item's own name.
        if (currentBaggageSelection.getProductListRes() == -1) {
            baggageNameLayout.setFieldEditText(baggageDetail.name);
        }
        else {
            String invoiceName = baggageInfo.productName;
            baggageNameLayout.setFieldEditText(invoiceName);
            if ("その他".equals(invoiceName)) {
                String otherGoodsName = baggageDetail.name;
                otherDetailLayout.setFieldEditText(otherGoodsName);
                otherDetailLayout.setVisibility(View.VISIBLE);
            }
            else {
                otherDetailLayout.setVisibility(View.GONE);
            }
        }
        if (currentBaggageSelection.hasClubCount()) {
            // ゴルフの場合は本数を表示する
            golfClubLayout.setFieldEditText(getFormattedGolfClubNum());
            golfClubLayout.setTitle(getContext().getString(R.string.str_club_num));
            golfClubLayout.setVisibility(View.VISIBLE);
        }
        // Highlights are cleared before the saved handling1 and handling2 are applied, so at most
        // those two end up active.
        resetHandlingButtons();
        setHilightedWithCargoHandling(baggageDetail.handling1);
        setHilightedWithCargoHandling(baggageDetail.handling2);

        int goodsNameListId = currentBaggageSelection.getProductListRes();
        if (goodsNameListId == -1) {
            baggageNameLayout.setEnablePaste(true);
        }
        else {
            // The true tag marks list mode; getInvoiceInfoBaggage and getInvoiceInfoBaggages read
            // it to decide whether the field text is a list choice.
            baggageNameLayout.setTag(true);
            GoodsNameListClickListener dialogInvocationTrigger = new GoodsNameListClickListener(this, goodsNameListId);
            baggageNameLayout.setOnClickListener(dialogInvocationTrigger);
            baggageNameLayout.setEnablePaste(false);
            otherDetailLayout.setHint("");

            // The inner EditText is made unfocusable so a tap opens the list dialog through its
            // own click listener instead of starting text entry.
            EditText baggageNameTextField = (EditText)baggageNameLayout.findViewById(R.id.field_edit);
            baggageNameTextField.setFocusable(false);
            baggageNameTextField.setFocusableInTouchMode(false);
            baggageNameTextField.setHint(R.string.str_placehold_select);

            baggageNameTextField.setOnClickListener(dialogInvocationTrigger);
            if (currentBaggageSelection.hasClubCount()) {
                ClubNumberListClickListener clubNumberDialogTrigger = new ClubNumberListClickListener(this);
                // Same treatment for the club count: its value comes only from the count dialog.
                EditText clubNumberTextField = (EditText)golfClubLayout.findViewById(R.id.field_edit);
                clubNumberTextField.setFocusable(false);
                clubNumberTextField.setFocusableInTouchMode(false);
                golfClubLayout.setOnClickListener(clubNumberDialogTrigger);
                golfClubLayout.setVisibility(View.VISIBLE);
                clubNumberTextField.setOnClickListener(clubNumberDialogTrigger);
            }
        }
        // This final check decides the club field's visibility, whatever the earlier branches set.
        if (currentBaggageSelection.hasClubCount()) {
            golfClubLayout.setVisibility(View.VISIBLE);
        }
        else {
            golfClubLayout.setVisibility(View.GONE);
        }

        if (currentBaggageSelection.getBaggageCount() > 1) {
            // The placeholder number is one-based: baggageIndex 1 shows as 2.
            String placeHolder = String.format(getContext().getString(R.string.str_placeholder_multiple_goodsname), baggageIndex + 1);
            baggageNameLayout.setHint(placeHolder);
        }
    }

    public final boolean isValid(BaggageSelectionInfo currentBaggageSelection)
    {
        // An empty name always fails.
        String goodsName = baggageNameLayout.getFieldEditText();
        if (StringUtils.isEmpty(goodsName)) {
            return false;
        }

        // In list mode the choice "その他" also needs detail text; a typed name "その他" in free-entry
        // mode passes on its own.
        if (currentBaggageSelection.getProductListRes() != -1 && "その他".equals(goodsName) && StringUtils.isEmpty(otherDetailLayout.getFieldEditText())) {
            return false;
        }

        return true;
    }

    public List<ImageButton> getHandlingButtons()
    {
        // Fixed order 1 to 5 in a new list on each call; this order decides which selected
        // handling becomes handling1.
        return new ArrayList<>(Arrays.asList(this.handling1Button, this.handling2Button, this.handling3Button, this.handling4Button, this.handling5Button));
    }

    public BaggageItem getInvoiceInfoBaggage()
    {
        BaggageItem baggageItemInfo = new BaggageItem();
        List<String> selectedHandlings = getSelectedHandlings();
        // Selection order follows button order, not tap order: with buttons 2 and 4 active,
        // handling1 is "ワレモノ" and handling2 "天地無用"; with none active, both stay null.
        String handling1 = (selectedHandlings.size() == 1 || selectedHandlings.size() == 2)? selectedHandlings.get(0): null;
        String handling2 = (selectedHandlings.size() == 2)? selectedHandlings.get(1): null;
        String goodsName = baggageNameLayout.getFieldEditText();
        // In list mode a "その他" choice is replaced by the detail text, matching how bind restores
        // it.
        if ((baggageNameLayout.getTag() != null) && (Boolean)baggageNameLayout.getTag() && "その他".equals(goodsName)) {
            goodsName = otherDetailLayout.getFieldEditText();
        }

        baggageItemInfo.name = goodsName;
        baggageItemInfo.handling1 = handling1;
        baggageItemInfo.handling2 = handling2;
        return baggageItemInfo;
    }

    public Baggage getInvoiceInfoBaggages()
    {
        // Only the first package builds the Baggage; every other index returns null.
        if (baggageIndex != 0) {
            return null;
        }

        Baggage baggage = new Baggage();
        // In free-entry mode productName is empty, and the typed name is kept only in the item.
        String goodsName = (baggageNameLayout.getTag() != null && (Boolean)baggageNameLayout.getTag()) ? baggageNameLayout.getFieldEditText(): "";
        baggage.productName = goodsName;
        // clubCount is set only while the club field is shown; otherwise it keeps whatever a new
        // Baggage starts with.
        if (golfClubLayout.getVisibility() == View.VISIBLE) {
            baggage.clubCount = getGolfClubNumFromEditText();
        }

        baggage.addItem(getInvoiceInfoBaggage());
        return baggage;
    }

    public List<ImageButton> getSelectedHandlingButtons()
    {
        List<ImageButton> activeButtonsList = new ArrayList<>();

        for (final ImageButton button : getHandlingButtons()) {
            if (button.isActivated()) {
                activeButtonsList.add(button);
            }
        }

        return activeButtonsList;
    }

    public int getSelectedHandlingCount()
    {
        List<String> list = getSelectedHandlings();
        return list.size();
    }

    public List<String> getSelectedHandlings()
    {
        List<String> cargoHandlings = new ArrayList<>();

        for (final ImageButton button : getSelectedHandlingButtons()) {
            cargoHandlings.add((String)button.getTag());
        }

        return cargoHandlings;
    }

    /**
     * Toggles a handling button; at most two handlings are kept, as the reservation carries two.
     */
    static final class HandlingClickListener implements View.OnClickListener {
        final InvoiceInputBaggageLayout layout;

        HandlingClickListener(InvoiceInputBaggageLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void onClick(View view) {
            // Two active handlings block a third: a tap on an inactive button is ignored, while a
            // tap on an active one still clears it.
            if (!view.isActivated() && layout.getSelectedHandlingCount() >= 2) {
                return;
            }
            view.setActivated(!view.isActivated());
            // The host hears of every accepted toggle, not of ignored taps.
            if (layout.listener != null) {
                layout.listener.bindView(layout);
            }
        }
    }

    /**
     * The note under the handling buttons: a tap shows what the handlings mean.
     */
    static final class AnnotationClickListener implements View.OnClickListener {
        final InvoiceInputBaggageLayout layout;

        AnnotationClickListener(InvoiceInputBaggageLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void onClick(View view) {
            // Without a host there is nowhere to show the explanation, so the tap does nothing.
            if (layout.listener == null) {
                return;
            }
            DialogData dialogData = new DialogData();
            dialogData.setTitle(view.getContext().getString(R.string.str_handling));
            dialogData.setMessage(view.getContext().getString(R.string.str_handling_annotation));
            dialogData.setPositiveText(view.getContext().getString(R.string.str_ok));
            layout.listener.accept(dialogData);
        }
    }

    /**
     * Opens the list of goods names (string-array listId) for the package; the host receives the
     * dialog under the package's tag.
     */
    static final class GoodsNameListClickListener implements View.OnClickListener {
        final InvoiceInputBaggageLayout layout;
        final int listId;

        GoodsNameListClickListener(InvoiceInputBaggageLayout layout, int listId) {
            this.layout = layout;
            this.listId = listId;
        }

        @Override
        public final void onClick(View view) {
            // Without a host the list cannot be shown, so the tap is ignored.
            if (layout.listener == null) {
                return;
            }
            DialogData dialogData = new DialogData();
            dialogData.setTitle(layout.baggageNameLayout.getTitle());
            dialogData.setCancelButtonText(view.getContext().getString(R.string.str_cancel));
            // listId is the string-array resource given by getProductListRes in bind.
            dialogData.setItems(view.getResources().getStringArray(listId));
            // baggageIndex picks the tag here, so it must lie from 0 to 5.
            dialogData.setTag(InvoiceInputBaggageLayout.baggageNameDialogTags[layout.baggageIndex]);
            dialogData.setType(1);
            layout.listener.accept(dialogData);
        }
    }

    /**
     * Opens the list of golf club counts (1本 to 14本) for the package; the host receives the dialog
     * under the package's tag.
     */
    static final class ClubNumberListClickListener implements View.OnClickListener {
        final InvoiceInputBaggageLayout layout;

        ClubNumberListClickListener(InvoiceInputBaggageLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void onClick(View view) {
            if (layout.listener == null) {
                return;
            }
            // Builds "1本" to "14本", text that getGolfClubNumFromEditText strips back to a count
            // from 1 to 14.
            String[] counts = new String[14];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = (i + 1) + "本";
            }
            DialogData dialogData = new DialogData();
            dialogData.setTitle(view.getContext().getString(R.string.str_club_num));
            dialogData.setCancelButtonText(view.getContext().getString(R.string.str_cancel));
            dialogData.setItems(counts);
            // Like the goods-name dialog, this relies on baggageIndex lying from 0 to 5.
            dialogData.setTag(InvoiceInputBaggageLayout.clubNumberDialogTags[layout.baggageIndex]);
            dialogData.setType(1);
            layout.listener.accept(dialogData);
        }
    }
}
