package com.drarovik.main.retrofit;

/**
 * Group row of the order cart (package or single-subject classes) with its checked flag.
 */
public class StoreInfo {

    private String id;//分组id
    private String name;//分组名称
    /**
     * false until setChoosed is called. This is the only field that can change after construction.
     */
    private boolean choosed;

    public StoreInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
