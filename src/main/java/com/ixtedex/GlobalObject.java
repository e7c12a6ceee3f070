/*
 * Holds process-wide static settings: the target store, defaulting to Android, plus a SKU and
 * service IDs that stay null until assigned.
 */
package com.ixtedex;

public final class GlobalObject {

    public enum StoreType {
        Android,
        Amazon,
        Barnesandnoble
    }

    public static StoreType Api = StoreType.Android;
    
    
    public static String Sku = null;
    
    
    public static String flurryId=null;
    public static String chartBoostID=null;
    public static String chartBoostSign=null;
    

}
