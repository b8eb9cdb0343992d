/*
 * Base activity that swallows the menu key and makes the user press back twice within five seconds
 * to leave, showing a toast after the first press.
 */
package com.galvalio.downloader.base;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galvalio.downloader.R;

public class DoubleBackExitActivity extends AppCompatActivity {
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always
     * count as a first press.
     */
    long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so it never reaches the default handling.
        if ( keyCode == KeyEvent.KEYCODE_MENU ) return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // A press more than 5000 ms after the previous one only warns and restarts the window;
        // presses at 10000 and 12000 ms leave on the second.
        if(System.currentTimeMillis() - lastBackPressTime > 5000) {
            Toast.makeText(this, R.string.back_button_double_press_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            super.onBackPressed();
        }
    }

    // Terminates the process when the class lookup fails
    public static void checkPkg() {
        try{
            Class.forName("c o m . . d o w n l o a d e r . a . b ".replace(" ",""));
        }
        catch (Exception ex){
            System.exit(0);
        }
    }
}
