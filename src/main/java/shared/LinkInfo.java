/*
 * A computer link read from a link code: the site's base address, the session id, the pairing
 * token and the 32-byte key. The scanner log reuses it to carry its session payload.
 */
package shared;

public final class LinkInfo {
    public Object base;
    public Object sid;
    public Object pt;
    public Object key;
    public Object payload;
}
