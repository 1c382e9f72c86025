/*
 * Holds an action code, title, message, URL and comic; Action lists the two known code values.
 */
package com.cytedex.comic.model;

public class CustomAction {

    public int action;
    public String title;
    public String msg;
    public String url;
    public Comic comic;

    public class Action {
        public final static int ACTION_URL = 0x01;
        public final static int ACTION_COMIC = 0x02;
    }
}
