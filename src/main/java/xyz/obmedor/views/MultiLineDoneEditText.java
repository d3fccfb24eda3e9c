/*
 * An EditText that may hold several lines but still offers a DONE action on the keyboard, and lets
 * the view's own key handling see the back key's release first.
 */
package xyz.obmedor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultiLineDoneEditText extends EditText {
    public MultiLineDoneEditText(Context context) {
        super(context);
    }

    public MultiLineDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineDoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Since the action bits are part of imeOptions, XOR-ing them back against it clears them
        // and keeps every other option bit; DONE is then put in their place.
        int imeAction = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeAction & EditorInfo.IME_ACTION_DONE) != 0) {
            imeAction ^= outAttrs.imeOptions;
            outAttrs.imeOptions = imeAction | EditorInfo.IME_ACTION_DONE;
        }
        // Android sets this flag on multi-line fields, which would make Enter insert a newline;
        // clearing it lets the Enter key carry out the action.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions = outAttrs.imeOptions ^ EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key's release is sent through the view's regular key dispatch before the input
        // method sees it, and that result is returned; other keys keep the default pre-IME
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
