package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * BaseResponse holding the token of POST auth/v2/tkpark/authorize/token.
 */
public class AuthorizeTokenResponse extends BaseResponse<Token> {
}
