package app.cache;

import java.io.File;
import java.io.FileFilter;

/**
 * Exclude directories from list of zipped files.
 */
class FileOnlyFilter implements FileFilter
{
	/**
	 * Accepts only non-directory files.
	 */
	public boolean accept(File file) 
	{
		return ! file.isDirectory();
	}    	
}
