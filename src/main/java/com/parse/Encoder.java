package com.parse;

/**
 * Base of the encoders that field operations write themselves with.
 */
abstract class Encoder
{
}
