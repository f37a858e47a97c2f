/*
 * OpenGL preference keys with their defaults, the plugin choice values and the current preference
 * schema number, held as constants only. Every default is a String, boolean or int, the three
 * value types Backup's restore parser recreates.
 */
package eu.chainfire.cf3d;

public class OpenGL {
    public final static boolean OPENGL_ENABLED                  = true;
    public final static boolean OPENGL_DISABLED                 = false;

    public final static String PREF_PLUGIN                      = "plugin";
    /**
     * PREF_PLUGIN_DEFAULT equals PLUGIN_NONE, so the default plugin value is none.
     */
    public final static String PREF_PLUGIN_DEFAULT              = "none";
    
    public final static String PREF_USE_DEFAULTS                = "use_defaults";
    public final static boolean PREF_USE_DEFAULTS_DEFAULT       = true;

    public final static String PREF_HIDE_CF3D                   = "hide_cf3d";
    public final static boolean PREF_HIDE_CF3D_DEFAULT          = false;

    public final static String PREF_DUMP_SHADERS                = "dump_shaders";
    public final static boolean PREF_DUMP_SHADERS_DEFAULT       = false;

    public final static String PREF_REDUCE_QUALITY              = "reduce_quality";
    public final static boolean PREF_REDUCE_QUALITY_DEFAULT     = false;
    
    public final static String PREF_REDUCE_SIZE                 = "reduce_size";
    public final static boolean PREF_REDUCE_SIZE_DEFAULT        = false;

    public final static String PREF_UNROLL                      = "unroll";
    public final static boolean PREF_UNROLL_DEFAULT             = false;

    public final static String PREF_PREVENT_CRASH               = "prevent_crash";
    public final static boolean PREF_PREVENT_CRASH_DEFAULT      = false;
    
    public final static String PREF_INSTALL_EGL                 = "install_egl";
    public final static boolean PREF_INSTALL_EGL_DEFAULT        = false;

    public final static String PREF_FORCE_MSAA                  = "force_msaa";
    /**
     * The force_ settings keep numbers as strings, so a backup writes and restores them through
     * the java.lang.String branch, not Integer.
     */
    public final static String PREF_FORCE_MSAA_DEFAULT          = "0";
    
    public final static String PREF_FORCE_COLOR                 = "force_color";
    public final static String PREF_FORCE_COLOR_DEFAULT         = "0";
    
    public final static String PREF_FORCE_DEPTH_SIZE            = "force_depth_size";
    public final static String PREF_FORCE_DEPTH_SIZE_DEFAULT    = "0";

    public final static String PLUGIN_NONE                      = "none";
    public final static String PLUGIN_ALL                       = "all";
    
    public final static String PREF_DB_VERSION                  = "dbversion";
    /**
     * An int stored under dbversion, so a backup restores it through the java.lang.Integer branch.
     */
    public final static int PREF_DB_VERSION_CURRENT             = 2;
    
}
