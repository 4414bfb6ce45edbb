/*
 * Holds the price figures and other basket details of a payment as strings, with a getter and
 * setter for each. Being Serializable, the whole object can be written out and read back in one
 * piece.
 */
package com.torsarel.janebi;

import java.io.Serializable;

public class InfoPaymentItem implements Serializable {

	/**
	 * Values are stored exactly as set; nothing here parses them as numbers or checks that
	 * sumPrice matches the other prices.
	 */
	private String basketDiscountDescription;

	private String basketDiscountPrice;
	
	private String basketFamily;
	
	private String sumPrice;
	private String itemPrice;
    private String servicePrice;
    private String taxPrice;
    private String postPrice;
    private String basketAddress;

    /**
     * Leaves every field null until its setter is called, so any getter can return null.
     */
    public InfoPaymentItem()
	{
    	
	}

    
	public String getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(String sumPrice) {
		this.sumPrice = sumPrice;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}
	
	public String getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(String taxPrice) {
		this.taxPrice = taxPrice;
	}

	public String getPostPrice() {
		return postPrice;
	}

	public void setPostPrice(String postPrice) {
		this.postPrice = postPrice;
	}

	public String getBasketAddress() {
		return basketAddress;
	}

	public void setBasketAddress(String basketAddress) {
		this.basketAddress = basketAddress;
	}

	public String getBasketFamily() {
		return basketFamily;
	}


	public void setBasketFamily(String basketFamily) {
		this.basketFamily = basketFamily;
	}

	public String getBasketDiscountDescription() {
		return basketDiscountDescription;
	}


	public void setBasketDiscountDescription(String basketDiscountDescription) {
		this.basketDiscountDescription = basketDiscountDescription;
	}
	
	public String getBasketDiscountPrice() {
		return basketDiscountPrice;
	}


	public void setBasketDiscountPrice(String basketDiscountPrice) {
		this.basketDiscountPrice = basketDiscountPrice;
	}

}
