package com.calrafen.weizuche.bean;

//品牌
public class Brand {
	/**
	 * 品牌编号
	 */
	public String brandId;
	/**
	 * 品牌名称
	 */
	public String brandName;
}
