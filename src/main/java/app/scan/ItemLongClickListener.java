/*
 * Long-press handler for one row; the item menu is anchored on the stored image view, not on the
 * view that was pressed.
 */
package app.scan;

import android.view.View;
import android.widget.ImageView;

// Opens the item menu on long-press, anchored on the row's image.
public final class ItemLongClickListener implements View.OnLongClickListener
{
	public final ImageView imageView;
	public final int index;
	public final ScanHomeScreen owner;

	public ItemLongClickListener(ScanHomeScreen scanHomeScreen, ImageView imageView, int index)
	{
		this.owner = scanHomeScreen;
		this.imageView = imageView;
		this.index = index;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		owner.listener.showItemMenu(imageView, index);
		// Returning true consumes the long press, so a normal click is not also delivered.
		return true;
	}
}
