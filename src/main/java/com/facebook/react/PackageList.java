package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.valletia.VideoPlayerPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The package list that React Native's autolinking generates at build time: React Native's own
 * package and the app's local video player package.
 */
public class PackageList {
    /**
     * The host is part of the generated signature and is not used here.
     */
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // Each call builds a new mutable list, so callers may add their own packages to it.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new VideoPlayerPackage()
        ));
    }
}
