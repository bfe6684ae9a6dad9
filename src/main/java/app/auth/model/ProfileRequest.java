/*
 * Fixes BaseResponse's type parameter to Profile, giving a concrete class to pass around.
 */
package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class ProfileRequest extends BaseResponse<Profile> {
}
