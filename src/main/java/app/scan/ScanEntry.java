/*
 * Pairs a scanned PDF with its JSON metadata and derives sibling .jpg and .json files from the
 * same base name.
 */
package app.scan;

import java.io.File;

import org.json.JSONObject;

public final class ScanEntry
{
	public final File file;
	public final JSONObject metadata;

	public ScanEntry(File pdf, JSONObject meta)
	{
		this.file = pdf;
		this.metadata = meta;
	}

	public long getCreatedTime()
	{
		// Falls back to the file's modification time when "created" is missing or not a number.
		return metadata.optLong("created", file.lastModified());
	}

	public File getJpgFile()
	{
		return new File(file.getParentFile(), getBaseName() + ".jpg");
	}

	public File getJsonFile()
	{
		return new File(file.getParentFile(), getBaseName() + ".json");
	}

	public String getBaseName()
	{
		String name = file.getName();
		// Drops the last four characters: scan1.pdf gives scan1, hence scan1.jpg and scan1.json.
		return name.substring(0, name.length() - 4);
	}
}
