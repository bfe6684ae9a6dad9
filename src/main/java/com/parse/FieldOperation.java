package com.parse;

import org.json.JSONException;

/**
 * Operations chain oldest to newest. Each new operation takes the previous one through mergeWith
 * and may discard it, as DeleteOperation does.
 */
interface FieldOperation {
    /**
     * Applies this operation to a previous value and returns the result.
     */
    Object apply(Object oldValue, Decoder decoder, String key);

    /**
     * Merges this operation with the operation that happened before it.
     *
     * @param previous
     *          The operation that happened before this operation.
     * @return the merged operation.
     */
    FieldOperation mergeWith(FieldOperation previous);

    /** Creates a JSON serialization of this operation. */
    Object encode(Encoder objectEncoder) throws JSONException;
}
