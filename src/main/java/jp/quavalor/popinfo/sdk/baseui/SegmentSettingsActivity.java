/*
 * Shows the server's segment values in a multiple-choice ListView. onCreate fetches the list on a
 * worker thread and passes it to show on the UI thread. show keeps the list in segments and ticks
 * each row whose is_set is "true". onPause groups the checked value_ids by key_id and uploads the
 * map on another thread. Until show stores a non-empty list, segments stays empty and onPause
 * uploads nothing.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PopupDialogs;
import jp.quavalor.popinfo.sdk.manager.PopinfoNavigator;

/**
 * The user's segments: every value the server offers, ticked when set. Leaving the screen uploads
 * the ticked values per key.
 */
public class SegmentSettingsActivity extends PopinfoActivity {
    private ListView listView;
    /**
     * Row i in the ListView matches entry i here; onPause relies on this to map checked rows back
     * to ids.
     */
    private List<HashMap<String, String>> segments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setContentView(listView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> list = PopinfoNavigator.fetchSegments(SegmentSettingsActivity.this, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(list);
                    }
                });
            }
        }).start();
    }

    private void show(List<HashMap<String, String>> list) {
        // An empty result is treated as a fetch failure. The error dialog is created, segments
        // stays empty, and nothing is uploaded on pause.
        if (list.isEmpty()) {
            PopupDialogs.createDialog(this, PopupDialogs.DLG_NETWORK_ERROR);
            return;
        }
        segments = list;
        List<String> labels = new ArrayList<>();
        for (HashMap<String, String> segment : list) {
            labels.add(segment.get("key_name") + ": " + segment.get("value_name"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < list.size(); i++) {
            listView.setItemChecked(i, "true".equals(list.get(i).get("is_set")));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (segments.isEmpty()) {
            return;
        }
        final HashMap<String, String[]> upload = new HashMap<>();
        // Every key gets an entry even when nothing under it is checked. For example, rows (k1,v1
        // ticked), (k1,v2), (k2,v3) give {k1:[v1], k2:[]}, so k2 is uploaded with an empty array.
        HashMap<String, List<String>> chosen = new HashMap<>();
        for (int i = 0; i < segments.size(); i++) {
            String key = segments.get(i).get("key_id");
            if (!chosen.containsKey(key)) {
                chosen.put(key, new ArrayList<String>());
            }
            if (listView.isItemChecked(i)) {
                chosen.get(key).add(segments.get(i).get("value_id"));
            }
        }
        for (String key : chosen.keySet()) {
            upload.put(key, chosen.get(key).toArray(new String[0]));
        }
        // The application context is used because the upload thread may outlive this activity.
        final android.content.Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PopinfoNavigator.uploadSegments(context, upload);
            }
        }).start();
    }
}
