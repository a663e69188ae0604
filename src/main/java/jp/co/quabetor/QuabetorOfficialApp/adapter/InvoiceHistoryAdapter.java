package jp.co.quabetor.QuabetorOfficialApp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.CoolDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.ReservationStatus;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.info.CoolServiceType;
import jp.co.quabetor.QuabetorOfficialApp.info.NormalServiceType;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;

public final class InvoiceHistoryAdapter extends ArrayAdapter<InvoiceIssuanceHistory> {

    public boolean[] checked;
    public Listener listener;
    private boolean selectionMode;
    private final Resources resources;
    private final LayoutInflater inflater;
    private final boolean membersMode;

    public InvoiceHistoryAdapter(Context context, List<InvoiceIssuanceHistory> histories, boolean members) {
        super(context, 0, histories);

        Logger.log(Log.VERBOSE, "InvoiceHistoryAdapter", "Adapter create " + " members = " + members, null);

        this.resources = context.getResources();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.membersMode = members;
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // the check states are only reset when entering selection mode
        if (selectionMode) {
            this.checked = new boolean[this.getCount()];
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.invoice_issuance_history_list_item, null);
        }

        final InvoiceIssuanceHistory history = this.getItem(position);
        TextView reservationNumber = (TextView) view.findViewById(R.id.reservation_number);
        reservationNumber.setText(history.reservationNumber);

        TextView reservationStatus = (TextView) view.findViewById(R.id.reservation_status);
        if (!membersMode) {
            reservationStatus.setVisibility(View.GONE);
        } else {
            reservationStatus.setVisibility(View.VISIBLE);
            switch (ReservationStatus.from(history.reservationStatus)) {
                case RESERVED:
                    reservationStatus.setBackgroundResource(R.drawable.txt_reserved);
                    reservationStatus.setText(R.string.str_reserving);
                    reservationStatus.setTextColor(this.resources.getColor(R.color.black));
                    break;
                case PRINTING:
                    reservationStatus.setBackgroundResource(R.drawable.img_printed);
                    reservationStatus.setText(R.string.str_printing);
                    reservationStatus.setTextColor(this.resources.getColor(R.color.white));
                    break;
                case PRINTED:
                    reservationStatus.setBackgroundResource(R.drawable.img_printed);
                    reservationStatus.setText(R.string.str_printed);
                    reservationStatus.setTextColor(this.resources.getColor(R.color.white));
                    break;
            }
        }

        View reservedDateWrapper = view.findViewById(R.id.reserved_date_wrapper);
        if (!membersMode) {
            reservedDateWrapper.setVisibility(View.VISIBLE);
            TextView reservedDate = (TextView) reservedDateWrapper.findViewById(R.id.reserved_date);
            Calendar date = DateUtils.toCalendar(new Date(history.reservedDate));

            reservedDate.setText(String.format(Locale.JAPANESE, "%4d年%2d月%2d日 %2d時%02d分",
                    date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                    date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)));
        } else {
            reservedDateWrapper.setVisibility(View.GONE);
        }

        View sendToWrapper = view.findViewById(R.id.send_to_wrapper);
        if (!membersMode) {
            sendToWrapper.setVisibility(View.GONE);
        } else {
            sendToWrapper.setVisibility(View.VISIBLE);
            TextView sendTo = (TextView) sendToWrapper.findViewById(R.id.send_to);
            sendTo.setText(StringUtils.isEmpty(history.firstName) ?
                    String.format("%s さま", history.lastName) :
                    String.format("%s %s さま", history.lastName, history.firstName));
        }

        BaggageSelectionInfo selectionInfo = BaggageSelectionInfo.create(
                ServiceType.from(history.deliveryDistribution), CollectDistributionMapper.from(history.collectDistribution));
        TextView serviceType = (TextView) view.findViewById(R.id.service_type_text);
        serviceType.setText(selectionInfo.getName(true));

        ImageView coolDivIcon = (ImageView)view.findViewById(R.id.cool_div_icon);
        if (selectionInfo instanceof CoolServiceType) {
            coolDivIcon.setVisibility(View.VISIBLE);
            selectionInfo.setCoolDistribution(CoolDistributionMapper.from(history.coolDistribution));
            coolDivIcon.setImageResource(((CoolServiceType) selectionInfo).getIconResource(true));
        }
        else {
            coolDivIcon.setVisibility(View.GONE);
        }

        TextView detailButton = (TextView) view.findViewById(R.id.btn_detail);
        if (selectionInfo instanceof NormalServiceType) {
            detailButton.setVisibility(View.INVISIBLE);
        } else {
            detailButton.setVisibility(View.VISIBLE);

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);
        if (!this.selectionMode) {
            checkbox.setVisibility(View.GONE);
            detailButton.setEnabled(true);
            detailButton.setClickable(true);
        } else {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setSelected(this.checked[position]);

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InvoiceHistoryAdapter.this.listener != null) {
                        InvoiceHistoryAdapter.this.listener.onItemChecked(position);
                    }
                }
            });

            detailButton.setEnabled(false);
            detailButton.setClickable(false);
        }

        if (!membersMode) {
            view.findViewById(R.id.members_specified_header).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members_specified_header).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.list_no)).setText("No." + (position + 1));

            TextView reservedDate = (TextView) view.findViewById(R.id.members_reserved_date);
            Calendar date = DateUtils.toCalendar(new Date(history.reservedDate));
            reservedDate.setText(String.format(Locale.JAPANESE, "%2d月%2d日 予約",
                    date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
        }

        return view;
    }

    public interface Listener {

        void onSelectionChanged();

        void onItemChecked(int position);
    }
}
