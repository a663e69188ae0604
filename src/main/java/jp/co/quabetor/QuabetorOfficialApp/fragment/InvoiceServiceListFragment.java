/*
 * Lists BaggageSelectionInfo services and passes the tapped entry to the host activity.
 * setServiceList builds the adapter from getActivity(), so it needs the fragment to be attached.
 * onAttach takes the activity as the listener, onListItemClick forwards the row's item to it, and
 * onDetach empties and drops the adapter.
 */
package jp.co.quabetor.QuabetorOfficialApp.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.adapter.InvoiceServiceAdapter;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.AnalyticsTracker;

public class InvoiceServiceListFragment extends ListFragment {
    public interface OnServiceSelectedListener {
        void onServiceSelected(BaggageSelectionInfo selectedItem);
    }

    /**
     * The host activity, cast in onAttach; onListItemClick calls it with no null check, so it must
     * be set before any click.
     */
    private OnServiceSelectedListener listener;

    private InvoiceServiceAdapter adapter;

    public final void setServiceList(List<BaggageSelectionInfo> serviceList) {
        adapter = new InvoiceServiceAdapter(getActivity(), serviceList);
        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        listView.setDividerHeight(0);
        // Every touch that reaches the list has its action rewritten to ACTION_UP. Returning false
        // still hands the event on to the list's own handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.setAction(MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (OnServiceSelectedListener) activity;

        } catch (ClassCastException e) {
            // An activity without the interface fails here, when the fragment is attached, rather
            // than later at the first click.
            throw new ClassCastException(activity.toString()
                    + " must implement OnServiceSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // setServiceList may never have run, so adapter can still be null here.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Tracking happens only when the tracker is enabled; selection is forwarded either way.
        if (AnalyticsTracker.getInstance().isEnabled()) {
            AnalyticsTracker.getInstance().trackClick(listView);
        }

        BaggageSelectionInfo selectedItem = (BaggageSelectionInfo) listView.getItemAtPosition(
                position);
        listener.onServiceSelected(selectedItem);
    }
}
