/*
 * Getter and setter holder for one basket line, with no checks and no derived values. count and
 * price stay as text, so arithmetic on them needs parsing. The sum comes in already computed as a
 * Long.
 */
package com.torsarel.janebi;

/**
 * One basket line as the basket answer gives it. Every value but the sum price is a String;
 * fields are null until set. code and type are kept but nothing reads them.
 */
public class BasketProductItem {
    private String productId, variantId, tilte, variantTitle, count, price, productUnit, imageUrl, code, type;
    /**
     * Boxed, so getSumPrice returns null before setSumPrice, and unboxing that null throws a
     * NullPointerException.
     */
    private Long sumPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String _productId) {
        productId = _productId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String _variantId) {
        variantId = _variantId;
    }

    public String getTilte() {
        return tilte;
    }

    public void setTilte(String _tilte) {
        tilte = _tilte;
    }

    public String getVariantTitle() {
        return variantTitle;
    }

    public void setVariantTitle(String _variantTitle) {
        variantTitle = _variantTitle;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String _count) {
        count = _count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String _price) {
        price = _price;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String _productUnit) {
        productUnit = _productUnit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String _imageUrl) {
        imageUrl = _imageUrl;
    }

    /**
     * Write-only: there is no getter for code.
     */
    public void setCode(String _code) {
        code = _code;
    }

    public void setType(String _type) {
        type = _type;
    }

    public Long getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(Long _sumPrice) {
        sumPrice = _sumPrice;
    }
}
