/*
 * Declares the settings that ConfigStore loads and saves: an enabled flag, a numeric limit and
 * count, and name, path and label strings. It also holds shared boxed constants for flag and
 * number values.
 */
package app.cache;

import app.storage.PropertyHolder;

/**
 * Startup settings kept by the storage backend.
 */
public interface Settings extends PropertyHolder
{
    public static final Boolean TRUE_VALUE = new Boolean(true);
    public static final Boolean FALSE_VALUE = new Boolean(false);

    public static final Integer ZERO = new Integer(0);
    public static final Integer ONE = new Integer(1);
    
    /**
     * These are separate instances from ZERO and ONE, so equals matches them but == does not.
     */
    public static final Integer ZERO_DEFAULT = new Integer(0);
	public static final Integer ONE_DEFAULT = new Integer(1);

    
 
    public void setEnabled(boolean enabled);
    

    public Integer getLimit();
	
    public void setLimit(Integer limit);

	

    public String getName();
	
	
    public void setName(String name);
	

	
    public String getPath();
	
    
    public void setPath(String path);
	
	
    public Integer getCount();
	
    
    public void setCount(Integer count);
    
    public String getLabel();
    
    
    public void setLabel(String label);
    
}
