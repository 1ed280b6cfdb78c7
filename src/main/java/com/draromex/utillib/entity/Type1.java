/*
 * Plain public fields with no logic; every value, view included, is kept as a String.
 */
package com.draromex.utillib.entity;

/**
 * One item of a category's list, as the content server sends it.
 */
public class Type1 {
    public String id;
    public String title;
    public String type;
    public String cover;
    public String description;
    public String author;
    public String view;
}
