/*
 * Typed BaseResponse whose data is an ItemList, with no members of its own.
 */
package services.tk.book;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class ItemListRequest extends BaseResponse<ItemList> {

}
