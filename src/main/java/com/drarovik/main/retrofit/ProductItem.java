/*
 * Product record filled once by its constructor and read back through getters; only the checked
 * flag, which starts false, can change afterwards.
 */
package com.drarovik.main.retrofit;

public class ProductItem {

    private String title;//产品标题
    private String picPath;//产品列表图片
    private double price;//产品的原价格
    private String classNum;//产品的课时数量
    private boolean checked;
    /**
     * The only constructor overwrites this "" default with its detailId argument, so a null
     * argument leaves the field null.
     */
    private String detailId = "";//订单明细id

    /**
     * The id ("group-index") and the end date are not kept.
     */
    public ProductItem(String id, String title, double price, String picPath, String detailId, String classNum, String endDate) {
        this.title = title;
        this.picPath = picPath;
        this.price = price;
        this.classNum = classNum;
        this.detailId = detailId;
    }

    /**
     * Returns the title field.
     */
    public String getName() {
        return title;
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

    public String getDetailId() {
        return detailId;
    }
}
