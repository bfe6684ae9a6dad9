/*
 * ApiPath for product calls that only forwards base path and channel to its parent.
 */
package melnevex.lib.ookbeeme.service.product;

import melnevex.lib.ookbeeme.service.ApiPath;

public class ProductRequest extends ApiPath {

    public ProductRequest(String basePath, String channel) {
        super(basePath, channel);
    }
}
