/*
 * An ImageView that always draws as a square: after normal measuring it sets its height to
 * whatever width it measured.
 */
package si.branevia.infohub.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImage extends ImageView {
    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width; a 300-pixel-wide measure yields 300x300, whatever height the
        // layout asked for.
        setMeasuredDimension(width, width);
    }

}
