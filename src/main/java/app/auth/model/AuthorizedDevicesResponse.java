package app.auth.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * BaseResponse holding the devices of GET user/{userId}/app/{appCode}/authorizeddevices.
 */
public class AuthorizedDevicesResponse extends BaseResponse<ItemsResponse> {
}
