/*
 * Gives every screen a null-tolerant way to configure views. query looks a view up by id, either
 * in the activity or under a parent, or wraps a view it is given, and returns a ViewQuery whose
 * setters each return the same object so the calls chain. Each setter re-reads the weak reference
 * and does nothing when the view is gone or is of the wrong kind, so a missing id never throws.
 * onCreate also passes this screen to the shared RequestManager before any subclass code runs.
 */
package compat.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;

/**
 * Base of the app's screens: sets up the request queue and offers {@link #query(int)}, a short
 * way to look up a view and set it up in one chain.
 */
public abstract class CompatActivity extends AppCompatActivity {

    /** One looked-up view; each setter does nothing when the view is missing. */
    public static final class ViewQuery {
        /**
         * Weak, so a ViewQuery kept past its screen does not keep the view, and through its
         * context the activity, alive; once the view is collected, every setter does nothing.
         */
        public final WeakReference<View> viewRef;

        ViewQuery(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        public ViewQuery clicked(View.OnClickListener listener) {
            View v = viewRef.get();
            if (v != null) {
                v.setOnClickListener(listener);
            }
            return this;
        }

        /**
         * The setters that need a view subtype check it with instanceof, so calling text on an
         * ImageView is ignored rather than failing on the cast.
         */
        public ViewQuery text(CharSequence text) {
            View v = viewRef.get();
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
            }
            return this;
        }

        public ViewQuery image(Bitmap bitmap) {
            View v = viewRef.get();
            if (v instanceof ImageView) {
                ((ImageView) v).setImageBitmap(bitmap);
            }
            return this;
        }

        public ViewQuery image(int resId) {
            View v = viewRef.get();
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(resId);
            }
            return this;
        }

        public ViewQuery visibility(int visibility) {
            View v = viewRef.get();
            if (v != null) {
                v.setVisibility(visibility);
            }
            return this;
        }

        /** The text of a TextView, "" for any other view. */
        public String getText() {
            View v = viewRef.get();
            return v instanceof TextView ? ((TextView) v).getText().toString() : "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only for its side effect; the returned instance is discarded.
        RequestManager.getInstance(this);
    }

    public final ViewQuery query(int id) {
        return new ViewQuery(findViewById(id));
    }

    public final ViewQuery query(View parent, int id) {
        return new ViewQuery(parent.findViewById(id));
    }

    public final ViewQuery query(View view) {
        return new ViewQuery(view);
    }
}
