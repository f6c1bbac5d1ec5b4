/*
 * Contract for selectable entries that expose a name, a code and a settable checked flag.
 */
package com.dranonix.capucino.model;

public interface IShops
{
    String getName();

    String getCode();

    boolean isChecked();
    void setChecked(boolean checked);
}
