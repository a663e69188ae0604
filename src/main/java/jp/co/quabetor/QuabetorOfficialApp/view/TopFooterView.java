package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.quabetor.QuabetorOfficialApp.R;

/**
 * Footer of the top screen: the inquiry tab with its notice badge.
 */
public class TopFooterView extends LinearLayout {

    public interface Callback {
        void onInquirySelected();
    }

    private Callback callback;
    private final ImageView badgeImageView;
    private final View inquiryButton;

    public TopFooterView(Context context) {
        this(context, null);
    }

    public TopFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_footer, this);
        badgeImageView = (ImageView) findViewById(R.id.footer_badge);
        inquiryButton = findViewById(R.id.footer_inquiry_btn);
        inquiryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onInquirySelected();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ImageView getBadgeImageView() {
        return badgeImageView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inquiryButton.setEnabled(enabled);
    }
}
