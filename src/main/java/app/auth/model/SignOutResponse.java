package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * BaseResponse holding the outcome of POST auth/v2/tkpark/signout.
 */
public class SignOutResponse extends BaseResponse<Status> {
}
