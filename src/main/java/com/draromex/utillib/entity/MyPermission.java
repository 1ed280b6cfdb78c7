/*
 * Plain holder of a permission's display title and the reason shown with it, set once through the
 * constructor.
 */
package com.draromex.utillib.entity;

/**
 * A permission as the permission dialogs list it: its name and why it is asked for.
 */
public class MyPermission {
    public String title;
    public String desc;

    public MyPermission(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
