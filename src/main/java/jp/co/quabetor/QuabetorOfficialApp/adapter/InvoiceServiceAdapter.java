/*
 * Shows each service of a list in a plain one-line row, replacing the adapter's default text with
 * the service's name and, for a cool service, its zone on the same line.
 */
package jp.co.quabetor.QuabetorOfficialApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.info.CoolServiceType;

/** Rows of the service list: each service's name, a cool service's with its zone. */
public final class InvoiceServiceAdapter extends ArrayAdapter<BaggageSelectionInfo> {

    public InvoiceServiceAdapter(Context context, List<BaggageSelectionInfo> services) {
        super(context, android.R.layout.simple_list_item_1, services);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a single TextView, so the view returned by super, new or recycled,
        // can be cast and its text replaced.
        TextView view = (TextView) super.getView(position, convertView, parent);
        BaggageSelectionInfo service = getItem(position);
        // Built the same way as the detail screen's service text, but joined with a space where
        // the detail screen uses a line break.
        CharSequence name = service.getName(true);
        // A cool service row names its zone.
        view.setText(service instanceof CoolServiceType
                ? name + " " + getContext().getString(((CoolServiceType) service).getCoolTypeNameRes()) : name);
        return view;
    }
}
