package com.lanmetia.utilities;

/**
 * One row of the theme picker: the colour resource of its swatch, the theme name that is stored
 * as "themecolor", and the title shown.
 */
public class ThemeAdapterHolder {
    public int color;
    public String name;
    public String title;

    public ThemeAdapterHolder(int color, String name, String title) {
        this.color = color;
        this.name = name;
        this.title = title;
    }
}
