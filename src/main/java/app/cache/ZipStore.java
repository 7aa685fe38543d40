/*
 * Writes the regular files of several directories into one zip archive, and reads that archive
 * back by entry name or by entry comment. archiveDirectory gathers the files with listFiles and
 * hands an ArchiveWriteTask to TaskRunner, which reaches the private writeZip through
 * writeArchive. writeZip records each file's parent directory name as the entry comment, which the
 * comment readers later match against. Every reader walks the entries in stream order, reports any
 * exception to ErrorReporter, closes both streams and returns its result so far instead of
 * throwing.
 */
package app.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import sf.util.ErrorReporter;

public class ZipStore {
	
	/**
	 * Decoded once at class load: entry 1 names the system property read for baseDir, and entry 0
	 * becomes the archive suffix.
	 */
	private static String[] text = { decode(""), decode("") };
	
	public String baseDir = System.getProperty(text[1]);
	public String suffix = text[0];
	private FileOnlyFilter fileFilter = new FileOnlyFilter();
	
	/**
	 * Schedules write task for execution. 
	 * @param sources Directories to read the files from.
	 * @param name Archive name
	 * @param target base target directory
	 */
	public void archiveDirectory(Vector sources, String name, String target)
	{ 
		// The path is plain concatenation with no separators added: target T, baseDir D, name N
		// and suffix S give the path TDNS.
		File outputZipFile = new File( target + baseDir
				+ name + suffix);
		
		// The file list is built here, before the task is handed over; only the zip writing goes
		// through TaskRunner.
		Vector files = listFiles(sources);
		TaskRunner.execute(new ArchiveWriteTask(this, outputZipFile, files));
	}
	
	/**
	 * Reads first 'name' entry from archive.
	 * @param name Name of entry.
	 * @param archiveName File to read entry from.
	 * @return Raw data saved for given entry.
	 */
	public byte[] readEntryBytes(String name, File archiveName)
	{
		FileInputStream fis = null;
		ZipInputStream zis = null;
		// This default is returned when no entry matches, when the match yields no bytes, or when
		// anything fails.
		byte[] data = "".getBytes();
		try
		{
			fis = new FileInputStream(archiveName);
	        zis = new ZipInputStream(fis);
	        ZipEntry next = zis.getNextEntry();			
	        while (next != null)
	        {				
	        	// Names are compared after stripSuffix; only the first match is read, and the loop
	        	// breaks after it.
	        	boolean found = name.equals(stripSuffix(next.getName()));
	        	if (found)
	        	{
	        		// getSize is -1 when the header gives no size, so an 8192-byte buffer is used
	        		// and the loop reads chunk by chunk; a 20000-byte entry of unknown size takes
	        		// three reads of at most 8192 bytes before read returns -1.
	        		int size = next.getSize() < 0 ? 8192 : (int) next.getSize();
	        		ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
					byte[] rawData = new byte[size];
					int count=zis.read(rawData, 0, rawData.length);
					// An entry that yields no bytes ends the scan, with data left at its default.
					if (count <= 0){
						break;
					}					
					do {
						baos.write(rawData, 0, count);
					} while ((count = zis.read(rawData, 0, rawData.length)) > 0);
									
					baos.close();
					data = baos.toByteArray();
					
					// We need only first value.
					break;
	        		
	        	}
	        	else
	        	{
		        	zis.closeEntry();
		        	next = zis.getNextEntry();
	        	}
	        	
	        }
	        zis.close();
	        fis.close();
	        return data;
		}   
		catch (Exception e)
    	{  		  		
    		ErrorReporter.report(e);
    		try 
    		{
    			if(zis != null)
    			{
        			zis.close();
    			}
    			if(fis != null)
    			{
        			fis.close();
    			}
    		}
    		catch (Exception ignore)
    		{
    			// ignore
    		}
    	}
		return data;
	}

	/**
	 * Reads the text content of the entries whose names are in the given list.
	 * @param names Entry names to read.
	 * @param archiveName File to read entries from.
	 * @return Map from entry name to its content.
	 */
	public Map readEntriesByName(Vector names, File archiveName)
	{
		FileInputStream fis = null;
		ZipInputStream zis = null;
		// TreeMap keeps the keys in sorted order, whatever the entry order.
		Map result = new TreeMap();
		try
		{
			fis = new FileInputStream(archiveName);
			zis = new ZipInputStream(fis);
			
			ZipEntry next = zis.getNextEntry();
			while (next != null)
			{
				String nextName = stripSuffix(next.getName());
				
				// Unlike readEntryBytes, the scan goes on after a match, so a name found in two
				// entries ends up with the later entry's content.
				if(names.contains(nextName))
				{
					int size = next.getSize() < 0 ? 8192 : (int) next.getSize();
					ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
					byte[] rawData = new byte[size];
					int count=zis.read(rawData, 0, rawData.length);
					// Entries that yield no bytes get no key in the map.
					if (count > 0){
						do {
							baos.write(rawData, 0, count);
						} while ((count = zis.read(rawData, 0, rawData.length)) > 0);
						baos.close();
						// ByteArrayOutputStream.toString decodes with the platform default
						// charset.
						result.put(nextName,baos.toString());
					}
					
					zis.closeEntry();
					next = zis.getNextEntry();
				}
				else
				{
					zis.closeEntry();
					next = zis.getNextEntry();
				}
			}
			zis.close();
			fis.close();
		}
		catch(Exception e)
		{
			ErrorReporter.report(e);
			try
			{
				if(zis != null)
				{
					zis.close();
				}
				if(fis != null)
				{
					fis.close();
				}
			}
			catch (Exception ignore)
			{
				// ignore.
			}
		}
		return result;
	}
	
	
	
	/**
	 * Collects each distinct entry comment once, in first-seen order; Vector.contains compares
	 * with equals and also matches null, so at most one null is kept.
	 */
	public Vector readEntryComments(File archiveName)
	{	
		FileInputStream fis = null;
		ZipInputStream zis = null;
		Vector result = new Vector();
		try
		{
			fis = new FileInputStream(archiveName);
	        zis = new ZipInputStream(fis);
	        ZipEntry next = zis.getNextEntry();			
	        while (next != null)
	        {
	        	String currentComment = next.getComment();
	        	
	        	if(!result.contains(currentComment))
	        	{
	        		result.add(next.getComment());
	        	}
	        	zis.closeEntry();
	        	next = zis.getNextEntry();
	        }
	        zis.close();
	        fis.close();
	        return result;	
		}
		catch(Exception e)
		{			
			ErrorReporter.report(e);
			try
			{
				if(zis != null)
				{
					zis.close();
				}
				if(fis != null)
				{
					fis.close();
				}
			}
			catch (Exception ignore)
			{
				// ignore.
			}			
		}
		return result;
	}
	
	/**
	 * Returns the stripped names of all entries whose comment equals value, in stream order and
	 * with duplicates kept; with the comments writeZip sets, this lists the files taken from
	 * directories of that name.
	 */
	public Vector findEntryNames(String value, File zipLocation)
	{
		FileInputStream fis = null;
		ZipInputStream zis = null;
		Vector result = new Vector();
		try
		{
			fis = new FileInputStream(zipLocation);
	        zis = new ZipInputStream(fis);
	        ZipEntry next = zis.getNextEntry();			
	        while (next != null)
	        {
	        	boolean equaled = value.equals(next.getComment());
	        	if(equaled)
	        	{		        	
	        		result.add(stripSuffix(next.getName()));
	        	}
	        	zis.closeEntry();
	        	next = zis.getNextEntry();
	        }
	        zis.close();
	        fis.close();
	        return result;	
		}
		catch(Exception e)
		{			
			ErrorReporter.report(e);
			try
			{
				if(zis != null)
				{
					zis.close();
				}
				if(fis != null)
				{
					fis.close();
				}
			}
			catch (Exception ignore)
			{
				// ignore.
			}			
		}
		return result;
	}
	
	/**
	 * Works like findEntryNames but matches any comment contained in commentsToFind, so entries
	 * from several source directory names come back in one list.
	 */
	public Vector findEntryNamesForComments(Vector commentsToFind, File zipLocation)
	{		
		FileInputStream fis = null;
		ZipInputStream zis = null;
		Vector result = new Vector();
		try
		{		
			fis = new FileInputStream(zipLocation);
	        zis = new ZipInputStream(fis);
	        ZipEntry next = zis.getNextEntry();			
	        while (next != null)
	        {
	        	boolean found = commentsToFind.contains(next.getComment());
	        	if(found)
	        	{
		        	result.add(stripSuffix(next.getName()));
	        	}
	        	zis.closeEntry();
	        	next = zis.getNextEntry();
	        }
	        zis.close();
	        fis.close();			
		}
		catch(Exception e)
		{			
			ErrorReporter.report(e);
			try
			{
				if(zis != null)
				{
					zis.close();
				}
				if(fis != null)
				{
					fis.close();
				}
			}
			catch (Exception ignore)
			{
				// ignore.
			}	
		}
		return result;
	
	}
	
    /**
     * Opening the FileOutputStream replaces any existing file at outputZipFile, and files are
     * written in list order.
     */
    private void writeZip(File outputZipFile, Vector inputFiles)
    {
    	FileOutputStream fos = null;
        ZipOutputStream zos = null;

        try {
            fos = new FileOutputStream(outputZipFile);
            zos = new ZipOutputStream(fos);
            
            for(int i=0; i<inputFiles.size(); i++)
            {
            	File file = (File) inputFiles.elementAt(i);  
                if(file.exists() && ! file.isDirectory()) { // Just in case...
                    // Entry names are bare file names, so two source directories holding the same
                    // file name make putNextEntry throw a ZipException, which ends the write
                    // through the catch below.
                    ZipEntry entry = new ZipEntry(file.getName());
                    entry.setTime(file.lastModified());
                    // The parent directory name becomes the comment that readEntryComments and
                    // both find methods match on.
                    entry.setComment(file.getParentFile().getName());
                    entry.setSize(file.length());
                    zos.putNextEntry(entry);

                    FileInputStream fis = new FileInputStream(file);

                    byte[] rawData = new byte[(int)file.length()];
                    int count = fis.read(rawData, 0, rawData.length);
                    if (count>0)
                    zos.write(rawData, 0, count);
                   
                    fis.close();
                }
            }    

            zos.close();
            fos.close();
        }
    	catch (Exception e)
    	{
    		ErrorReporter.report(e);
    		try 
    		{
    			if(zos != null)
    			{
	    			zos.close();
    			}
    			if(fos != null)
    			{
	    			fos.close();
    			}
    		}
    		catch (Exception ignore)
    		{
    			// ignore
    		}
    	}
    }


	/**
	 * Collects only the files directly inside each listed path, not those in subdirectories. Paths
	 * that are missing or are not directories are skipped, as are directories that list as empty
	 * or fail to list.
	 */
	private Vector listFiles(Vector dirs) {
		
		Vector result = new Vector();
		try
		{
			// iterate throug all directories
			for(int i=0; i<dirs.size(); i++)
			{
				// Elements must be String paths; any other type throws, which is reported, and the
				// files gathered so far are returned.
				File directory = new File((String) dirs.elementAt(i));		
				if(! directory.exists() || ! directory.isDirectory())
					continue; 
				// get just files, not directories
				File[] files = directory.listFiles(this.fileFilter);
				if(files == null || files.length <= 0)
					continue; 
				
				for (int j = 0; j < files.length; j++) {
					result.add(files[j]);
				}
			}
		}
    	catch (Exception e)
    	{
    		ErrorReporter.report(e);
    	}
		return result;
	}
    
	/**
	 * Cuts the name at the first occurrence of the marker text.
	 * @param str Text to trim.
	 * @return Text before the marker, or the whole text if the marker is absent.
	 */
	private String stripSuffix(String str) 
	{
		// A null input returns null rather than throwing.
		if(str == null)
		{
			return null;
		}
		int i = str.indexOf("");
		if(i < 0)
		{
			return str;
		}
		return str.substring(0, i);	
	}

	/**
	 * Lets the background write task reach the private writer.
	 */
	static void writeArchive(ZipStore owner, File target, Vector entries) {
		owner.writeZip(target, entries);
	}

	/**
	 * Decodes a string constant kept in enciphered form.
	 */
	private static String decode(String encoded) {
		// Uses the same XOR scheme as ConfigStore.decode, but with its own five keys.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 68;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
    
}
