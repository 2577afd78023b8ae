package com.bramerel.designlabfoto.data;

/**
 * One blend swatch of the image editor. path is 1..18, the mcolorN it tints with.
 */
public class Blend_Photo {
    private int path;
    private boolean check;

    public Blend_Photo(int path) {
        this.path = path;
    }

    public int getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
