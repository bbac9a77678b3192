/*
 * One fee item in a rental price estimate, with its selection state.
 */
package com.calrafen.weizuche.bean;

/**
 * 预估费用
 * 
 */
public class PriceOption {
	public String itemId;
	/** 名称 */
	public String itemName;
	/** 单价 */
	public String price;
	/** 单位名称 */
	public String unitPriceName;
	/** 数量 */
	public String quantity;
	/** 是否选中 */
	public boolean isChecked = false;
	/** 是否必须 */
	public String required;

	/**
	 * Sets isChecked again, though its initializer has already made it false.
	 */
	public PriceOption() {
		isChecked = false;
	}
}
