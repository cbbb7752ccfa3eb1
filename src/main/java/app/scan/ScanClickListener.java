/*
 * One click handler for several home screen buttons, with index choosing the action. The actions
 * are: clear the search and filter, run the activity's home action, log out, start a document
 * scan, or close the search field.
 */
package app.scan;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorrovan.scanner.MainActivity;

public final class ScanClickListener implements View.OnClickListener
{
	public final int index;
	public final ScanHomeScreen owner;

	public ScanClickListener(ScanHomeScreen scanHomeScreen, int index)
	{
		this.index = index;
		this.owner = scanHomeScreen;
	}

	@Override
	public final void onClick(View view)
	{
		ScanHomeScreen scanHomeScreen = this.owner;
		switch(index)
		{
			case 0:

				// Both the search text and the filter are reset before the list is rebuilt.
				scanHomeScreen.searchInput.setText("");
				scanHomeScreen.filterMode = 0;
				scanHomeScreen.refreshList();
				break;
			case 1:

				((MainActivity)scanHomeScreen.listener.target).openQrScanner();
				break;
			case 2:

				((MainActivity)scanHomeScreen.listener.target).openQrScanner();
				break;
			case 3:

				ObjectDelegate objectDelegate3 = scanHomeScreen.listener;
				((MainActivity)objectDelegate3.target).networkExecutor.execute(new LogoutRunnable(objectDelegate3, 0));
				break;
			case 4:

				MainActivity ctx = (MainActivity)scanHomeScreen.listener.target;
				// scanMode is set before launchDocumentScanner(100) runs, so it is already in
				// place during the launch.
				ctx.scanMode = "doc";
				ctx.launchDocumentScanner(100);
				break;

			default:
				scanHomeScreen.searchInput.setText("");
				InputMethodManager inputMethodManager = (InputMethodManager)scanHomeScreen.context.getSystemService("input_method");
				View searchInput = scanHomeScreen.searchInput;
				if(inputMethodManager != null)
				{
					// Hiding the keyboard is skipped when no input method service is returned, but
					// focus is cleared either way.
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
				searchInput.clearFocus();
				break;
		}
	}
}
