/*
 * Result of a product-info query: a product list, failure text, or an unsupported region.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.ProductInfo;

import java.util.List;

public interface IQueryProductListener {
    void onSuccess(List<ProductInfo> productsInfos);
    void onFailure(String failureResult);
    void onAreaNotSupported();
}
