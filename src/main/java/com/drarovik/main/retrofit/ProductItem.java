package com.drarovik.main.retrofit;

/**
 * List item for a product; only the checked flag can change after construction.
 */
public class ProductItem {

    private String title;//产品标题
    private String picPath;//产品列表图片
    private double price;//产品的原价格
    private String classNum;//产品的课时数量
    /**
     * Starts false and is not set by the constructor; it changes only through setChecked.
     */
    private boolean checked;
    private String subtitle = "";//副标题
    private String url = "";//跳转页面url

    private String desc = "";

    /**
     * Every field is assigned as passed, so null arguments replace the empty-string defaults of
     * subtitle, url and desc.
     */
    public ProductItem(String title, String picPath, double price, String classNum,  String subtitle, String url, String desc) {
        this.title = title;
        this.picPath = picPath;
        this.price = price;
        this.classNum = classNum;
        this.subtitle = subtitle;
        this.url = url;
        this.desc = desc;
    }

    public String getPicPath() {
        return picPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public String getClassNum() {
        return classNum;
    }

    public double getPrice() {
        return price;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }
}
