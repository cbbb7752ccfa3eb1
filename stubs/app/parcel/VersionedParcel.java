/* Stand-in for AndroidX's VersionedParcel: the base of versioned readers and writers. */
package app.parcel;

import collection.CacheMap;

public abstract class VersionedParcel {
    public final CacheMap firstCache;
    public final CacheMap secondCache;
    public final CacheMap thirdCache;

    public VersionedParcel(CacheMap firstCache, CacheMap secondCache, CacheMap thirdCache) {
        this.firstCache = firstCache;
        this.secondCache = secondCache;
        this.thirdCache = thirdCache;
    }

    public abstract VersionedParcel startNested();

    public abstract boolean seekField(int id);

    public abstract void writeField(int id);
}
