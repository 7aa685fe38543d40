/*
 * Keeps one shared settings object that is loaded from a file on disk, creating the directory and
 * the file on first use. The constructor builds the base directory and the settings path from
 * system properties, makes the directory and then loads. getInstance and getDefaultInstance create
 * that instance once and return it on later calls. When loading fails or gives null, a fresh
 * StartupProperties is used and saved at once.
 */
package app.cache;

import app.storage.FileStorage;
import app.storage.StorageBackend;
import java.io.File;
import sf.util.ErrorReporter;

public class ConfigStore {
	/**
	 * Decoded once when the class loads: entries 0 and 2 are system property keys, entries 1 and 3
	 * are appended to paths, and entry 4 is the logged failure message.
	 */
	private static String[] text = { decode(""), decode(""), decode(""), decode(""), decode("") };

	String home = null;
	String baseDir = null;
	protected String configPath = null;

	private StorageBackend store = null;
	private Settings props = null;
    
	private static ConfigStore instance = null;

	/**
	 * Order matters: the directory must exist before load asks ensureFile to create the settings
	 * file inside it. Without it, creation throws, ensureFile returns null, and both store and
	 * props stay null. A null path falls back to the property named by text[0].
	 */
	protected ConfigStore(String path) {
        String home = System.getProperty(text[2]);
        this.home = home;

        String basePath = ((path != null) ? path : System.getProperty(text[0]));

        // Plain concatenation: a base path B and home H give B+H+text[1], and configPath then
        // appends H and text[3] to that.
        baseDir = basePath + home + text[1];
        configPath = baseDir + home + text[3];

        ensureDirectory();
        load();
	}
    
    private void load()
    {
       File settingsFile = ensureFile(configPath);
       if(settingsFile == null) return;
       
       try
       {         
         store = new FileStorage(settingsFile);

         // load
         props = (StartupProperties) store.load(false);
       }
       catch(Exception e)
       {
         // Any failure, including a loaded object that is not a StartupProperties, is logged and
         // treated as no settings.
         ErrorReporter.log(text[4]);
         props = null;
       }
       
       // Covers both a failed load and a load that returned null: a default object is created and
       // written back, so the file holds settings next time.
       if(props == null)
       {
         props = new StartupProperties();
         store.save(props);
       }
     
       
    }
    
		
	/**
	 * The first call fixes the instance; a path passed to any later call, or after
	 * getDefaultInstance, is ignored.
	 */
	public static ConfigStore getInstance(String path) {
		
		if (instance == null) {
			instance = new ConfigStore(path);
		}
		
		return instance;
	}	
	
	public static ConfigStore getDefaultInstance() {
		
		if (instance == null) {
			instance = new ConfigStore(null);
		}
		
		return instance;
	}	
	
    
    public Settings getProps()
    {
        return props;
    }

    
    public StorageBackend getStore()
    {
        return store;
    }
    
    
	/**
	 * createNewFile leaves an existing file alone and returns false, so that File is still
	 * returned; only an exception yields null.
	 */
	private File ensureFile(String path) {
		File file = new File(path);
		try {
		  file.createNewFile();
		}
		catch(Exception unnecessary) {
          file = null;
		}
		return file;
	}

	private void ensureDirectory() {
        File dir = new File(baseDir);
        try {
          if (dir.isDirectory()) return;
          boolean success = dir.mkdirs();
        }
        catch(Exception unnecessary) {}
	}

	/**
	 * Decodes a string constant kept in enciphered form.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys picked by its index mod 5, so applying it
		// twice gives back the input; the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
