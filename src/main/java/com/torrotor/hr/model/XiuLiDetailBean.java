/*
 * Read-only record whose filled fields show its kind: mend_date and merchant_* for a repair,
 * donor_* for a donation, goods_name and description for both. Dates stay strings as received, and
 * Serializable lets a detail screen receive it in an Intent.
 */
package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * One repair record (mend_*, merchant_*) or donation record (donor_*) of a goods item.
 */
public class XiuLiDetailBean implements Serializable {
	private String goods_name;
	private String description;
	private String mend_date;
	private String merchant_name;
	private String merchant_contact;
	private String donor_name;
	private String donor_date;
	private String donor_contact;

	public String getGoods_name() {
		return goods_name;
	}

	public String getDescription() {
		return description;
	}

	public String getMend_date() {
		return mend_date;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMerchant_contact() {
		return merchant_contact;
	}

	public String getDonor_name() {
		return donor_name;
	}

	public String getDonor_date() {
		return donor_date;
	}

	public String getDonor_contact() {
		return donor_contact;
	}
}
