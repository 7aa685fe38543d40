/*
 * Static helpers move data between memory, URLs and the local file system: objects become bytes
 * and back through Java serialization, text and bytes are fetched from URLs built on baseUrl,
 * written to files, and directories are listed and emptied. Helpers that take a directory and a
 * file name join them with the value of the system property named by strings[2]. The static
 * initializer fills baseUrl and strings through decode before any helper runs. Many failures are
 * swallowed, so fetch and list methods return empty text or null, some after reporting through
 * ErrorReporter, while serialization and write failures propagate to the caller.
 */
package app.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Vector;
import sf.util.ErrorReporter;

public class FileUtil {
	
	/**
	 * Prefix put in front of every relative name passed to fetchText and fetchBytes.
	 */
	protected static  String baseUrl;
	public static int defaultCount;
	/**
	 * Entries 0 and 1 wrap a path in the log message for null data, 2 names the system property
	 * whose value joins a directory and a file name, and 3 and 4 feed isIgnoredPath.
	 */
	private static String[] strings;
	
	
	static
	{
		baseUrl = decode ("");
		String[] decoded = new String[5];
		decoded[0] = decode ("");
		decoded[1] = decode ("");
		decoded[2] = decode ("");
		decoded[3] = decode ("");
		decoded[4] = decode ("");
		strings = decoded;
	}
	
	// reverses the per-character xor applied to the stored string constants
	private static String decode ( String s )
	{
		// The key depends only on the position modulo 5, so the same five keys repeat along the
		// string; interning makes equal results share one instance.
		char[] k0 = s.toCharArray ();
		for (int i0 = 0, l0 = k0.length; i0 < l0; ++i0)
		{
			int key;
			switch (i0 % 5)
			{
				case 0: key = 52; break;
				case 1: key = 21; break;
				case 2: key = 27; break;
				case 3: key = 93; break;
				default: key = 42; break;
			}
			k0[i0] = (char)(k0[i0] ^ key);
		}
		return new String (k0).intern ();
	}
		
	/**
	 * Every object reachable from o must be Serializable or writeObject throws; exceptions reach
	 * the caller after the streams are closed.
	 */
	public static byte[] serialize ( Object o ) throws Exception
	{
		ByteArrayOutputStream bos = null;
		ObjectOutputStream out = null;
	
		try {
	
			bos = new ByteArrayOutputStream   ();
			out = new ObjectOutputStream  ( bos );
			out.writeObject  ( o );
			return bos.toByteArray  ( );
	
		}
		finally {
			if ( bos != null )
				bos.close ( );
			if ( out != null )
				out.close ( );
		}
			
	}
	
	/**
	 * Expects bytes in Java serialization format, such as serialize returns, and returns the first
	 * object in them; read and class errors propagate.
	 */
	public static Object deserialize ( byte[] b ) throws Exception 
	{
		ObjectInputStream  in = null;
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream  ( b  );
			in = new ObjectInputStream  ( bis );
			return in.readObject  ();
		}
		finally { 
			if ( bis != null )
				bis.close ();
			if ( in != null )
				in.close ();
		}
			
	}
	
	
	
	
	/**
	 * A null or non-directory dir does nothing, and a failed delete is ignored so the rest of the
	 * list is still tried.
	 */
	public static void deleteMatching ( File dir, String[] filter )
	{
		if ( dir == null || !dir.isDirectory() ) return;
		File[] list = listMatching ( dir, filter );
		if ( list != null ) {
			for ( int i = 0; i < list.length; ++i ) {
				try {
					list[i].delete();
				}
				catch ( Exception ecd ) { }
			}
		}
	}
	
	// returns the files in dir accepted by an extension-list filter, or null
	public static File[] listMatching ( File dir, String[] filter )
	{
		if ( dir == null ) return null;
		if ( dir.isDirectory() ) {
			try {
				// The filter array goes to ExtensionListFilter with a null second argument; any
				// exception from listing gives null, as a null or non-directory dir does.
				return dir.listFiles (new ExtensionListFilter ( filter, null ) );
			}
			catch ( Exception e ) {
				return null;
			}
		}
		return null;
	}
	
	 
	public static String fetchText ( String s )
	{
		try {
			// A malformed URL or failed read both end as the empty string, the same result
			// readText gives for a null URL.
			return readText ( new URL(baseUrl + s) );
		}
		catch ( Exception e ) {
		}
		return "";
	}
	
	public static String fetchTextFromPath ( String dirPath, String f )
	{
		return fetchText (new StringBuffer ( dirPath ).append (System.getProperty(strings[2])).append(f).toString());
	}
	
	public static String[] listNames( String dirAbsPath )
	{
		try {
			// Only names with at least one character before their first dot pass ExtensionFilter;
			// File.list gives null when the path is not a readable directory.
			return (new File(dirAbsPath)).list(new ExtensionFilter());
		}
		catch ( Exception e )
		{
			ErrorReporter.report(e);
			return null;
		}
	}
	
	public static String[] listBaseNames( String dirAbsPath )
	{
		try {
			String[] list = (new File(dirAbsPath)).list(new ExtensionFilter());
			// The result has one slot per listed name, and slots skipped by continue stay null.
			String[] base = new String[list.length];
			for ( int i = 0; i < list.length; ++i ) {
				int loc = list[i].indexOf ("");
				// A match at position 0, or none at all, leaves the slot null.
				if (loc < 1) continue;
				base[i] = list[i].substring ( 0, loc );
			}
			return base;
			
		}
		catch ( Exception e )
		{
			ErrorReporter.report(e);
			return null;
		}
	}
	
	public static File[] listFiles2 ( String dirAbsPath )
	{
		try {
			return (new File(dirAbsPath)).listFiles(new ExtensionFilter());
		}
		catch ( Exception e )
		{
			ErrorReporter.report(e);
			return null;
		}
	}
	
	
	public static byte[] fetchBytes ( String s )
	{
		try {
			// Gives null for a malformed URL as well as for any read failure.
			return readBytes ( new URL(baseUrl + s) );
		}
		catch ( Exception e ) {
		}
		return null;
	}
	
	public static byte[] fetchBytesFromPath ( String dirPath, String f )
	{
		return fetchBytes (new StringBuffer ( dirPath ).append (System.getProperty(strings[2])).append(f).toString());
	}
	
	public final static void  writeTextFile ( String dirPath, String f, String text ) throws Exception
	{
		// Null text is only logged; no file is created or touched.
		if (text==null)
		{
			ErrorReporter.log ( String.valueOf ( new StringBuffer ( strings[0] ).append(f).append(strings[1]) ) );
			return;
		}
		String filePath = new StringBuffer ( dirPath ).append (System.getProperty(strings[2])).append(f).toString();
		// getBytes uses the platform default charset.
		writeBytes ( filePath, text.getBytes() );
	}	
	
	
	public final static void  writeText ( String filePath, String text ) throws Exception 
	{
		if (text==null)
		{
			ErrorReporter.log ( String.valueOf ( new StringBuffer ( strings[0] ).append(filePath).append(strings[1]) ) );
			return;
		}
		writeBytes ( filePath, text.getBytes() );
	}
	
	public final static void  writeBytesToPath ( String dirPath, String f, byte[] data ) throws Exception
	{
		String filePath = new StringBuffer ( dirPath ).append (System.getProperty(strings[2])).append(f).toString();
		writeBytes ( filePath, data );
	}	
	/**
	 * Null data is only logged. Otherwise any existing file is deleted first, then recreated.
	 */
	public final static void  writeBytes ( String filePath, byte[] data ) throws Exception 
	{
		if (data==null )
		{
			ErrorReporter.log ( String.valueOf ( new StringBuffer ( strings[0] ).append(filePath).append(strings[1]) ) );
			return;
		}
		File file = null;
		FileOutputStream out = null;
		file = new File (filePath);
		if (file.exists()) file.delete();
		try { file.createNewFile ( ); }
		catch ( IOException e )
		{
			// Failure to create the file is treated as missing directories: the parents are
			// created and creation retried once, and a second failure is reported and rethrown.
			File parent = file.getParentFile ();
			parent.mkdirs ();
			try { 
				file.createNewFile ( );
			}
			catch ( Exception e3 )
			{
				ErrorReporter.report(e3);
				throw e3;
			}
		}
		// Write errors propagate, but finally still closes the stream.
		try {
			out = new FileOutputStream  ( file );
			out.write ( data );
		}
		finally {
			if ( out != null )
				out.close ();
		}
		file=null;
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns -1, then decodes the bytes with the platform
	 * default charset; any failure closes both streams and returns the empty string.
	 */
	public static String readText ( URL url )   
    {
		if ( url == null )
			return "";
		InputStream is = null;
		ByteArrayOutputStream  baos = null;
		try {
			is = url.openStream ();
			baos = new ByteArrayOutputStream ();
			byte[] buf = new byte [1024];
			int amtRead = is.read (buf);
			while ( amtRead != -1)
			{
				baos.write (buf,0,amtRead);
				amtRead = is.read (buf);
			}
			is.close ();
			baos.close ();
			return baos.toString();
		}
		catch (Exception e) {
			try {
				if (baos != null) baos.close();
			} catch (Exception c) { }
			try {
				if (is != null) is.close();
			} catch (Exception c) { }
			return "";
		}
    }

	/**
	 * Same loop as readText but returns the raw bytes, and on failure reports the exception and
	 * returns null.
	 */
	public static byte[] readBytes ( URL url )   
    {
		if ( url == null )
			return null;
		InputStream is = null;
		ByteArrayOutputStream  baos = null;
		try {
			is = url.openStream ();
			baos = new ByteArrayOutputStream ();
			byte[] buf = new byte[1024];
			int amtRead = is.read (buf);
			while ( amtRead != -1 )
			{
				baos.write (buf,0,amtRead);
				amtRead = is.read (buf);
			}
			is.close ();
			baos.close ();
			return baos.toByteArray ();
		}
		catch (Exception e) {
			ErrorReporter.report(e);
			try {
				if (baos != null) baos.close ();
			} catch (Exception e2) { }
			try {
				if (is != null) is.close ();
			} catch (Exception e2) { }
			return null;
		}
    }
	

	public static void deleteFile ( String filePath, String f )
	{
		try {
			// A missing file is skipped without error.
			filePath = new StringBuffer ( filePath ).append (System.getProperty(strings[2])).append(f).toString();
			File file = new File ( filePath );
			if ( file == null ) return;
			if ( file.exists() )
				file.delete();
		}
		catch ( Exception e )
		{
			ErrorReporter.report(e);
		}
	}
	
	/**
	 * The directory's contents are removed first because File.delete cannot remove a non-empty
	 * directory.
	 */
	public static void deletePath ( String filePath ) 
	{
		try {
			if ( isIgnoredPath (filePath ))
				return;
			File f = clearDirectory ( filePath );
			if ( f == null ) return;
			f.delete ( );
		}
		catch ( Exception e )
		{
			ErrorReporter.report(e);
		}
	}
	
	public static File clearDirectory ( String dirPath ) 
	{
		return clearDirectoryExcept ( dirPath, null );
	}
	
	/**
	 * Returns the File even when the path is not a directory, since clearFiles then does nothing;
	 * returns null for an ignored path or on an exception.
	 */
	public static File clearDirectoryExcept ( String dirPath, Vector except ) 
	{
		try {
			if ( isIgnoredPath (dirPath ))
				return null;
			File dir = new File ( dirPath );
			if ( dir == null ) return null; 
			clearFiles ( dir, except );
			return dir;
		}
		catch ( Exception e )
		{
			ErrorReporter.report(e);
			return null;
		}
	}
	
	// deletes everything under dir recursively, skipping entries whose names are in except
	private final static void clearFiles ( File dir, Vector except )
	{
		if (!dir.isDirectory()) return;
		File[] list = dir.listFiles ();
		for ( int i = 0; i < list.length; ++i )
		{
			File f = list[i];
			// Names are matched at every depth, and a kept directory keeps its whole contents.
			boolean keep = except != null && except.contains ( f.getName () );
			if ( keep ) continue;
			// Recursion empties a subdirectory before its own delete, which would otherwise fail.
			if ( f.isDirectory () ) clearFiles ( f, except );
			f.delete ();
		}
		
	}
	
	
	private final static boolean isIgnoredPath ( String dirPath )
	{
		// Null, empty, the strings[4] path and the value of the system property named by
		// strings[3] are refused, so deletePath and clearDirectoryExcept leave them alone.
		return dirPath == null || 
		(dirPath.equals("") || dirPath.equals(strings[4]) || dirPath.equals (System.getProperty(strings[3])));
	}

}
