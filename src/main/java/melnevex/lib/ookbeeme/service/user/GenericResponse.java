/*
 * BaseResponse with untyped Object data; unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class GenericResponse extends BaseResponse<Object> {
}
