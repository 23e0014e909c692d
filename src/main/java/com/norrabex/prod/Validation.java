/*
 * Each check trims the field text and clears the field's earlier error. On failure it sets an
 * error message on the field and returns false, so the form shows the reason beside that field.
 */
package com.norrabex.prod;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Input checks for the form fields. A failed check puts its error on the field and returns false.
 */
public class Validation {

    /**
     * String.matches needs the whole text to match: "9822000000" passes, while "98220" and
     * "+919822000000" fail.
     */
    private static final String PHONE_REGEX = "\\d{10}";
    private static final String REQUIRED_MSG = "required";
    private static final String PHONE_MSG = "enter a 10 digit mobile number";
    private static final String EMAIL_MSG = "invalid email";

    /**
     * With required false an empty field passes.
     */
    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, Patterns.EMAIL_ADDRESS.pattern(), EMAIL_MSG, required);
    }

    private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        // An empty required field fails here with hasText's "required" message, before any format
        // check.
        if (required && !hasText(editText))
            return false;
        // Only non-empty text gets the format check, so an empty optional field passes.
        if (text.length() > 0 && !text.matches(regex)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
