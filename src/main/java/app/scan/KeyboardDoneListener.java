/*
 * Closes the on-screen keyboard for ScanHomeScreen's search field when the user submits, and
 * consumes that event.
 */
package app.scan;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard and clears the search field's focus when the search
 * action or the Enter key is pressed.
 */
public final class KeyboardDoneListener implements android.widget.TextView.OnEditorActionListener {
    public final ScanHomeScreen owner;

    public KeyboardDoneListener(ScanHomeScreen owner) {
        this.owner = owner;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(android.widget.TextView textView, int actionId, android.view.KeyEvent keyEvent) {
        ScanHomeScreen scanHomeScreen = this.owner;
        // keyEvent can be null for IME actions, hence the null check before reading its key code.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager inputMethodManager = (InputMethodManager) scanHomeScreen.context.getSystemService("input_method");
            View editText = scanHomeScreen.searchInput;
            // If no input service is returned, the keyboard step is skipped but focus is still
            // cleared.
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            editText.clearFocus();
            return true;
        }
        // Other actions return false so the default editor handling still runs.
        return false;
    }
}
