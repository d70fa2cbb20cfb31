/*
 * Converts between Date and String with a caller-supplied SimpleDateFormat. A null date becomes an
 * empty string, and an unparseable string yields null instead of throwing.
 */
package com.melletra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    
    public static String date2String(Date date, SimpleDateFormat sdf){
        
        if(date == null){
            return "";
        }
        
        return sdf.format(date);
    }
    
    public static Date string2Date(String date, SimpleDateFormat sdf){
        
        Date date2 = null;
        try {
            date2 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return date2;
    }
}
