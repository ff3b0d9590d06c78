/*
 * An empty implementation of FlavorConfig, which itself declares no methods.
 */
package com.cv.media.c.account.flavor;

public class FlavorConfigImpl implements FlavorConfig {
}
