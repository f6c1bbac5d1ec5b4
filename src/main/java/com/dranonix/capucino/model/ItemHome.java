/*
 * Serializable entry with all-public fields: an int, an optional title, an optional Class and a
 * checked flag. Each constructor sets only what it receives, so title and aClass are otherwise
 * null and isChecked is false.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;

public class ItemHome implements Serializable
{
    public int res;
    public String title;
    public boolean isChecked;
    public Class aClass;

    public ItemHome(int res)
    {
        this.res = res;
    }

    public ItemHome(int res, String title)
    {
        this.res = res;
        this.title = title;
    }

    public ItemHome(int res, Class aClass)
    {
        this.res = res;
        this.aClass = aClass;
    }

    public ItemHome(int res, Class aClass, String title)
    {
        this.res = res;
        this.aClass = aClass;
        this.title = title;
    }
}
