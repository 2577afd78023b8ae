package com.bramerel.designlabfoto.data;

/**
 * One blend swatch of the image editor. colorNumber is 1..18, the mcolorN it tints with.
 */
public class Blend_Photo {
    private int colorNumber;
    private boolean check;

    public Blend_Photo(int colorNumber) {
        this.colorNumber = colorNumber;
    }

    public int getColorNumber() {
        return colorNumber;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
