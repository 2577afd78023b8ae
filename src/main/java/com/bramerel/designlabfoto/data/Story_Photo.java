package com.bramerel.designlabfoto.data;

/**
 * One row of the story table: its id, its name and the path of its cover picture.
 */
public class Story_Photo {
    private int id;
    private String name;
    private String image;

    public Story_Photo() {
    }

    public Story_Photo(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
