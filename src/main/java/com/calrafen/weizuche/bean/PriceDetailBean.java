package com.calrafen.weizuche.bean;

import java.util.List;

/**
 * 我要租车选择车后的预估价格详情
 * 
 */
public class PriceDetailBean {
	/**
	 * 总费用
	 */
	public String totalPrice;
	/**
	 * 附加费用项
	 */
	public List<PriceOption> priceItem;
}
