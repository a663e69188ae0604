/*
 * Feeds a list view with one row per tracking result. getView reuses or inflates the row layout
 * and fills the slip, status and note texts from the result's display getters. It also routes the
 * row's remove button to eventListener with the row position. The list is held as given, not
 * copied, so getCount and getView always read its current contents.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.TrackingResult;

/**
 * Rows of the tracking screen: slip, status and note of each result, with a remove button.
 */
public class TrackingResultAdapter extends BaseAdapter {

    /**
     * Told which row's remove button was tapped; the adapter itself removes nothing.
     */
    public interface EventListener {
        void onRemoveClick(int position);
    }

    private final LayoutInflater inflater;
    /**
     * Read on every getCount and getView call, so it must not be null.
     */
    public List<TrackingResult> results;
    public EventListener eventListener;

    public TrackingResultAdapter(Context context, List<TrackingResult> results) {
        this.inflater = LayoutInflater.from(context);
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its texts and listener are replaced
        // below.
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.parcel_tracking_item, parent, false);
        TrackingResult item = results.get(position);
        ((TextView) row.findViewById(R.id.tracking_slip_number)).setText(item.getDestinationLabel());
        ((TextView) row.findViewById(R.id.tracking_status)).setText(item.getStatusLine());
        ((TextView) row.findViewById(R.id.tracking_note)).setText(item.getNoteText());
        // A new listener is set each time so a recycled row reports its current position, not the
        // one it was first built for.
        row.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (eventListener != null) {
                    eventListener.onRemoveClick(position);
                }
            }
        });
        return row;
    }
}
