/*
 * Holds one product row for a product browser and formats its fields for display. The
 * eight-argument constructor fills every field, while the three-argument one sets only id, name
 * and status and leaves the rest null. getJudulProduk joins the operator, category and name
 * getters into a single title.
 */
package com.alrozo.TOKO.API.SERPUL;

import com.alrozo.GueUtils;

public class list_browser_serpul {
    private String product_id,product_name,status,category_name,product_detail,product_syarat,operator_name;

    private Integer product_price;

    public list_browser_serpul(String category_name, String product_id, String product_name, String product_detail, String status, Integer product_price, String product_syarat,String operator_name) {
        this.category_name = category_name;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_detail = product_detail;
        this.status = status;
        this.product_price = product_price;
        this.product_syarat = product_syarat;
        this.operator_name = operator_name;
    }

    public list_browser_serpul(String product_id, String product_name,String status) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.status = status;
    }

    public String getCategory_name() {
        return category_name == null ? "" : category_name + " ";
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_detail() {
        StringBuilder builder = new StringBuilder();
        // The literal text "null" counts as empty, and the field itself is overwritten, so later
        // calls see the empty string. Detail "A" with terms "B" gives "A\nB", and an empty detail
        // with terms "B" gives "\nB".
        if(product_syarat.equals("null")){product_syarat="";}
        if(product_detail.equals("null")){product_detail="";}
        if(product_detail.equals("") && product_syarat.equals(""))return "";
        builder.append(product_detail);
        if(!product_syarat.equals("")){
            builder.append("\n");
            builder.append(product_syarat);
        }
        return builder.toString();
    }

    public String getStatus() {
        return status;
    }

    public String getProdukPriceString() {
        return GueUtils.getAngkaHarga(String.valueOf(product_price));
    }

    public String getOperator_name() {
        return operator_name == null ? "" : operator_name+" ";
    }

    /**
     * Each prefix getter adds a trailing space only when its field is non-null. Operator "X",
     * category "Y" and name "Z" give "X Y Z", and a null operator and category give just "Z".
     */
    public String getJudulProduk(){
        return getOperator_name()+getCategory_name()+getProduct_name();
    }
}
