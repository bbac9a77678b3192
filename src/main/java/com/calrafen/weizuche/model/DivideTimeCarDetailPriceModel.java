/*
 * Serializable data holder for a price breakdown: a list of priceItem entries plus a total price
 * kept as a String, and an infos list of further instances of the same type. priceItem is an inner
 * class, so every item belongs to an outer instance, and each item carries a checked flag that
 * starts false.
 */
package com.calrafen.weizuche.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DivideTimeCarDetailPriceModel implements Serializable {

	private static final long serialVersionUID = -577965850713768595L;
	/**
	 * Null until setPriceItem or a direct assignment runs; no default list is created here, unlike
	 * infos.
	 */
	public ArrayList<priceItem> priceItem;
	public String totalPrice;

	/**
	 * Starts as an empty list for each instance, so getInfos never returns null unless setInfos
	 * was given null.
	 */
	public List<DivideTimeCarDetailPriceModel> infos = new ArrayList<DivideTimeCarDetailPriceModel>();

	public List<DivideTimeCarDetailPriceModel> getInfos() {
		return infos;
	}

	public void setInfos(List<DivideTimeCarDetailPriceModel> infos) {
		this.infos = infos;
	}

	public ArrayList<priceItem> getPriceItem() {
		return priceItem;
	}

	public void setPriceItem(ArrayList<priceItem> priceItem) {
		this.priceItem = priceItem;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Not static, so each priceItem keeps a reference to its enclosing instance: building one
	 * needs an outer object, and serializing an item also writes that outer object.
	 */
	public class priceItem implements Serializable {
		private static final long serialVersionUID = -7109248175782202477L;
		public String itemId;
		public String itemName;
		public String quantity;
		public String price;
		public String required;
		public String unitPriceName;
		public boolean isCheacked = false;

		public String getItemId() {
			return itemId;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public String getQuantity() {
			return quantity;
		}

		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getRequired() {
			return required;
		}

		public void setRequired(String required) {
			this.required = required;
		}

		public String getUnitPriceName() {
			return unitPriceName;
		}

		public void setUnitPriceName(String unitPriceName) {
			this.unitPriceName = unitPriceName;
		}

		public boolean isCheacked() {
			return isCheacked;
		}

		public void setCheacked(boolean isCheacked) {
			this.isCheacked = isCheacked;
		}

	}
}
