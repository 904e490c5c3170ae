package com.alvarex.basis.webservices.enduser.resources;

/**
 * A product in the shop basket: the product, the basket row id and the quantity.
 */
public class ProductBasket extends Product {

	private static final long serialVersionUID = 2079381364120568337L;

	private String id;
	private Integer qty;

	public ProductBasket(Product p, String id, int qty) {
		super(p);
		this.id = id;
		this.qty = qty;
	}

	/**
	 * @return the qty
	 */
	public Integer getQty() {
		return qty;
	}
}
