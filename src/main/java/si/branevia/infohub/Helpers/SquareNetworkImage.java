/*
 * A Volley NetworkImageView that loads its image from a URL like its parent but forces its
 * measured height to equal its measured width, so it always appears square.
 */
package si.branevia.infohub.Helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class SquareNetworkImage extends NetworkImageView {
    public SquareNetworkImage(Context context) {
        super(context);
    }

    public SquareNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareNetworkImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Runs after the parent's measure pass, so the width respects the layout's constraints and
        // the height is simply copied from it.
        setMeasuredDimension(width, width);
    }

}
