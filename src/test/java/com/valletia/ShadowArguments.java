package com.valletia;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow for React Native's host part: Arguments.createMap() makes a native map, whose library
 * does not load on a JVM, so the tests get a Java map in its place.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        // A JavaOnlyMap is a plain Java object, so the tests can read back the events made with
        // createMap.
        return new JavaOnlyMap();
    }
}
