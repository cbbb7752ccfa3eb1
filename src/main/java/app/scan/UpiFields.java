/*
 * Each accessor reads one fixed key from the raw map and returns it as Object, so callers cast.
 */
package app.scan;

import java.util.LinkedHashMap;

// Reads single fields out of a parsed payment payload; a missing key gives "".
public abstract class UpiFields
{
	public static Object getAmount(LinkedHashMap linkedHashMap)
	{
		// getOrDefault still returns null when the key is present with a null value.
		return linkedHashMap.getOrDefault("am", "");
	}

	public static Object getDescription(LinkedHashMap linkedHashMap)
	{
		return linkedHashMap.getOrDefault("S", "");
	}

	public static Object getPayeeName(LinkedHashMap linkedHashMap)
	{
		return linkedHashMap.getOrDefault("pn", "");
	}

	public static Object getPayload(LinkedHashMap linkedHashMap)
	{
		return linkedHashMap.getOrDefault("P", "");
	}

	public static Object getTitle(LinkedHashMap linkedHashMap)
	{
		return linkedHashMap.getOrDefault("T", "");
	}

	public static Object getTransactionNote(LinkedHashMap linkedHashMap)
	{
		return linkedHashMap.getOrDefault("tn", "");
	}
}
