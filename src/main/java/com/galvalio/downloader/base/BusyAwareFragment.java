package com.galvalio.downloader.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Abstract base which implements {@link BusyCheck}.
 */
public abstract class BusyAwareFragment extends Fragment implements BusyCheck {

    /**
     * Default: never busy. Subclasses override this when they need to report work in progress.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * Hands the fragment's arguments to restoreArguments when it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional: restoreArguments runs only when the fragment was given a bundle,
        // and only after super.onCreate has run.
        if (getArguments() != null) {
            restoreArguments(getArguments());
        }
    }

    /**
     * Default: the arguments are not used. Subclasses that take arguments read them here.
     */
    public void restoreArguments(Bundle args) {
    }

    /**
     * Default: consumes no keys. Subclasses return true for key codes they handle themselves.
     */
    public boolean consumesKey(int keyCode) {
        return false;
    }

    // Terminates the process when the class lookup fails
    public static void checkPkg() {
        try{
            Class.forName("c o m . . d o w n l o a d e r . a . c ".replace(" ",""));
        }
        catch (Exception ex){
            // Any lookup failure ends the process immediately.
            System.exit(0);
        }
    }


}
