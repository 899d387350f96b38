// Stand-in for authlib's Property: a signed name/value pair.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {}
