/*
 * Fills the baggage part of a shipment's detail with one block per package. The first block reuses
 * the baggage_info_wrapper_1 view already in viewList. Each further block is inflated and
 * appended, so every call adds getBaggageCount() - 1 views. Each block shows a package number when
 * there is more than one package, a name, the handling notes and, if the selection has a club
 * count, the club row.
 */
package jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.Baggage;
import jp.co.quabetor.QuabetorOfficialApp.model.BaggageItem;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public final class BaggageListBinder {
    /**
     * Inflating with a null parent trips the InflateParams lint check; the view is attached by
     * addView right after.
     */
    @SuppressLint("InflateParams")
    public static void bindBaggageList(ViewGroup viewList, Baggage baggage, BaggageSelectionInfo baggageSelectionInfo) {
        Context context = viewList.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The loop count comes from the selection, not from baggage, so baggage.getItem must have
        // an item for every index below it.
        int baggageCount = baggageSelectionInfo.getBaggageCount();

        for (int index = 0; index < baggageCount; index++) {
            View view;
            if (index == 0) {
                view = viewList.findViewById(R.id.baggage_info_wrapper_1);

            } else {
                view = inflater.inflate(R.layout.invoice_issuance_history_detail_part_of_multiple_baggage_info, null);
                viewList.addView(view);
            }

            TextView packageNo = (TextView) view.findViewById(R.id.package_no);

            // Indexes are zero-based, so index 0 shows 1個目; with a single package the marker and
            // number are hidden.
            if (baggageSelectionInfo.getBaggageCount() > 1) {
                view.findViewById(R.id.marker).setVisibility(View.VISIBLE);
                packageNo.setVisibility(View.VISIBLE);
                packageNo.setText(index + 1 + "個目");     // 1 -> 1個目
            } else {
                // Disable.
                view.findViewById(R.id.marker).setVisibility(View.GONE);
                packageNo.setVisibility(View.GONE);
            }

            BaggageItem baggageItem = baggage.getItem(index);

            TextView name = (TextView) view.findViewById(R.id.name);
            String baggageName = baggageItem.name;
            // A blank item name falls back to the baggage's product name.
            if (StringUtils.isBlank(baggageName)) {
                baggageName = baggage.productName;
            }
            name.setText(baggageName);

            TextView baggageHandlingView = (TextView) view.findViewById(R.id.baggage_handling);
            String handling1 = StringUtils.nullToEmpty(baggageItem.handling1);
            String handling2 = StringUtils.nullToEmpty(baggageItem.handling2);
            String handling;
            // When both notes have text they are joined with a full-width slash, as "A／B".
            // Otherwise only the non-empty one is shown; nullToEmpty keeps "null" out of the
            // joined text. If neither has text, the no-select string is used.
            if (StringUtils.isNotBlank(handling1) && StringUtils.isNotBlank(handling2)) {
                handling = handling1 + "／" + handling2;

            } else {
                handling = handling1 + handling2;
                if (StringUtils.isBlank(handling)) {
                    handling = context.getString(R.string.str_no_select);
                }
            }
            baggageHandlingView.setText(handling);

            if (baggageSelectionInfo.hasClubCount()) {
                TextView golfClubCount = (TextView) view.findViewById(R.id.golf_club);
                // A count of zero or below shows no-select, and the row appears only when
                // hasClubCount is true.
                if (baggage.clubCount > 0) {
                    golfClubCount.setText(baggage.clubCount + "本");     // 2 -> 2本
                } else {
                    golfClubCount.setText(R.string.str_no_select);
                }
                view.findViewById(R.id.golf_club_layout).setVisibility(View.VISIBLE);

            } else {
                // Disable.
                view.findViewById(R.id.golf_club_layout).setVisibility(View.GONE);
            }
        }
    }
}
