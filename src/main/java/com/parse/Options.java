package com.parse;

/**
 * Options a command can run with.
 */
class Options
{
}
