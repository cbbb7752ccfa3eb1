/*
 * Click handler for a scan result panel, with mode choosing the action. Mode 0 opens the result's
 * link in another app, 1 copies its value to the clipboard, and any other mode shares its text
 * through a chooser.
 */
package app.scan;

import util.ScanResult;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dorrovan.scanner.MainActivity;

import shared.ActionHolder;
import sheets.SheetDialog;

public final class LinkActionListener implements View.OnClickListener
{
	public final int mode;
	public final ActionHolder host;
	public final ScanResult item;

	public LinkActionListener(ActionHolder panel, ScanResult scanResult, int mode)
	{
		this.mode = mode;
		this.host = panel;
		this.item = scanResult;
	}

	@Override
 	public final void onClick(View view)
	{
 		ScanResult item = this.item;
 		ActionHolder host = this.host;

 		switch(mode)
		{
			case 0:
				((SheetDialog) host.sheet).dismiss();
				MainActivity context = (MainActivity) host.activity;
				if(item.link != null)
				{
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(item.link))
							.addCategory("android.intent.category.BROWSABLE");
					// For "upi" results, the browsable intent is replaced by a chooser titled "Pay
					// with" over a plain VIEW intent without the BROWSABLE category.
					if("upi".equals(item.type))
					{
						intent = Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse(item.link)), "Pay with");
					}
					try {
						context.startActivity(intent);
					} catch(ActivityNotFoundException e1) {
						Toast.makeText(context, "upi".equals(item.type) ? "No UPI app found on this phone." : "No app on this phone can open it. Use Copy instead.", Toast.LENGTH_LONG).show();
					} catch(Exception e2) {
						Toast.makeText(context, "Could not open it. Use Copy instead.", Toast.LENGTH_LONG).show();
					}
				}
				break;

 			case 1:
				Context context2 = (MainActivity) host.activity;
				ClipboardManager cm = (ClipboardManager) context2.getSystemService("clipboard");
				// The copy is skipped when no clipboard service is returned.
				if(cm != null) cm.setPrimaryClip(ClipData.newPlainText(item.label, item.value));
				Toast.makeText(context2, "Copied", Toast.LENGTH_SHORT).show();
				break;

 			default:
				Intent intent = Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", item.shareText), "Share");
				((MainActivity) host.activity).startActivity(intent);
				break;
		}
	}
}
