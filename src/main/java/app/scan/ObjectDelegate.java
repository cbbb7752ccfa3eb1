/*
 * Serves many callback interfaces from one class; each method casts target to the type it needs,
 * so an instance only works for the callbacks that match what it was built with. The menu
 * callbacks pass events on to a presenter's or toolbar view's own callback. The hover pair
 * schedules and cancels delayed work on a popup's handler. The other methods build scheduler
 * settings, group cursor rows, purge or reschedule stored events, show a document's item menu and
 * apply window insets to a coordinator layout. kind picks the branch in execute and the default
 * target in the one-argument constructor.
 */
package app.scan;

import view.Insets;
import view.InsetsImpl;
import view.InsetsListener;

import shared.HoverRunnable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dorrovan.scanner.MainActivity;
import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import inject.ValueProvider;
import layout.ChildParams;
import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.PresenterCallback;
import menu.ShownMenu;
import menu.SubMenuModel;
import priority.Level;
import route.Destination;
import scheduling.Flag;
import scheduling.PriorityConfig;
import scheduling.SchedulerConfig;
import scheduling.Uploader;
import store.EventStore;
import store.MetadataEntry;
import store.RowFunction;
import store.RowReaders;
import sync.GuardedAction;
import clock.Clocks;
import clock.TimeSource;
import widget.ItemClickCallback;
import widget.ItemHoverListener;
import widget.MenuPresenterBase;
import widget.PageListener;
import widget.ToolbarItemClickCallback;

public class ObjectDelegate implements ItemHoverListener, PresenterCallback, MenuCallback, PageListener, ValueProvider, GuardedAction, RowFunction, InsetsListener
{
	/**
	 * In execute, 9 purges old events and any other value reschedules; the one-argument
	 * constructor also uses it to pick target.
	 */
	public final int kind;
	/**
	 * Cast by every callback to its own expected type; a mismatch throws ClassCastException.
	 */
	public Object target;

	public ObjectDelegate(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onMenuClosed(MenuModel menuModel, boolean allMenus)
	{
		// Closing a submenu also closes its root menu, before the presenter's callback is told.
		if(menuModel instanceof SubMenuModel)
		{
			((SubMenuModel)menuModel).parentMenu.getRoot().close(false);
		}
		PresenterCallback callback = ((MenuPresenterBase)target).callback;
		if(callback != null)
		{
			callback.onMenuClosed(menuModel, allMenus);
		}
	}

	/**
	 * target must be a Map from Long to Set. The cursor is drained, and each row adds a
	 * MetadataEntry of columns 1 and 2 to the set for the long in column 0, creating that set on
	 * first sight. Example: rows (5,a,x) and (5,b,y) give {5=[(a,x),(b,y)]}. Always returns null.
	 */
	@Override
	public Object apply(Object obj)
	{
		Cursor cursor = (Cursor)obj;
		while(cursor.moveToNext())
		{
			long id = cursor.getLong(0);
			Map map = (Map)target;
			Set set = (Set)map.get(Long.valueOf(id));
			if(set == null)
			{
				set = new HashSet();
				map.put(Long.valueOf(id), set);
			}
			set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
		}
		return null;
	}

	@Override
	public boolean onSubMenuOpened(MenuModel menuModel)
	{
		MenuPresenterBase presenter = (MenuPresenterBase)target;
		// The presenter's own menu is not treated as a submenu opening; any other menu must be a
		// SubMenuModel and is passed on.
		if(menuModel == presenter.menu)
		{
			return false;
		}
		((SubMenuModel)menuModel).item.getClass();
		PresenterCallback callback = presenter.callback;
		if(callback != null)
		{
			return callback.onSubMenuOpened(menuModel);
		}
		return false;
	}

	@Override
	public void onPageStateChanged(int state)
	{
	}

	/**
	 * Cancels every pending hover action, then finds the hovered menu among the shown menus; if it
	 * isn't shown, nothing is scheduled. Otherwise a HoverRunnable for the item and the next shown
	 * menu (null when this one is last) runs 200 ms later. It is posted with the menu as token so
	 * onHoverExit can cancel just it.
	 */
	@Override
	public void onHoverEnter(MenuModel menuModel, MenuItemModel item)
	{
		CascadingPopup popup = (CascadingPopup)target;
		popup.handler.removeCallbacksAndMessages(null);
		ArrayList shownMenus = popup.shownMenus;
		int size = shownMenus.size();
		int i = 0;
		while(true)
		{
			if(i >= size)
			{
				i = -1;
				break;
			}
			if(menuModel == ((ShownMenu)shownMenus.get(i)).menu)
			{
				break;
			}
			i++;
		}
		if(i == -1)
		{
			return;
		}
		int next = i + 1;
		ShownMenu nextMenu = next < shownMenus.size() ? (ShownMenu) shownMenus.get(next) : null;
		HoverRunnable runnable = new HoverRunnable(this, nextMenu, item, menuModel);
		popup.handler.postAtTime(runnable, menuModel, SystemClock.uptimeMillis() + 200);
	}

	@Override
	public void onModeChange(MenuModel menuModel)
	{
		// Passes the mode change on to the ActionMenuView's field v, if set.
		MenuCallback callback = ((ActionMenuView)target).v;
		if(callback != null)
		{
			callback.onModeChange(menuModel);
		}
	}

	/**
	 * Checks providers in list order and returns true at the first whose a.o() returns true.
	 * Returns false when none does or the click callback is unset.
	 */
	@Override
	public boolean onItemSelected(MenuModel menuModel, MenuItem menuItem)
	{
		ItemClickCallback clickCallback = ((ActionMenuView)target).A;
		if(clickCallback != null)
		{
			// A CopyOnWriteArrayList iterator reads a snapshot, so providers added or removed
			// during the loop are not seen.
			Iterator it = ((ToolbarItemClickCallback)clickCallback).owner.menuHost.providers.iterator();
			do
			{
				if(!it.hasNext())
				{
					return false;
				}
			} while(!((androidx.fragment.app.A_2)it.next()).a.o());
			return true;
		}
		return false;
	}

	/**
	 * Builds scheduler settings from the clock that target returns. Each of three levels gets a
	 * PriorityConfig of two longs and a flag set: DEFAULT (30000, 86400000, none), HIGHEST (1000,
	 * 86400000, none) and VERY_LOW (86400000, 86400000, unmetered network and device idle).
	 */
	@Override
	public Object get()
	{
		TimeSource timeSource = (TimeSource)((ValueProvider)target).get();
		HashMap hashMap = new HashMap();
		Set defaultFlags = Collections.emptySet();
		if(defaultFlags == null)
		{
			throw new NullPointerException("Null flags");
		}
		hashMap.put(Level.DEFAULT, new PriorityConfig(30000L, 86400000L, defaultFlags));
		Set highestFlags = Collections.emptySet();
		if(highestFlags == null)
		{
			throw new NullPointerException("Null flags");
		}
		hashMap.put(Level.HIGHEST, new PriorityConfig(1000L, 86400000L, highestFlags));
		Level level = Level.VERY_LOW;
		if((Set)Collections.emptySet() == null)
		{
			throw new NullPointerException("Null flags");
		}
		Flag[] flags = {Flag.NETWORK_UNMETERED, Flag.DEVICE_IDLE};
		Set unmodifiableSet = Collections.unmodifiableSet(new HashSet(Arrays.asList(flags)));
		if(unmodifiableSet == null)
		{
			throw new NullPointerException("Null flags");
		}
		hashMap.put(level, new PriorityConfig(86400000L, 86400000L, unmodifiableSet));
		// The clock is checked only after the map is built; a null clock throws
		// NullPointerException.
		if(timeSource == null)
		{
			throw new NullPointerException("missing required property: clock");
		}
		// Every Level constant needs an entry, so a level added without configuring it here makes
		// this throw.
		if(hashMap.keySet().size() < Level.values().length)
		{
			throw new IllegalStateException("Not all priorities have been configured");
		}
		return new SchedulerConfig(timeSource, hashMap);
	}

	@Override
	public Object execute()
	{
		switch(kind)
		{
			// Deletes, in one transaction, events whose timestamp_ms is below wall-clock time
			// minus maxAge, and returns the count. Example: time 1000000 with maxAge 400000 gives
			// cutoff 600000, so an event at 599999 goes and one at 600000 stays.
			case 9:
				EventStore eventStore = (EventStore)target;
				long cutoff = eventStore.wallClock.getTime() - eventStore.config.maxAge;
				SQLiteDatabase database = eventStore.getDatabase();
				database.beginTransaction();
				try
				{
					int deleted = database.delete("events", "timestamp_ms < ?", new String[]{String.valueOf(cutoff)});
					database.setTransactionSuccessful();
					return Integer.valueOf(deleted);
				}
				finally
				{
					database.endTransaction();
				}
			// Lists each transport context that still has at least one event. Its transaction ends
			// before each one is passed to the scheduler with 1 and false.
			default:
				Uploader uploader = (Uploader)target;
				SQLiteDatabase db = ((EventStore)uploader.eventStore).getDatabase();
				db.beginTransaction();
				Iterable destinations;
				try
				{
					destinations = (List)EventStore.readRows(db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), RowReaders.CONTEXTS);
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
				for(Destination destination : (Iterable<Destination>)destinations)
				{
					uploader.scheduler.schedule(destination, 1, false);
				}
				return null;
		}
	}

	/**
	 * Cancels only the callbacks onHoverEnter posted with this menu as token.
	 */
	@Override
	public void onHoverExit(MenuModel menuModel, MenuItemModel item)
	{
		((CascadingPopup)target).handler.removeCallbacksAndMessages(menuModel);
	}

	@Override
	public void onPageScrolled(int position, float offset)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	/**
	 * Shows a popup for the recent document at index, anchored on view; an index past the list's
	 * end shows nothing. Items get ids 1 to 6 in display order, which ScanMenuClickListener
	 * receives.
	 */
	public void showItemMenu(View view, int index)
	{
		MainActivity ctx = (MainActivity)target;
		if(index < ctx.recentDocuments.size())
		{
			final ScanEntry item = ctx.recentDocuments.get(index);
			PopupMenu popup = new PopupMenu(ctx, view);
			Menu menu = popup.getMenu();
			menu.add(0, 1, 0, "Open");
			menu.add(0, 2, 1, "Share");
			// The item is added whether or not a link exists; only its label changes.
			menu.add(0, 3, 2, LinkClient.isLinked(ctx) ? "Send to computer" : "Send to computer (link first)");
			menu.add(0, 4, 3, "Rename");
			menu.add(0, 5, 4, "Save copy to Downloads");
			menu.add(0, 6, 5, "Delete");
			popup.setOnMenuItemClickListener(new ScanMenuClickListener(ctx, item));
			popup.show();
		}
	}

	/**
	 * Applies insets only when they differ from the ones stored in the layout's field n; equal
	 * insets return with no work. Field o records whether the top inset is above zero. The layout
	 * skips drawing only when o is false and it has no background.
	 */
	@Override
	public Insets onApplyInsets(View view, Insets insets)
	{
		CoordinatorLayout layout = (CoordinatorLayout)target;
		if(!Objects.equals(layout.n, insets))
		{
			layout.n = insets;
			int top = insets.topInset();
			int i = 0;
			layout.o = top > 0;
			layout.setWillNotDraw(!layout.o && layout.getBackground() == null);
			InsetsImpl impl = insets.impl;
			if(!impl.isConsumed())
			{
				int childCount = layout.getChildCount();
				while(i < childCount)
				{
					View child = layout.getChildAt(i);
					if(child.getFitsSystemWindows() && ((ChildParams)child.getLayoutParams()).behavior != null && impl.isConsumed())
					{
						break;
					}
					i++;
				}
			}
			layout.requestLayout();
		}
		return insets;
	}

	/**
	 * kind 12 leaves target null, 14 stores the MlKitComponentDiscoveryService class, and any
	 * other kind stores Clocks.defaultSupplier.
	 */
	public ObjectDelegate(int kind)
	{
		this.kind = kind;
		switch(kind)
		{
			case 12:
				return;
			case 14:
				target = MlKitComponentDiscoveryService.class;
				return;
			default:
				target = Clocks.defaultSupplier;
		}
	}

}
