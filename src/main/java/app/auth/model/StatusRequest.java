/*
 * Fixes BaseResponse's type parameter to Status, giving a concrete class to pass around.
 */
package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class StatusRequest extends BaseResponse<Status> {
}
