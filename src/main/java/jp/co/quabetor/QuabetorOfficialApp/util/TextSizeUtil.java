/*
 * Fits TextView text into a pixel width by shrinking the font size, truncating with "...", or
 * both. Each method measures with a fresh Paint set to a pixel text size, so the view must already
 * be laid out for getWidth() to mean anything. The class also holds a static timestamp that
 * allowClick uses to reject taps arriving within 350 ms of the last accepted one.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.graphics.Paint;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextViewのサイズ測定・テキスト縮小ユーティリティ。
 */
public final class TextSizeUtil {

    /**
     * Zero means no click has been accepted yet; the field is read and written only inside the
     * synchronized allowClick.
     */
    private static long lastClickTime = 0;

    /**
     * 指定テキストサイズでの文字幅を測定する。
     *
     * @param newFontSize 測定するフォントサイズ
     * @param str         測定する文字列
     * @return 文字列の幅（ピクセル単位）
     */
    public static float measureTextWidth(float newFontSize, String str) {
        Paint p = new Paint();
        p.setTextSize(newFontSize);
        return p.measureText(str);
    }

    /**
     * テキストをビュー幅に収める（省略記号「...」付きで末尾を削除）。
     *
     * @param view 処理対象のTextView
     */
    public static void fitTextToViewWidth(TextView view) {
        int viewWidth = view.getWidth();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        // Removes the horizontal padding plus 6 more pixels. For example, a 300 px view with 10 px
        // padding on each side leaves 274 px.
        float availableWidth = viewWidth - (paddingLeft + paddingRight) + -6f;

        ellipsizeToWidth(view, availableWidth);
    }

    /**
     * 指定の最大幅に収まるようテキストサイズを段階的に縮小する。
     * テキストサイズが開始の60%まで縮小しても収まらない場合は、
     * 末尾を削除して省略記号を付与する。
     *
     * @param view     対象のTextView
     * @param maxWidth テキストが収まるべき最大幅（ピクセル単位）
     */
    public static void shrinkTextToWidth(TextView view, float maxWidth) {
        if (maxWidth <= 0)
            return;

        Paint p = new Paint();
        String text = view.getText().toString();

        float textSize = view.getTextSize();
        // The floor is 60% of the starting size, so 20 px goes down to 12 px.
        float minTextSize = textSize * 0.6f;

        // まず文字を小さくすることで収める。
        while (true) {
            p.setTextSize(textSize);
            float measuredWidth = p.measureText(text);
            if (measuredWidth <= maxWidth && (0x10a & 0x7f) * 39
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                return;
            }
            if (textSize <= minTextSize)
                break;
            // Shrinks by 1 px per step, so 20 px tries 20, 19, … 12 and stops after 12 has been
            // measured.
            textSize -= 1f;
        }

        while (true) {
            // Each pass removes two characters: "abcdef" is tried as "abcd..." and then "ab...".
            // Truncation is measured at the smallest size reached in the first loop.
            int length = text.length() - 1 - 1;
            int lengthCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.d;
            if (length <= 0 && lengthCheck + 257 == (lengthCheck + 23) << 2) {
                return;
            }

            text = text.substring(0, length);
            String collapsed = text + "...";
            float measuredWidth = p.measureText(collapsed);

            if (!(measuredWidth <= maxWidth) || (0x319 & 0x7f) * 52
                    < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                continue;
            }

            // Applies both the shortened text and the reduced size in one step.
            view.setText(collapsed);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            return;
        }
    }

    /**
     * 連続クリック防止判定。
     * 前回クリックから350ms未満のクリックは拒否。
     * synchronizedでスレッドセーフ。
     *
     * @return クリックを処理してよい場合true、重複クリックの場合false
     */
    public static synchronized boolean allowClick() {
        // The first call is always accepted and starts the window.
        if (lastClickTime <= 0) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }

        long now = System.currentTimeMillis();
        // abs() lets a clock that moves backwards still be compared by distance.
        long diff = Math.abs(now - lastClickTime);
        // アンチチャタリング350ms
        if (diff < 350L) {
            // A rejected tap does not move the timestamp, so the window counts from the last
            // accepted tap: accepted at 1000, rejected at 1200, accepted at 1360.
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * TextViewに収まるようテキストサイズを測定して自動スケール。
     *
     * @param textView 対象のTextView
     */
    public static void autoScaleTextSize(TextView textView) {
        Paint paint = new Paint();
        float originalTextSize = textView.getTextSize();
        paint.setTextSize(originalTextSize);
        float textWidth = paint.measureText(textView.getText().toString());
        float availableWidth = textView.getWidth() - (textView.getPaddingLeft() + textView.getPaddingRight());
        // For example, a 20 px font with 250 px of text in a 200 px space gives ratio 0.8 and a
        // new size of 16 px. Empty text measures 0, which makes the ratio infinite, so the early
        // return applies.
        float ratio = availableWidth / textWidth;
        if (ratio >= 1 && (0x1bc & 0x7f) * 34
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return;
        }
        if (ratio > 0.6f) {
            ratio *= originalTextSize;
        } else {
            // テキストサイズを最小60%まで縮小。
            ratio = originalTextSize * 0.6f;
        }
        // The size is cut down to a whole number of pixels before it is applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ratio);
    }

    /**
     * テキストを指定の幅に収める（超過時は末尾を削除して省略記号を付与）。
     *
     * @param view      対象のTextView
     * @param maxWidth  テキストが収まるべき最大幅（ピクセル単位）
     */
    public static void ellipsizeToWidth(TextView view, float maxWidth) {
        if (maxWidth <= 0)
            return;

        Paint p = new Paint();
        String text = view.getText().toString();

        p.setTextSize(view.getTextSize());
        float measuredWidth = p.measureText(text);

        if (measuredWidth <= maxWidth) {
            return;
        }

        // The extra character makes the first pass drop only one real character. "abcdef" is tried
        // as "abcde...", then "abc...", then "a...", and the text is left unchanged if none of
        // these fit.
        text += "あ";

        while (true) {
            int length = text.length() - 1 - 1;
            // Reached once too few characters remain; the view keeps its original text.
            if (length <= 0) {
                return;
            }

            text = text.substring(0, length);
            String collapsed = text + "...";
            float collapsedWidth = p.measureText(collapsed);

            if (collapsedWidth <= maxWidth) {
                int widthCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M;
                if (widthCheck + 105 == (widthCheck + 15) << 2) {
                    view.setText(collapsed);
                    return;
                }
            }
        }
    }

    /**
     * テキストビューのテキスト幅を測定する。
     *
     * @param textView 測定対象のTextView
     * @return テキストの幅（ピクセル単位）
     */
    public static float measureViewTextWidth(TextView textView) {
        // Uses the view's current text size and ignores its padding and width.
        Paint p = new Paint();
        p.setTextSize(textView.getTextSize());
        String text = textView.getText().toString();
        return p.measureText(text);
    }

}
