/*
 * Accepts only names ending in .pdf in any case, such as SCAN.PDF; the directory is ignored.
 */
package app.scan;

import java.io.File;
import java.io.FilenameFilter;

public final class PdfFileFilter implements FilenameFilter
{
	@Override
	public final boolean accept(File file, String str)
	{
		return str.toLowerCase().endsWith(".pdf");
	}
}
