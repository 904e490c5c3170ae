package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * A reward of a punch card: its position (from 1), whether it is achieved and redeemed, and
 * the code and barcode image that redeem it.
 */
public class PunchCardRewardResponse implements Serializable {

	private static final long serialVersionUID = 4131598144101701122L;

	private int rewardPosition;
	private String title;
	private String description;
	private boolean achieved;
	private boolean redeemed;
	private String code;
	private String barcodeImageId;

	/**
	 * @return the rewardPosition
	 */
	public int getRewardPosition() {
		return rewardPosition;
	}

	/**
	 * @param rewardPosition
	 *            the rewardPosition to set
	 */
	public void setRewardPosition(int rewardPosition) {
		this.rewardPosition = rewardPosition;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the achieved
	 */
	public boolean isAchieved() {
		return achieved;
	}

	/**
	 * @param achieved
	 *            the achieved to set
	 */
	public void setAchieved(boolean achieved) {
		this.achieved = achieved;
	}

	/**
	 * @return the redeemed
	 */
	public boolean isRedeemed() {
		return redeemed;
	}

	/**
	 * @param redeemed
	 *            the redeemed to set
	 */
	public void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the barcodeImageId
	 */
	public String getBarcodeImageId() {
		return barcodeImageId;
	}

	/**
	 * @param barcodeImageId
	 *            the barcodeImageId to set
	 */
	public void setBarcodeImageId(String barcodeImageId) {
		this.barcodeImageId = barcodeImageId;
	}
}
