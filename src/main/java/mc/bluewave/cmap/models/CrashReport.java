/*
 * Builds the key/value table sent with a crash. build adds a numeric priority, the environment
 * domain, the current navigation tag, the OS name and the OS release. It writes into the Hashtable
 * passed to the constructor, creating one if that was null, and returns that same table.
 */
package mc.bluewave.cmap.models;

import android.os.Build;

import java.util.Hashtable;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.tools.UtilityClass;

public class CrashReport {

    private static final String DOMAIN = "DOMAIN";
    private static final String VERSION = "SYSTEM_VERSION";
    private static final String SYSTEM = "OPERATING_SYSTEM";
    private static final String NAVIGATION = "ROOT_DOCUMENT_NAVIGATION";
    private static final String PRIORITY = "PRIORITY_LEVEL";

    public Hashtable<String, String> keystore;
    private Priority level;

    public void setPriority(Priority lev){
        this.level = lev;
    }

    /**
     * Takes a raw Hashtable and starts at IMMEDIATE priority until setPriority changes it.
     */
    public CrashReport(Hashtable keystore) {
        this.keystore = keystore;
        this.level = Priority.IMMEDIATE;
    }

    /**
     * Maps LOW, NORMAL, HIGH and IMMEDIATE to 1 through 4; the trailing return 1 is reached by no
     * enum constant.
     */
    private int Level(Priority lev){
        switch(lev) {
            case LOW:{
                return 1;
            }
            case NORMAL:{
                return 2;
            }
            case HIGH:{
                return 3;
            }
            case IMMEDIATE:{
                return 4;
            }
        }
        return 1;
    }

    public  Hashtable build(){
        if(keystore == null){
            keystore = new Hashtable<>();
        }
        // A null level is treated as NORMAL, giving "2"; the default IMMEDIATE gives "4". The null
        // check also keeps the switch from receiving null.
        keystore.put(PRIORITY, ("" + Level( this.level == null ? Priority.NORMAL : this.level )));
        // DOMAIN is written only for a non-empty base URL, so a DOMAIN already in a passed-in
        // table is left as it was.
        if(!UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl)){
            keystore.put(DOMAIN, CMAP_Application.EnvBaseUrl);
        }
        // An empty or null analytics tag is reported as "Home".
        keystore.put(NAVIGATION, (UtilityClass.IsNullOrEmpty(CMAP_Application.CurrentAnalyricsTag) ? "Home" : CMAP_Application.CurrentAnalyricsTag));
        keystore.put(SYSTEM, "Android");
        keystore.put(VERSION, Build.VERSION.RELEASE);

        return keystore;
    }

    public enum Priority{
        LOW,NORMAL,HIGH,IMMEDIATE
    }
}
