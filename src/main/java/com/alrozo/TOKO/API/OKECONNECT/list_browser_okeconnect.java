/*
 * Holds one browse row for Recycle_OkeConnect_Browse at any drill-down level. The two-argument
 * constructor carries only the category and product name used at the first two levels, and the
 * eight-argument one adds the id, detail, status, price, requirement text and operator used at the
 * product level. Several getters turn a missing value into an empty string, so the adapter can put
 * it straight into a TextView.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import com.alrozo.GueUtils;

public class list_browser_okeconnect {

    private String category_name, product_name, product_id, product_detail, status, product_syarat, operator_name;
    private Integer product_price;

    public list_browser_okeconnect(String category_name, String product_id, String product_name, String product_detail, String status, Integer product_price, String product_syarat, String operator_name) {
        this.category_name = category_name;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_detail = product_detail;
        this.status = status;
        this.product_price = product_price;
        this.product_syarat = product_syarat;
        this.operator_name = operator_name;
    }

    /**
     * Leaves id, detail, status, price, requirement text and operator null.
     */
    public list_browser_okeconnect(String category_name, String product_name) {
        this.category_name = category_name;
        this.product_name = product_name;
    }


    public String getCategory_nameRaw() {
        return category_name == null ? "" : category_name;
    }

    public String getProduct_id() {
        return product_id;
    }


    public String getProduct_name() {
        return product_name == null ? "" : product_name;
    }

    /**
     * Joins the detail and the requirement text with a newline, skipping empty parts: detail "A"
     * with "null" gives "A", and "null" with "B" gives a newline followed by "B".
     */
    public String getProduct_detail() {
        StringBuilder builder = new StringBuilder();
        // The stored field itself is overwritten with "", so later calls see the cleaned value.
        if (product_syarat.equals("null")) {
            product_syarat = "";
        }
        if (product_detail.equals("null")) {
            product_detail = "";
        }

        if (product_detail.equals("") && product_syarat.equals("")) {
            return "";
        } else {
            builder.append(product_detail);
            if (!product_syarat.equals("")) {
                builder.append("\n").append(product_syarat);
            }
        }

        return builder.toString();
    }

    public String getStatus() {
        return status;
    }

    public String getProdukPriceString() {
        // The Integer is turned into its decimal text before GueUtils.getAngkaHarga formats it,
        // e.g. 15000 becomes "15000".
        return GueUtils.getAngkaHarga(String.valueOf(product_price));
    }

    public Integer getProduct_price() {
        return product_price;
    }

    public String getOperator_name() {
        // A non-null name gets a trailing space, e.g. "X" becomes "X ", so it can sit directly in
        // front of other text.
        return operator_name == null ? "" : operator_name +" ";
    }
}
