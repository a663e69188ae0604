/*
 * Handles an incoming link by deriving a URL string from its query and routing it. If this
 * activity is the root of its task, it starts SplashActivity, carrying the extras that
 * NyanPayWebViewActivity.createIntent builds for that string. If TopActivity is active, it shows a
 * confirm dialog whose apply button passes the string to TopActivity. Otherwise it closes.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.NyanPayWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;

/**
 * Nyan/Payダイアログ画面クラス
 *
 */

public class NyanPayDialogActivity extends BaseActivity {
	// ログ用タグ
	private static final String TAG = NyanPayDialogActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_dialog);

        // Stays null when the query matches none of the accepted shapes, and then nothing is
        // forwarded; an empty string is still forwarded.
        String urlString = null;

        String encodedChar = "&p1=";
        final String responseCode = "p1=wmz";

        Uri uri = null;
        uri = this.getIntent().getData();

        if(uri!=null){
            String query = uri.getQuery();
            // Six is the length of responseCode, so any shorter query can match no branch.
            if(query!=null && query.length()>=6){
                if(query.equals(responseCode)){
                    urlString = "";
                }else if (query.startsWith(responseCode+"&")) {
                    if(!query.contains(encodedChar)){
                        urlString = query.substring((responseCode+"&").length());
                    }
                }else if(query.indexOf(encodedChar)==query.lastIndexOf(encodedChar)){
                    if(query.endsWith(encodedChar+responseCode) || query.contains(encodedChar+responseCode+"&")) {
                        urlString = query.replace(encodedChar+responseCode, "");
                    }
                }
            }
        }

        if(isTaskRoot()){
            Logger.log(Log.DEBUG, TAG, "NyanPayDialogActivity is root of task.", null);
            Intent intent = new Intent(NyanPayDialogActivity.this, SplashActivity.class);

            if(urlString!=null){
                Intent top = NyanPayWebViewActivity.createIntent(NyanPayDialogActivity.this, urlString);
                Bundle extras = top.getExtras();
                if(extras!=null) {
                    intent.putExtras(extras);
                }
            }
            startActivity(intent);
            finish();

        } else if(TopActivity.isActive()) {
            if (urlString != null) {
                this.findViewById(R.id.alert_view_top_layout).setVisibility(View.VISIBLE);

                // A final copy is needed because urlString is reassigned above, and the anonymous
                // listener can capture only a final local.
                final String loadUrlString = urlString;
                this.findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopActivity.reload_After_Leave_Activity(loadUrlString);
                        finish();
                    }
                });

                this.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }

    }
}
