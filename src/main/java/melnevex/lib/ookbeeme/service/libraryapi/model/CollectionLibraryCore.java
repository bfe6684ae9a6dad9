/*
 * Typed response envelope whose BaseResponse payload is a CollectionLibraryListInfos; unknown JSON
 * fields are ignored.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryCore extends BaseResponse<CollectionLibraryListInfos> {
   
}
