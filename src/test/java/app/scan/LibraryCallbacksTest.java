/*
 * Tests ObjectDelegate, a class whose behaviour is chosen by a kind number and a target object,
 * against each callback it serves: popup hover timing, grouping cursor rows, purging events and
 * rescheduling uploads, building scheduler settings, applying insets, forwarding menu callbacks
 * and seeking versioned parcel fields. Each test builds the real target, wraps it with a kind,
 * calls the callback and then reads the target's state or the returned value. Robolectric supplies
 * a main looper whose clock the hover test advances by hand.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.A_2;

import app.parcel.ParcelVersionedParcel;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.PresenterCallback;
import menu.ShownMenu;
import menu.SubMenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import priority.Level;
import route.Destination;
import scheduling.Flag;
import scheduling.PriorityConfig;
import scheduling.SchedulerConfig;
import scheduling.Uploader;
import store.EventStore;
import store.MetadataEntry;
import timing.ClockSupplier;
import view.Insets;
import widget.MenuPresenterBase;
import widget.ToolbarItemClickCallback;

/** The first commit's library callbacks, each handed the target it expects. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {
    @Test
    public void hoverSchedulesTheActionAndExitCancelsJustThatOne() {
        CascadingPopup popup = new CascadingPopup();
        MenuModel first = new MenuModel();
        MenuModel next = new MenuModel();
        popup.shownMenus.add(new ShownMenu(first));
        popup.shownMenus.add(new ShownMenu(next));
        // Kind 0 with a CascadingPopup gives the hover callbacks.
        ObjectDelegate hover = new ObjectDelegate(0, popup);
        // Hovering an item of the first menu posts a delayed action that closes the menu shown
        // after it.
        hover.onHoverEnter(first, new MenuItemModel());
        // Not run at 199 ms but run one millisecond later, which pins the delay at exactly 200 ms.
        ShadowLooper.idleMainLooper(199, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(next.closed);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(next.closed);

        next.closed = false;
        boolean[] other = {false};
        hover.onHoverEnter(first, new MenuItemModel());
        // An unrelated runnable on the same handler must survive the exit, so exit cancels only
        // hover's own action.
        popup.handler.postDelayed(() -> other[0] = true, 100);
        hover.onHoverExit(first, new MenuItemModel());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(next.closed);
        assertTrue(other[0]);
        // Hovering a menu that is not among shownMenus posts nothing, so the looper stays idle.
        hover.onHoverEnter(new MenuModel(), new MenuItemModel());
        assertTrue(ShadowLooper.shadowMainLooper().isIdle());
    }

    @Test
    public void applyGroupsCursorRowsIntoASetPerId() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"id", "key", "value"});
        // The rows for id 5 are not adjacent, so grouping must merge by id and not by consecutive
        // runs.
        cursor.addRow(new Object[] {5, "a", "x"});
        cursor.addRow(new Object[] {6, "c", "z"});
        cursor.addRow(new Object[] {5, "b", "y"});
        Map<Long, Set<MetadataEntry>> groups = new HashMap<>();
        // apply returns null and fills the map passed as its target, keyed by Long even though the
        // column holds ints.
        assertNull(new ObjectDelegate(0, groups).apply(cursor));
        assertEquals(Set.of(new MetadataEntry("a", "x"), new MetadataEntry("b", "y")), groups.get(5L));
        assertEquals(Set.of(new MetadataEntry("c", "z")), groups.get(6L));
    }

    @Test
    public void executePurgesOldEventsOrReschedulesWaitingContexts() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The clock is fixed at 1,000,000 ms and the config value is 400,000, so the cut-off is
        // 600,000. The event at 599,999 goes, and those at 600,000 and 700,000 stay.
        EventStore store = new EventStore(db, () -> 1_000_000L, new EventStore.Config(400_000L));
        db.execSQL("INSERT INTO transport_contexts (_id, backend_name, priority) VALUES (1, 'cct', 0), (2, 'idle', 1)");
        for (long time : new long[] {599_999, 600_000, 700_000}) {
            ContentValues event = new ContentValues();
            event.put("context_id", 1);
            event.put("timestamp_ms", time);
            db.insert("events", null, event);
        }
        // Kind 9 with an EventStore purges and returns how many rows it deleted, here 1.
        assertEquals(1, new ObjectDelegate(9, store).execute());
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db, "events"));
        // The purge must leave no transaction open.
        assertFalse(db.inTransaction());

        List<String> scheduled = new ArrayList<>();
        Uploader uploader = new Uploader(store, (Destination d, int attempt, boolean force) ->
                scheduled.add(d.backendName + " " + attempt + " " + force));
        // Kind 1 with an Uploader returns null and schedules only context 1, the one that still
        // holds events, with attempt 1 and no force.
        assertNull(new ObjectDelegate(1, uploader).execute());
        assertEquals(List.of("cct 1 false"), scheduled);
    }

    @Test
    public void getBuildsThreePrioritySettingsAndRefusesAMissingClock() {
        // Kind 0 with a ClockSupplier builds a SchedulerConfig around the supplied clock.
        SchedulerConfig config = (SchedulerConfig) new ObjectDelegate(0, new ClockSupplier(() -> 7L)).get();
        assertEquals(7L, config.clock.getTime());
        assertEquals(3, config.values.size());
        // Of the three levels, HIGHEST has a 1000 ms delta and VERY_LOW waits for an unmetered
        // network and an idle device.
        assertEquals(1000L, ((PriorityConfig) config.values.get(Level.HIGHEST)).delta);
        assertEquals(Set.of(Flag.NETWORK_UNMETERED, Flag.DEVICE_IDLE), ((PriorityConfig) config.values.get(Level.VERY_LOW)).flags);
        try {
            // A null clock must fail with this exact NullPointerException message.
            new ObjectDelegate(0, new ClockSupplier(null)).get();
            fail();
        } catch (NullPointerException e) {
            assertEquals("missing required property: clock", e.getMessage());
        }
        // Kind 3 with no target falls back to a real clock, so its time is positive.
        assertTrue(((SchedulerConfig) new ObjectDelegate(3).get()).clock.getTime() > 0);
        // Kind 14 keeps a class as its target, and kind 12 keeps none.
        assertSame(MlKitComponentDiscoveryService.class, new ObjectDelegate(14).target);
        assertNull(new ObjectDelegate(12).target);
    }

    @Test
    public void insetsAreRecordedOnlyWhenTheyChange() {
        CoordinatorLayout layout = new CoordinatorLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()), new layout.ChildParams(10, 10));
        ObjectDelegate listener = new ObjectDelegate(0, layout);
        Insets top = new Insets(0, 24, 0, 0, false);
        // The listener hands back the very insets object it was given.
        assertSame(top, listener.onApplyInsets(layout, top));
        assertSame(top, layout.n);
        assertTrue(layout.o);
        assertFalse(layout.willNotDraw());
        // An equal but new insets object must not replace the one already kept.
        listener.onApplyInsets(layout, new Insets(0, 24, 0, 0, false));
        assertSame(top, layout.n);
        // Zero insets with the last flag set turn drawing off again.
        listener.onApplyInsets(layout, new Insets(0, 0, 0, 0, true));
        assertFalse(layout.o);
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void menuCallbacksPassOnToThePresenterOrToolbar() {
        MenuModel root = new MenuModel();
        SubMenuModel sub = new SubMenuModel(root, new MenuItemModel());
        MenuPresenterBase presenter = new MenuPresenterBase();
        presenter.menu = root;
        List<String> heard = new ArrayList<>();
        presenter.callback = new PresenterCallback() {
            public void onMenuClosed(MenuModel menu, boolean all) {
                heard.add("closed " + all);
            }

            public boolean onSubMenuOpened(MenuModel menu) {
                heard.add("opened");
                return true;
            }
        };
        ObjectDelegate menus = new ObjectDelegate(0, presenter);
        // Closing a submenu with all set closes its root menu and tells the presenter's callback.
        menus.onMenuClosed(sub, true);
        assertTrue(root.closed);
        // A plain menu is not a submenu, so the result is false and the callback is not called. A
        // submenu gets the callback's answer.
        assertFalse(menus.onSubMenuOpened(root));
        assertTrue(menus.onSubMenuOpened(sub));
        assertEquals(List.of("closed true", "opened"), heard);

        ActionMenuView toolbar = new ActionMenuView();
        ObjectDelegate items = new ObjectDelegate(0, toolbar);
        // With no menu callback set on the toolbar yet, the selection is unhandled.
        assertFalse(items.onItemSelected(root, null));
        toolbar.v = new MenuCallback() {
            public boolean onItemSelected(MenuModel menu, android.view.MenuItem item) {
                return false;
            }

            public void onModeChange(MenuModel menu) {
                heard.add("mode");
            }
        };
        // The mode change reaches the toolbar's callback, which adds "mode" as the third entry
        // heard.
        items.onModeChange(root);
        ToolbarItemClickCallback clicks = new ToolbarItemClickCallback();
        toolbar.A = clicks;
        // The selection stays unhandled while the only registered entry answers false, and is
        // handled once an entry that answers true is added.
        clicks.owner.menuHost.providers.add(new A_2(() -> false));
        assertFalse(items.onItemSelected(root, null));
        clicks.owner.menuHost.providers.add(new A_2(() -> true));
        assertTrue(items.onItemSelected(root, null));
        assertEquals("mode", heard.get(2));
    }

    @Test
    public void versionedFieldsAreFoundAndReadBack() {
        Parcel parcel = Parcel.obtain();
        ParcelVersionedParcel writer = new ParcelVersionedParcel(parcel);
        // Ids rise with gaps, and each field header is followed by one int equal to id × 11. The
        // trailing header 99 has no value.
        int[] ids = {1, 2, 5, 9};
        for (int id : ids) {
            writer.writeField(id);
            parcel.writeInt(id * 11);
        }
        writer.writeField(99);
        parcel.setDataPosition(0);
        ParcelVersionedParcel reader = new ParcelVersionedParcel(parcel);
        // A nested reader shares the parent's cache and indents by two spaces.
        assertSame(reader.firstCache, reader.startNested().firstCache);
        assertEquals("  ", reader.startNested().prefix);
        assertTrue(reader.seekField(2));
        assertEquals(22, parcel.readInt());
        assertTrue(reader.seekField(5));
        assertEquals(55, parcel.readInt());
        // Id 3 was never written, so the seek fails.
        assertFalse(reader.seekField(3));

        parcel.setDataPosition(0);
        ParcelVersionedParcel fresh = new ParcelVersionedParcel(parcel);
        // A miss for 10 still lets 9 be found afterwards, and its value is 99.
        assertFalse(fresh.seekField(10));
        assertTrue(fresh.seekField(9));
        assertEquals(99, parcel.readInt());
        parcel.recycle();
    }
}
