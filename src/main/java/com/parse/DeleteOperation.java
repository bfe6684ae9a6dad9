package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field operation that represents deleting an object field.
 */
class DeleteOperation implements FieldOperation
{
    /**
     * The class holds no state, so one shared instance serves every delete.
     */
    private static final DeleteOperation INSTANCE = new DeleteOperation();


    /**
     * Get the singleton instance of {@link DeleteOperation}.
     *
     * @return a {@link DeleteOperation} instance.
     */
    public static DeleteOperation getInstance()
    {
        return INSTANCE;
    }


    private DeleteOperation()
    {
        // use getInstance
    }


    @Override
    public Object apply(Object oldValue, Decoder decoder, String key)
    {
        // Returns null whatever the old value was, so the field ends up cleared.
        return null;
    }


    @Override
    public FieldOperation mergeWith(FieldOperation previous)
    {
        // A delete replaces any earlier operation on the same field, so the previous one is
        // discarded.
        return this;
    }


    @Override
    public Object encode(Encoder objectEncoder) throws JSONException
    {
        return toJson(objectEncoder);
    }
    
    @SuppressWarnings("UnusedParameters")
	public JSONObject toJson(Encoder objectEncoder) throws JSONException
    {
        JSONObject output = new JSONObject();
        output.put("__op", "Delete");
        return output;
    }
}
