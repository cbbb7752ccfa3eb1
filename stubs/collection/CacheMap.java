/* Stand-in for AndroidX's ArrayMap used as VersionedParcel's caches. */
package collection;

import java.util.HashMap;

public final class CacheMap extends HashMap<Object, Object> {
}
