/*
 * Draws a bar filled from the left in proportion to the parcel's status step out of four. setData
 * picks the step and colour from the status code and asks for a redraw, then onDraw paints the
 * filled part. An unknown status leaves the bar empty.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelStatusChecks;

/**
 * A bar that fills in the parcel's progress: status 1 to 4 of 4, in the status colour.
 */
public class ParcelStatusBarView extends View {

    private static final int STEPS = 4;

    /** False when the parcel's status is not one of the steps. */
    public boolean isDataValid;

    private int step;
    private final Paint paint = new Paint();

    public ParcelStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ParcelDetail.ParcelInfo info) {
        int color = ParcelStatusChecks.getStatusColor(info.statusCode);
        // getStatusColor returns 0 only for codes other than "1" to "4", so a valid code is always
        // one of those and parseInt below cannot fail.
        isDataValid = color != 0;
        step = isDataValid ? Integer.parseInt(info.statusCode) : 0;
        // An unknown status still gets the grey colour, though with step 0 nothing is drawn.
        paint.setColor(getResources().getColor(isDataValid ? color : R.color.status_complete_grey));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width times step over four: for a width of 400 and status "3", the rectangle runs from 0
        // to 300.
        canvas.drawRect(0, 0, getWidth() * step / (float) STEPS, getHeight(), paint);
    }
}
