package com.parse;

/**
 * The request a command runs for.
 */
class Request
{
}
