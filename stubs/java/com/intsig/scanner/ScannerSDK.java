// Stand-in for the Intsig ScannerSDK (com.intsig.scanner, CamScanner's licensed document-image SDK), which no
// registry serves. Its constructor is the SDK's licence check, and this stand-in always refuses the licence
// (IllegalAppException), so ProMosaic runs on without the scanner: no border detection or enhancement.
package com.intsig.scanner;

import android.content.Context;

public class ScannerSDK {

    /** Thrown when the app's licence is refused: always, here. */
    public static class IllegalAppException extends Exception {
        public IllegalAppException() {
            super("ScannerSDK licence refused");
        }
    }

    public ScannerSDK(Context context) throws IllegalAppException {
        throw new IllegalAppException();
    }
}
