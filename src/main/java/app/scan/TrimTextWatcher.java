/*
 * Keeps ScanHomeScreen's search filter in step with the text field after every edit.
 */
package app.scan;

/**
 * Stores the trimmed search text in {@code ScanHomeScreen.searchQuery}, shows
 * the clear button only when that text is non-empty and refreshes the list.
 */
public final class TrimTextWatcher implements android.text.TextWatcher {
    public final ScanHomeScreen owner;

    public TrimTextWatcher(ScanHomeScreen owner) {
        this.owner = owner;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(android.text.Editable editable) {
        // Trimming makes whitespace-only input count as empty, so "  " hides the clear button just
        // like "".
        String obj = editable.toString().trim();
        ScanHomeScreen scanHomeScreen = this.owner;
        scanHomeScreen.searchQuery = obj;
        scanHomeScreen.clearButton.setVisibility(scanHomeScreen.searchQuery.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        // Runs on every change, including each typed character.
        scanHomeScreen.refreshList();
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
