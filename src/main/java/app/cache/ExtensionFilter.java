package app.cache;

import java.io.File;
import java.io.FilenameFilter;

// accepts only names that have a base name before the first dot

public final class ExtensionFilter implements FilenameFilter {
	public boolean accept ( File dir, String name )
	{
		int pos = name.indexOf(".");
		return pos > 0;
	}
}
