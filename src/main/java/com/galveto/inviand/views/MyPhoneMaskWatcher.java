/*
 * TextWatcher that formats typed digits into a "(xxx) xxx …" phone mask as the user types.
 * beforeTextChanged records where an edit starts, and onTextChanged notes whether exactly one
 * character was removed. afterTextChanged then either clears the field or inserts the parentheses
 * and spaces. Every edit it makes to the Editable fires this watcher again, so one keystroke can
 * chain through several of the length cases.
 */
package com.galveto.inviand.views;

import android.text.Editable;
import android.text.TextWatcher;

public class MyPhoneMaskWatcher implements TextWatcher {
    private String openParenthesis = "(";
    private String closeParenthesis = ")";
    int pos=0;
    boolean isRemoving;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The start of the edit, used later to tell when a deletion reaches the front of the mask.
        pos=start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a removal of exactly one character counts as deleting, so a multi-character cut or
        // replace takes the formatting branch.
        isRemoving = before==1;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(isRemoving) {
            // Deleting at position 0 or 1, inside the "(" or the first digit, clears the whole
            // field rather than leaving a broken mask.
            if (pos <= 1) {
                s.clear();
            }
        }else{

            // A leading "0" is rejected by clearing the field.
            if (s.length()==1 && s.toString().contains("0")) {
                s.clear();
            }

            if (s.toString().length() == 3) {
                if (!s.toString().contains(openParenthesis)) {
                    // "912" becomes "(912". That re-entry sees length 4 and appends ") ", giving
                    // "(912) ", and the length-6 check then finds the space and stops.
                    s.insert(0,openParenthesis);
                }
            } else if (s.length() == 4) {
                if (!s.toString().contains(closeParenthesis)) {
                    s.append(closeParenthesis+" ");
                }
            } else if (s.length() == 5) {
                if (!s.toString().contains(closeParenthesis)) {
                    // Handles text that reaches length 5 without ")", as in "(9123", which becomes
                    // "(912) 3".
                    s.insert(4,closeParenthesis+" ");
                }
            } else if (s.length() == 6 ) {
                if (!s.toString().contains(" ")) {
                    // "(912)3" becomes "(912) 3".
                    s.insert(5, " ");
                }
            }
            // After six digits, "(912) 345" gets a trailing space that separates the next group.
            if (s.toString().length()==9) {
                s.append(" ");
            }
        }
    }
}
