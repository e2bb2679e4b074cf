/*
 * Lists a fixed set of screen identifiers as enum constants, with no fields or methods beyond
 * those every Java enum provides.
 */
package com.wellatix.android.guide.ao;

public enum ScreenType {
    menu_screen_1, menu_screen_2, menu_screen_3, menu_screen_4,  
    tabbar_screen_2,
    menu_screen_main,
    menu_screen_detail,
    detaillistscreen,
    menu_screen_search, 
    menu_screen_nearme, 
    menu_screen_map,
    menu_screen_booking,
    menu_screen_wetter,
    MENU_SCREEN_TRAVEL_GUIDE,
    MENU_SCREEN_CALL

}
