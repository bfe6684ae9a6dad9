package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * BaseResponse holding the outcome of returning a borrowed item (POST user/{userId}/app/{appCode}/itemCode/{itemCode}/return).
 */
public class ReturnItemResponse extends BaseResponse<Status> {
}
