/*
 * Click handler for home screen rows and filters. Mode 0 opens a row's item menu and 1 opens its
 * PDF. Any other mode uses index as the new filter mode and rebuilds the list.
 */
package app.scan;

import android.view.View;

import com.dorrovan.scanner.MainActivity;

public final class ItemClickListener implements View.OnClickListener
{
	public final int index;
	public final int mode;
	public final ScanHomeScreen owner;

	public ItemClickListener(ScanHomeScreen scanHomeScreen, int index, int mode)
	{
		this.mode = mode;
		this.owner = scanHomeScreen;
		this.index = index;
	}

	@Override
	public final void onClick(View view)
	{
		switch(mode)
		{
			case 0:
				owner.listener.showItemMenu(view, index);
				break;
			case 1:
				ScanHomeScreen scanHomeScreen = owner;
				MainActivity ctx = (MainActivity)scanHomeScreen.listener.target;
				int index = this.index;
				// An index past the end of recentDocuments does nothing.
				if(index < ctx.recentDocuments.size())
				{
					ctx.openPdf(ctx.recentDocuments.get(index));
				}
				break;
			default:
				ScanHomeScreen scanHomeScreen2 = owner;
				scanHomeScreen2.filterMode = this.index;
				scanHomeScreen2.refreshList();
		}
	}
}
