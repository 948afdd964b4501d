/*
 * Plain holder filled through setters: the fields start as null and 0 until set, and PackAdapter
 * reads all three to draw a folder cell.
 */
package com.sollanex.util;

/** One image folder: its name, how many images it holds, and the path of the one that covers it. */
public class PackItem {
    private String name;
    private int count;
    /**
     * Holds the cover image path that PackAdapter passes to showImage.
     */
    private String identifier;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
