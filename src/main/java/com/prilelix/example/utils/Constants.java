/*
 * Global mutable fields; Methods.showTodayDialog matches today against Calendar weekday constants.
 */
package com.prilelix.example.utils;

public class Constants {
    public static Boolean isNoti = false;
    public static int today;
    public static String today_name;
}
