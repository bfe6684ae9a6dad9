/*
 * Typed BaseResponse whose data is a BorrowedBookList; the borrowed-books dialog casts each loaded
 * result to this type.
 */
package services.tk.book;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class BorrowedBookListRequest extends BaseResponse<BorrowedBookList> {

}
