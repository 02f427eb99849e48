/*
 * Immutable pair of the product id and the open API's base address, to which the channel appends
 * paths such as /login/login.hl.
 */
package com.belrevex.open.fastaccess.channel;

public class BuildPackageInfo {
	private final int productId;
	private final String accessOpenApiUrl;

	public BuildPackageInfo(int productId, String accessOpenApiUrl) {
		this.productId = productId;
		this.accessOpenApiUrl = accessOpenApiUrl;
	}

	public int getProductId() {
		return productId;
	}

	public String getAccessOpenApiUrl() {
		return accessOpenApiUrl;
	}
}
