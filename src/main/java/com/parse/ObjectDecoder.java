package com.parse;

/**
 * The decoder for a stored object, such as the config kept on disk: the whole object is decoded
 * into a map of plain values.
 */
class ObjectDecoder extends Decoder
{
}
