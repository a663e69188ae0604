package jp.co.quabetor.QuabetorOfficialApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;

/** Rows of the service list: each service's name. */
public final class InvoiceServiceAdapter extends ArrayAdapter<BaggageSelectionInfo> {

    public InvoiceServiceAdapter(Context context, List<BaggageSelectionInfo> services) {
        super(context, android.R.layout.simple_list_item_1, services);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName(true));
        return view;
    }
}
