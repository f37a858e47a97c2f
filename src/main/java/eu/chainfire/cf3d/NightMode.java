/*
 * Night mode preference keys, their defaults and the allowed values for the mode and color
 * preferences, all compile-time constants with no behaviour; readers pair each key with its
 * _DEFAULT constant.
 */
package eu.chainfire.cf3d;

public class NightMode {
    public final static boolean SCHEDULE_DISABLED                       = false;
    public final static boolean SCHEDULE_ENABLED                        = true;

    /**
     * PREF_MODE_DEFAULT is the same text as MODE_DISABLED, so the default mode is the disabled
     * one.
     */
    public final static String PREF_MODE                                = "mode";
    public final static String PREF_MODE_DEFAULT                        = "disabled";

    public final static String PREF_NOTIFICATION                        = "notification";
    public final static boolean PREF_NOTIFICATION_DEFAULT               = true;
    
    public final static boolean NOTIFICATION_DISABLED                   = false;
    public final static boolean NOTIFICATION_ENABLED                    = true;
        
    public final static String MODE_DISABLED                            = "disabled";
    public final static String MODE_ALWAYS                              = "always";
    public final static String MODE_SENSOR                              = "sensor";
    public final static String MODE_SCHEDULE                            = "schedule";
    public final static String MODE_SENSOR_AND_SCHEDULE                 = "sensor_and_schedule";
    public final static String MODE_SENSOR_OR_SCHEDULE                  = "sensor_or_schedule";
    
    /**
     * The key schedule is the same string as MODE_SCHEDULE, but one names a preference and the
     * other is a value of the mode preference.
     */
    public final static String PREF_SCHEDULE                            = "schedule";
    public final static boolean PREF_SCHEDULE_DEFAULT                   = false;    
    
    public final static String PREF_SCHEDULE_START                      = "schedule_start";
    /**
     * Start and end are stored as four-digit strings, not ints, so readers must parse them.
     */
    public final static String PREF_SCHEDULE_START_DEFAULT              = "2300";
    
    public final static String PREF_SCHEDULE_END                        = "schedule_end";
    public final static String PREF_SCHEDULE_END_DEFAULT                = "0700";    
    
    public final static String PREF_COLOR                               = "color";
    /**
     * The color preference takes one of the COLOR_ values below; its default equals COLOR_RED.
     */
    public final static String PREF_COLOR_DEFAULT                       = "red";
    
    public final static String PREF_COLOR_RED                           = "color_red";
    /**
     * Channel values are ints, unlike the string color choice; each defaults to 255, and a backup
     * restores them through the java.lang.Integer branch.
     */
    public final static int PREF_COLOR_RED_DEFAULT                      = 255;

    public final static String PREF_COLOR_GREEN                         = "color_green";
    public final static int PREF_COLOR_GREEN_DEFAULT                    = 255;    

    public final static String PREF_COLOR_BLUE                          = "color_blue";
    public final static int PREF_COLOR_BLUE_DEFAULT                     = 255;    

    public final static String COLOR_RED                                = "red";
    public final static String COLOR_GREEN                              = "green";
    public final static String COLOR_BLUE                               = "blue";
    public final static String COLOR_AMBER                              = "amber";
    public final static String COLOR_SALMON                             = "salmon";
    public final static String COLOR_CUSTOM                             = "custom";    
}
