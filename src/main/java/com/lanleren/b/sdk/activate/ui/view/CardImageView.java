/*
 * An image view that sets FIT_XY in every constructor, so the picture stretches to fill its
 * bounds, and that derives its own height from whatever width it is measured at.
 */
package com.lanleren.b.sdk.activate.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CardImageView extends AppCompatImageView {

    public CardImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to EXACTLY width × 0.55151516, ignoring the parent's height spec; for
        // example, a 660 px width gives 364 px after the int cast truncates.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (width * 0.55151516f), MeasureSpec.EXACTLY));
    }

}
