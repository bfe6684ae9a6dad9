package com.parse;

/**
 * The encoder for values written as JSON, used by the config.
 */
class ParseJsonEncoder extends Encoder
{
}
