// Stand-in for the AwesomeValidation library, which no registry serves: only the members the app calls.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    /** Errors are shown with EditText.setError. */
    BASIC
}
