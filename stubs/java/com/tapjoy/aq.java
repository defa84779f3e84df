package com.tapjoy;

/**
 * Stands in for the Tapjoy SDK's download data (obfuscated name aq), which the game only
 * receives as a parameter type.
 */
public class aq
{
}
