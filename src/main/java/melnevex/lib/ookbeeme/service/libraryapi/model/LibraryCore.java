package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response envelope carrying the user's library (a ListLibraryIssue) under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryCore extends BaseResponse<ListLibraryIssue> {

}
