/*
 * Typed as a BaseResponse that carries a Status, with no members of its own.
 */
package services.tk.book;

import app.auth.model.Status;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class BookHeaderInfoRequest extends BaseResponse<Status> {

}
