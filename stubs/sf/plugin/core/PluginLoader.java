/*
 * STAND-IN: not the licence plugin host. This stand-in never finds a plugin
 * (PluginLoader.isLoadable is false, load returns null), so no licence plugin is ever loaded
 * and the licence check of app.cache.ConfigLoader stays in force.
 */
package sf.plugin.core;

public class PluginLoader {

    private static PluginLoader instance = new PluginLoader();

    private static String basePath = null;

    public static PluginLoader getInstance() {
        return instance;
    }

    public static String getBasePath() {
        return basePath;
    }

    public static void setBasePath(String path) {
        basePath = path;
    }

    /**
     * @return false: the stand-in loads no plugin
     */
    public static boolean isLoadable(String name) {
        return false;
    }

    /**
     * @return null: the stand-in loads no plugin
     */
    public Plugin load(String name, PluginContext context, boolean init) {
        return null;
    }
}
