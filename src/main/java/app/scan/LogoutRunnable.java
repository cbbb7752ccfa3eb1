/*
 * Logs the device out in two steps. Action 0, run off the main thread, sends a "bye" request with
 * the stored sid and pt, wipes the preferences and posts action 1 to the main handler. Action 1
 * clears the send state and refreshes the activity's views.
 */
package app.scan;

import android.content.SharedPreferences;

import com.dorrovan.scanner.MainActivity;

public final class LogoutRunnable implements Runnable
{
	public final int action;
	public final ObjectDelegate owner;

	public LogoutRunnable(ObjectDelegate objectDelegate, int action)
	{
		this.action = action;
		this.owner = objectDelegate;
	}

	@Override
	public final void run()
	{
		switch(action)
		{
			case 0 :
				ObjectDelegate objectDelegate = owner;
				MainActivity ctx = (MainActivity)objectDelegate.target;
				SharedPreferences prefs = LinkClient.prefs(ctx);
				try
				{
					LinkClient.request(prefs.getString("base", "https://www.scanlink.example/scan/"), "bye", "sid=" + LinkClient.urlEncode(prefs.getString("sid", "")) + "&pt=" + LinkClient.urlEncode(prefs.getString("pt", "")), null, null, null);
				}
				catch(Exception e)
				{

				}
				// Preferences are cleared even when the request fails, and only after sid and pt
				// were read for it.
				LinkClient.prefs(ctx).edit().clear().apply();
				ctx.mainHandler.post(new LogoutRunnable(objectDelegate, 1));
				break;
			default:
				MainActivity ctx1 = (MainActivity)owner.target;
				ctx1.computerSendEnabled = null;
				ctx1.refreshSendState();
				ctx1.refreshDocumentList();
		}
	}
}
