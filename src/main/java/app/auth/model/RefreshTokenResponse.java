package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * BaseResponse holding the renewed token of POST auth/v2/tkpark/authorize/refresh.
 */
public class RefreshTokenResponse extends BaseResponse<Token> {
}
