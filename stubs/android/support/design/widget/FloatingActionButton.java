// Stand-in for the design library's FloatingActionButton (android.support.design.widget): an ImageButton.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Attributes such as fabSize are ignored, unlike the design library's button.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompatElevation(float elevation) {
        setElevation(elevation);
    }
}
