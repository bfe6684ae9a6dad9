/*
 * Typed BaseResponse whose data is a ReserveList, with no members of its own.
 */
package services.tk.book;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class ReserveListRequest extends BaseResponse<ReserveList> {

}
