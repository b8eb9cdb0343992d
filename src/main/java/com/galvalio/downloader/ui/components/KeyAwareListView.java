/*
 * A ListView in which the media rewind and fast-forward keys jump the selection to the first and
 * last rows; all other keys get the stock ListView handling.
 */
package com.galvalio.downloader.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class KeyAwareListView extends ListView {

    public KeyAwareListView(Context context) {
        super(context);
    }

    public KeyAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyAwareListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyAwareListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    // exits the process when this class cannot be found by name
    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . c o m p o n e n t s . K e y A w a r e L i s t V i e w ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Rewind always selects row 0 and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND){

            this.setSelection(0);
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){

            // Fast-forward is consumed even without an adapter. With 5 rows it selects index 4;
            // with an empty adapter the index passed is -1.
            if (this.getAdapter() != null){
                setSelection(getAdapter().getCount()-1);

            }
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
