package com.bramerel.designlabfoto.data;

/**
 * One entry of the font strip: the name shown and the file name under the fonts/ asset folder.
 */
public class Font_Photo {
    private String name;
    private String font;

    public Font_Photo(String name, String font) {
        this.name = name;
        this.font = font;
    }

    public String getName() {
        return name;
    }

    public String getFont() {
        return font;
    }
}
