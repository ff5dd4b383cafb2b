/*
 * Input checks for forms: a fixed-length digit test, plus email and password checks that also set
 * or clear the error shown on a TextInputLayout.
 */
package versionx.facility.Utills;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

public class Validations {

    // Check For Integer Number Validation
    public static boolean isNumberValid(String number, int length) {
        // The length is spliced into the regex, so length 4 builds ^[0-9]{4}$, which accepts
        // "0123" but not "123" or "12345".
        String regexStr = "^[0-9]{" + length + "}$";
        return Pattern.matches(regexStr, number);
    }

    // Email Validation
    public static boolean CheckEmail(TextInputLayout textInputLayout, String email_id) {
        if (TextUtils.isEmpty(email_id) || isValidEmail(email_id) == false) {
            textInputLayout.setError("Enter a valid e-mail address !");
            textInputLayout.setErrorEnabled(true);
            return false;
        } else {
            // Clearing the error flag on success hides a message left by an earlier failed check.
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(TextInputLayout textInputLayout, String password) {
        // Passwords need at least five characters: a length of 4 fails and a length of 5 passes.
        if (TextUtils.isEmpty(password) || password.length() <= 4) {
            textInputLayout.setError("Enter a valid password!");
            textInputLayout.setErrorEnabled(true);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

}
