/*
 * Draws its text as one line, cut with "..." to fit the view's width and centred vertically.
 * onDraw replaces TextView's own drawing: it measures the current text with truncateText and hands
 * the result to drawCenteredText.
 */
package xyz.obmedor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaxTruncateTextView extends TextView {
    private final Rect bounds = new Rect();

    public MaxTruncateTextView(Context context) {
        super(context);
    }

    public MaxTruncateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxTruncateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Texts shorter than three characters come back unchanged. For longer text, per-character
     * widths are summed until the next character would pass the view width. For example, if 10 of
     * 15 characters fit, the result is the first 8 characters, trimmed, followed by "...".
     */
    public String truncateText(String text) {
        if(text == null ||  text.isEmpty() || text.length() < 3)
            return  text;

        TextPaint paint = this.getPaint();
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        int width = this.getWidth();
        int index = 0;
        float textWidth = 0;

        for(float w : widths) {
            if(textWidth + w > width){
                break;
            }
            index++;
            textWidth += w;
        }

        if(index > 2 && index < text.length()){
            // adding ... at the end of text is removing +2 length of string;
            text = text.substring(0, index - 2).trim() + "...";
        }
        return text;
    }
    public void drawCenteredText(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The horizontal position is always 0, the left edge. The baseline sits at cy minus
        // bounds.top minus half the height. With bounds top -20, height 24 and cy 50, that gives a
        // baseline of 58, so the glyphs span 38 to 62 and are centred on 50.
        canvas.drawText(text, 0, cy - bounds.top - bounds.height() / 2, paint);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String truncateText =  truncateText(getText().toString());
        drawCenteredText(canvas, paint, truncateText, 0, getHeight() / 2.0F);
    }
}
