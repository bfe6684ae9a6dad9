package com.parse;

/**
 * The signed-in session a command can run under.
 */
class Session
{
}
